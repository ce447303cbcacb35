/*
 * Chooses whether an opened feed item shows its stored content or its link's web page.
 */
package com.mivorio.dev86290.app248382;

/**
 * What opening a feed item shows: the item in the screen's content activity, or its link's page.
 */
enum FeedMode {
    SHOW_RSS_CONTENT,
    SHOW_WEB_PAGE
}
