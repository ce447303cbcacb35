/*
 * Empty marker interface that extends java.util.EventListener.
 */
package com.mivorio.dev86290.app248382;

import java.util.EventListener;

public interface MediaEventListener extends EventListener {
}
