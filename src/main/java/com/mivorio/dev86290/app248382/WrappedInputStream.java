/*
 * Overrides the array read to keep reading until the requested length is filled or the stream
 * ends.
 */
package com.mivorio.dev86290.app248382;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fills each read as far as the stream goes, so the first read of RssService's format detection
 * sees the whole head of the feed even when the network hands it over in small pieces.
 */
class WrappedInputStream extends FilterInputStream {

    WrappedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int count = super.read(buffer, offset + total, length - total);
            if (count < 0) {
                // At end of stream a partial fill returns its count, and -1 comes only when
                // nothing was read: asking for 100 with 30 left gives 30, then -1.
                return total == 0 ? -1 : total;
            }
            total += count;
        }
        return total;
    }
}
