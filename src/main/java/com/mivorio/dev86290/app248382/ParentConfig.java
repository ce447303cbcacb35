package com.mivorio.dev86290.app248382;

/**
 * The configuration a MetaEntry belongs to.
 */
final class ParentConfig {
}
