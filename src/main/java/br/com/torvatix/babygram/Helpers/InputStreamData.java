/*
 * Pairs an in-memory input stream with a byte count for callers that need both; nothing checks
 * that the count matches the stream's contents.
 */
package br.com.torvatix.babygram.Helpers;

import java.io.ByteArrayInputStream;

public class InputStreamData {

    private ByteArrayInputStream inputStream;
    private long byteCount;

    public InputStreamData() {}

    /**
     * The int count is widened to the long field, so this constructor takes counts only up to
     * Integer.MAX_VALUE.
     */
    public InputStreamData(ByteArrayInputStream inputStream, int byteCount) {
        this.inputStream = inputStream;
        this.byteCount = byteCount;
    }

    public ByteArrayInputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(ByteArrayInputStream inputStream) {
        this.inputStream = inputStream;
    }

    public long getByteCount() {
        return byteCount;
    }

    public void setByteCount(long byteCount) {
        this.byteCount = byteCount;
    }

}
