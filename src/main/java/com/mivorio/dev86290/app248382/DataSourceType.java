/*
 * Kinds of data source that PlayerController records; NONE means no source.
 */
package com.mivorio.dev86290.app248382;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
