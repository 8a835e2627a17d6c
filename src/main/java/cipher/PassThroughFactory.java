/*
 * Supplies a transformer that copies input to output unchanged, used for both directions, so
 * callers can run the StreamTransformer pipeline with no cipher. The key is stored by the
 * superclass but not read here.
 */
package cipher;

import app.algorithms.Algorithm;

public class PassThroughFactory implements Algorithm {
    public static class PassThroughTransformer extends StreamTransformer implements Encrypting, Decrypting {
        public byte[] copyBuffer = new byte[512];

        public PassThroughTransformer(byte[] key) {
            super(key);
        }

        @Override
        public void processChunk(Source input, Sink output, byte[] key) {
            while (true) {
                byte[] buffer = this.copyBuffer;
                int read = ((ByteBufferPipe) input).read(buffer, 0, buffer.length);
                // Copies up to 512 bytes per pass until the input pipe is empty.
                if (read > 0) {
                    ((ByteBufferPipe) output).write(this.copyBuffer, 0, read);
                } else {
                    return;
                }
            }
        }

        @Override
        public void processFinal(Source input, Sink output, byte[] key) {
            // Nothing is held back between calls, so finishing only drains what is left.
            processChunk(input, output, key);
        }
    }

    @Override
    public Encrypting createEncrypting(byte[] key) {
        return new PassThroughTransformer(key);
    }

    @Override
    public Decrypting createDecrypting(byte[] key) {
        return new PassThroughTransformer(key);
    }
}
