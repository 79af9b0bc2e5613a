/*
 * Wraps an input stream so that skip keeps going until n bytes are skipped or the stream ends,
 * rather than returning after one short underlying skip.
 */
package com.drabetro.mobile.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkipInputStream extends FilterInputStream {

    public SkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long m = 0L;
        // n of zero or less returns 0 without touching the stream. Example: n=10 with 4 bytes left
        // skips 4, then the next skip returns 0 and read returns -1, so the result is 4.
        while (m < n) {
            long skipped = in.skip(n - m);
            if (skipped == 0L) {
                // skip() made no progress: read one byte to detect end of stream
                if (read() < 0) {
                    break;
                }
                skipped = 1L;
            }
            m += skipped;
        }
        return m;
    }
}
