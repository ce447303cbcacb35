package com.mivorio.dev86290.app248382;

/**
 * Adds no members to EventListener.
 */
public interface MediaEventListener extends EventListener {
}
