/*
 * Empty interface; PlayerController keeps one in a private field.
 */
package com.mivorio.dev86290.app248382;

public interface PlayerCallback {
}
