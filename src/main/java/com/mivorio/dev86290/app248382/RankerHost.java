package com.mivorio.dev86290.app248382;

/**
 * What owns a Ranker and its weighted entries.
 */
interface RankerHost {
}
