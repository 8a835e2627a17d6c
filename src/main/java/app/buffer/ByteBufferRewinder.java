package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import rewind.Rewinder;

public class ByteBufferRewinder implements Rewinder<ByteBuffer> {
    public final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Rewinds to position 0 on every call; the same buffer instance is returned, so all readers
     * share its position, and its limit is left as is.
     */
    @Override
    public ByteBuffer getData() {
        ((Buffer)buffer).position(0);
        return this.buffer;
    }

    @Override
    public void release() {
        // Do nothing.
    }

    public static class Factory implements Rewinder.Factory<ByteBuffer> {
        @Override
        public Rewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
