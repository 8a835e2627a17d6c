/*
 * Base class for byte-stream transforms built on two growable in-memory pipes. write appends the
 * caller's bytes to the input pipe and at once runs processChunk, which moves what it can to the
 * output pipe. read takes results from the output pipe, and finish2 runs processFinal and then
 * requires the input pipe to be fully consumed. Source and Sink are empty marker types that
 * subclasses cast to ByteBufferPipe.
 */
package cipher;

import java.nio.ByteBuffer;

public abstract class StreamTransformer {
    public interface Source {
    }

    public interface Sink {
    }

    /**
     * Unread bytes sit between readBuffer's position and limit in one shared array, and after each
     * write readBuffer's limit equals writeBuffer's position.
     */
    public static class ByteBufferPipe implements Source, Sink {
        public byte[] data;
        public ByteBuffer writeBuffer;
        public ByteBuffer readBuffer;

        public ByteBufferPipe() {
            this.data = new byte[512];
            this.writeBuffer = ByteBuffer.wrap(data);
            this.readBuffer = ByteBuffer.wrap(data);
            // A limit of 0 makes a new pipe read as empty.
            this.readBuffer.limit(0);
        }
    
        public int read(byte[] into, int offset, int length) {
            // Reads are short when less is unread, and an empty pipe returns 0.
            if (this.readBuffer.remaining() < length) {
                length = this.readBuffer.remaining();
            }
            this.readBuffer.get(into, offset, length);
            return length;
        }
    
        public void write(byte[] b, int offset, int count) {
            if (this.writeBuffer.remaining() < count) {
                // Reuses the array when the bytes fit once unread data is compacted; with a
                // 512-byte array and 100 bytes unread, writes of up to 411 bytes take this path.
                if (count < this.data.length - this.readBuffer.remaining()) {
                    // Move unread bytes to the front of the array
                    System.arraycopy(this.data, this.readBuffer.position(), this.data, 0, this.readBuffer.remaining());
                    this.readBuffer.limit(this.readBuffer.remaining());
                    this.readBuffer.position(0);
                    this.writeBuffer.position(this.readBuffer.limit());
                } else {
                    int newSize;
                    newSize = this.data.length;
                    // Doubles until the space past the unread bytes holds count; with 100 bytes
                    // unread, a 1000-byte write grows 512 to 2048.
                    do {
                        newSize *= 2;
                    } while (newSize - this.readBuffer.remaining() < count);
                    byte[] newData = new byte[newSize];
                    System.arraycopy(this.data, this.readBuffer.position(), newData, 0, this.readBuffer.remaining());
                    this.data = newData;
                    this.writeBuffer = ByteBuffer.wrap(this.data);
                    this.writeBuffer.position(this.readBuffer.remaining());
                    this.readBuffer = ByteBuffer.wrap(this.data);
                    this.readBuffer.position(0);
                    this.readBuffer.limit(this.writeBuffer.position());
                }
            }
            this.writeBuffer.put(b, offset, count);
            // Makes the new bytes visible to read.
            this.readBuffer.limit(this.writeBuffer.position());
        }
    }

    public ByteBufferPipe input = new ByteBufferPipe();
    public ByteBufferPipe output = new ByteBufferPipe();
    public final byte[] key;

    public abstract void processChunk(Source source, Sink sink, byte[] key);

    public abstract void processFinal(Source source, Sink sink, byte[] key);

    public StreamTransformer(byte[] key) {
        this.key = key;
    }

    public int read(byte[] into, int offset, int length) {
        return this.output.read(into, offset, length);
    }

    public void write(byte[] buf, int offset, int length) {
        this.input.write(buf, offset, length);
        try {
            // Processing runs on every write, so output can be read before finish2.
            processChunk(this.input, this.output, this.key);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
    }

    public void finish2() {
        try {
            processFinal(this.input, this.output, this.key);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
        // Input left unread means processFinal stopped early.
        if (this.input.readBuffer.remaining() > 0) {
            throw new IllegalStateException("There are remaining inputs after finish().");
        }
    }
}
