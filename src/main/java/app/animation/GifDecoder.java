/*
 * Decodes animated GIF files into ARGB pixel buffers. decodeFile opens the path taken from the
 * source, readHeader reads the screen size and global color table, and readFrames walks the
 * blocks, keeping a FrameInfo per image and counting each image's LZW pixels without drawing them.
 * obtainFrame later renders one frame: it zeroes the transparent color, lets applyDisposal copy or
 * clear the previous frame's pixels, and has decodeImage write the decoded colors, scaled by
 * scale. Every part shares status (non-zero means error), blockBuffer and the CodeReader, whose
 * position lets readFrames record where each frame's compressed data begins.
 */
package app.animation;

import app.text.TextBuilders;
import com.quabevik.appwidget.ActionDispatcher;
import app.animation.GifDecoder.CodeReader.CodeReadFailedException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class GifDecoder
 * <p/>
 * 애니메이션이 되는 gif의 decode를 담당한다.
 */
public class GifDecoder {
    /**
     * Upper bound on LZW table entries, so codes never exceed 12 bits; isCodeSizeSupported derives
     * its limit from this value.
     */
    protected static final int MAX_STACK_SIZE = 4096;
    // max decoder pixel stack size
    protected static final int NULL_CODE = -1;

    /**
     * One image descriptor plus the graphic-control values in force when it was read, with
     * precomputed row counts for interlaced decoding.
     */
    public static class FrameInfo {
        // frame data
        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final int[] colorTable;
        public final int background;
        public final boolean interlaced;
        public final int delay;
        public final int disposal;
        public final boolean transparent;
        public final int transIndex;
        /**
         * Cumulative row counts at the end of interlace passes 1, 2 and 3; rows past pass3Rows
         * belong to pass 4.
         */
        public final int pass1Rows, pass2Rows, pass3Rows;
        /**
         * Reader position of the frame's LZW code-size byte, set by readFrames; -1 until then.
         */
        public long offset = -1;

        /**
         * Control values are copied out of gct, so readFrames can reset gct after each image
         * without changing this frame; colorTable is kept by reference and may be the shared
         * global table.
         */
        public FrameInfo(int x, int y, int width, int height, int[] colorTable, int background, boolean interlaced, GraphicControl gct) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.colorTable = colorTable;
            this.background = background;
            this.interlaced = interlaced;

            delay = gct.delay;
            disposal = gct.disposal;
            transparent = gct.transparent;
            transIndex = gct.transIndex;

            // Example height 10: pass1Rows = 2 (rows 0, 8), pass2Rows = 2 + 0 + 1 = 3 (row 4),
            // pass3Rows = 3 + 2 + 0 = 5 (rows 2, 6), leaving rows 1, 3, 5, 7, 9 for pass 4.
            pass1Rows = height / 8 + (height % 8 > 0 ? 1 : 0);
            // For heights below 4, (height - 4) is negative, and Java's truncating division and
            // negative remainder make this pass add nothing.
            pass2Rows = pass1Rows + (height - 4) / 8 + ((height - 4) % 8 > 0 ? 1 : 0);
            pass3Rows = pass2Rows + (height - 2) / 4 + ((height - 2) % 4 > 0 ? 1 : 0);
        }

        public String toString() {
            String s = "ix: " + x;
            s += ", iy: " + y;
            s += ", iw: " + width;
            s += ", ih: " + height;
            s += ", actSize: " + colorTable.length;
            // Reads entries 0 to 3, so the table needs at least four entries; tables from
            // readColorTable always have 256.
            s += ", act[0]: {" + colorTable[0] + ", " + colorTable[1] + ", " + colorTable[2] + "," + colorTable[3] + "}";
            s += ", delay: " + delay;
            s += ", dispose: " + disposal;
            s += ", transparency: " + transparent;
            s += ", transIndex: " + transIndex;
            return s;
        }
    }

    // Temporary fields for a single frame of GIF
    public static class GraphicControl {
        /**
         * Values from the latest graphic control extension; readFrames applies them to the next
         * image and then resets disposal, transparent and delay, while transIndex carries over.
         */
        public boolean transparent = false; // use transparent color
        public int delay = 0; // delay in milliseconds
        public int transIndex; // transparent color index
        /**
         * readFrames turns a 0 read from an extension into 1, but its reset after each image puts
         * back 0, so a frame with no extension gets no disposal work in applyDisposal.
         */
        public int disposal = 0;
        // 1=don't dispose
        // 2=restore to bgcolor,
        // 3:restore to prev
    }

    /**
     * Holds reusable PixelBuffers in a concurrent queue; obtainFrame polls it only while enabled,
     * under a lock on the pool.
     */
    public static class BufferPool {
        public Queue<PixelBuffer> buffers;
        public volatile boolean enabled;

        public BufferPool(int initialCapacity) {
            buffers = new ConcurrentLinkedQueue<PixelBuffer>();
            enabled = true;
        }
    }

    /**
     * Stores a width × height image as row chunks instead of one array; pixel p is at pixels[p /
     * chunkSize][p % chunkSize].
     */
    public static class PixelBuffer {
        public final int[][] pixels;
        public final int size, chunkSize;

        public PixelBuffer(int width, int height, BufferPool pool) {
            // Number of real pixels; writers compare against this because the last chunk can
            // extend past the image.
            size = width * height;

            if (pool != null) {
                new WeakReference<BufferPool>(pool);
            }

            int eachBufferSize = 512000; // 500*1024
            // Rows per chunk keep each chunk near eachBufferSize ints. Example width 1000, height
            // 800: rows = 512, chunkCnt = 1 + 1 = 2, chunkSize = 512000. Widths over 512000 still
            // get one row per chunk.
            int rows = Math.min(height, Math.max(1, eachBufferSize / width));
            int chunkCnt = height / rows + (height % rows > 0 ? 1 : 0);
            chunkSize = rows * width;

            pixels = new int[chunkCnt][];
            for (int i = 0; i < chunkCnt; i++) {
                pixels[i] = new int[chunkSize];
            }
        }
    }

    public static class PixelHolder {
        public final PixelBuffer buffer;

        public PixelHolder(PixelBuffer buffer, int index) {
            this.buffer = buffer;
        }
    }

    /**
     * Marker type; decodeFile casts the source to ActionDispatcher and uses its target as the file
     * path.
     */
    public interface DataSource {
    }

    public int width; // full image width
    public int height; // full image height
    /**
     * 0 means no error; the reader, header, table and frame parsers set it to 1 on failure, and
     * hasError tests it.
     */
    public int status;
    public boolean hasGlobalColorTable;
    public int globalColorTableSize;
    public int bgColorIndex;
    /**
     * ARGB color at bgColorIndex in the global table; readFrames sets it to 0 when a frame without
     * a local table has a transparent index equal to the background index, and it stays 0 for
     * later frames.
     */
    public int bgColor; // background color
    public int frameCount;
    public int frameIndex;
    public int[] globalColorTable;
    /**
     * Set to 1.0 by readHeader; decodeImage and applyDisposal multiply frame coordinates by it,
     * while width and height stay the full image size.
     */
    public float scale;
    /**
     * applyDisposal treats these as the previous frame and its pixels; with either one null,
     * nothing is copied from before.
     */
    public FrameInfo lastFrame;
    public boolean complete;
    public final List<FrameInfo> frames = new ArrayList<FrameInfo>();
    public final BufferPool pool = new BufferPool(3);
    /**
     * Shared by every block read, so it only holds the most recent sub-block; 256 bytes fit any
     * block because its length byte is at most 255.
     */
    public byte[] blockBuffer = new byte[256]; // block size is <0,255>
    public final DataSource source;
    public PixelBuffer lastBuffer;
    public Boolean ready = true;
    /**
     * Counts successful acquire calls on this instance, while instanceCount counts them across all
     * instances under the class lock.
     */
    public int acquireCount = 0;
    public static volatile int instanceCount;

    public GifDecoder(DataSource source, int requestedWidth, int requestedHeight) {
        new ConcurrentLinkedQueue<>();
        this.source = source;
    }

    /**
     * Holds this instance's lock, then locks the ready object and checks ready again before
     * counting; returns false whenever ready is false.
     */
    public synchronized boolean acquire() {
        if (!ready) {
            return false;
        }
        synchronized (ready) {
            if (ready) {
                acquireCount++;
                synchronized (GifDecoder.class) {
                    instanceCount++;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Expands one frame's LZW stream, starting at the code-size byte, straight into buf. Each
     * string is written at its final pixel position by walking its prefix chain backwards, with no
     * output stack. Colors equal to 0 are never written, so the transparent index and whatever
     * applyDisposal left show through. Decoding stops with no error on an unsupported code size, a
     * failed block read, a code past the table, or end-of-information.
     */
    public void decodeImage(CodeReader bitter, PixelBuffer buf, FrameInfo imageDesc) {
        boolean interlace = imageDesc.interlaced;
        int imagePixels = imageDesc.width * imageDesc.height;
        // Initialize GIF data stream decoder.
        int dataSize = bitter.readByte();
        // Accepts only code sizes that keep the table within MAX_STACK_SIZE; otherwise the frame
        // is left undrawn.
        if (!isCodeSizeSupported(dataSize)) {
            return;
        }

        // Example dataSize 2: clear = 4, end-of-information = 5, the first new entry is 6, and
        // codes start at 3 bits with mask 7.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int old_code = NULL_CODE;
        int code_size = dataSize + 1;
        int code_mask = (1 << code_size) - 1;

        // Initialize compression code table(trie).
        int prefix[] = new int[MAX_STACK_SIZE];
        // prefix holds the code of a string minus its last pixel, suffix holds its last pixel, and
        // pixelStack holds the string's length, used here as a length table and not as a stack.
        int suffix[] = new int[MAX_STACK_SIZE];
        int pixelStack[] = new int[MAX_STACK_SIZE];
        // Root codes are one-pixel strings whose pixel is the code itself.
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = code;
            pixelStack[code] = 1;
        }

        // Maps each decoded row to its image row (interlaced GIFs store rows in four passes)
        int[] lookup = new int[imageDesc.height];
        // Turns the i-th decoded row into its image row; helper arguments are the start of the
        // pass, its step and its first row in the GIF interlace order (step 8 from row 4, step 4
        // from row 2, step 2 from row 1).
        for (int i = 0; i < imageDesc.height; i++) {
            int row;
            if (interlace) {
                if (i < imageDesc.pass1Rows) {
                    row = i * 8;
                } else if (i < imageDesc.pass2Rows) {
                    row = TextBuilders.multiplyOffset(i, imageDesc.pass1Rows, 8, 4);
                } else if (i < imageDesc.pass3Rows) {
                    row = TextBuilders.multiplyOffset(i, imageDesc.pass2Rows, 4, 2);
                } else {
                    row = TextBuilders.multiplyOffset(i, imageDesc.pass3Rows, 2, 1);
                }
            } else {
                row = i;
            }
            lookup[i] = row;
        }

        // When scaling down, only rows/columns that land on a new target pixel are drawn
        boolean[] yColIsUse = null;
        boolean[] yRowIsUse = null;

        // When shrinking, only the first source row and column that land on each target pixel are
        // drawn; when not shrinking, the arrays stay null and every pixel is drawn.
        if (scale < 1) {
            yColIsUse = new boolean[imageDesc.height];

            for (int y = imageDesc.y; y < imageDesc.height + imageDesc.y; y++) {
                int index = y - imageDesc.y;

                // Example scale 0.5: row 0 is used because y == 0, row 1 maps to 0 like row 0 and
                // is skipped, and row 2 maps to 1 and is used, so every second row is drawn.
                int curY = (int) (y * scale), prevY = (int) ((y - 1) * scale);

                boolean yColIsUseFlag = scale == 1f || curY != prevY
                        || y == 0;

                yColIsUse[index] = yColIsUseFlag;
            }

            yRowIsUse = new boolean[imageDesc.width];
            for (int x = imageDesc.x; x < imageDesc.width + imageDesc.x; x++) {
                int index = x - imageDesc.x;

                int curX = (int) (x * scale), prevX = (int) ((x - 1) * scale);

                boolean yRowIsUseFlag = scale == 1f || curX != prevX
                        || x == 0;

                yRowIsUse[index] = yRowIsUseFlag;
            }
        }

        // Decode GIF pixel stream.
        int datum = 0;
        // datum accumulates bytes least-significant bit first, bits counts its valid bits and
        // count is the number of bytes left in the current sub-block.
        int bits = 0;
        int count = 0;
        byte[] buffer = blockBuffer;
        int idx = 0;
        int pixelIndex = 0;
        int first = 0;

        // pixelIndex counts decoded pixels in the frame's own row-major order, before lookup and
        // scaling.
        while (pixelIndex < imagePixels) {
            while (bits < code_size) {
                try {
                    // A new sub-block is read only when the current one is used up; a zero-length
                    // block or a failed read ends the frame.
                    if (count == 0) {
                        count = bitter.readBlock(buffer);
                        if (count <= 0) {
                            throw new CodeReadFailedException();
                        }
                        idx = 0;
                    }
                    datum += (buffer[idx++] & 0xff) << bits;
                    bits += 8;
                    count--;
                } catch (CodeReadFailedException e) {
                    return;
                }
            }

            // Takes the lowest code_size bits as the next code. Example code_size 3 with datum
            // 0b10110101 gives code 5, and datum becomes 0b10110.
            int current_code = datum & code_mask;
            datum >>= code_size;
            bits -= code_size;

            // Interpret the code
            if ((current_code > available) || (current_code == endOfInformation)) {
                // A code beyond the next free entry can't be in the table, and end-of-information
                // ends the frame.
                return;
            }

            // A clear code resets the width and table size; old entries stay in the arrays but are
            // overwritten as codes are assigned again.
            if (current_code == clear) {
                // Reset decoder.
                code_size = dataSize + 1;
                code_mask = (1 << code_size) - 1;
                available = clear + 2;
                old_code = NULL_CODE;
                continue;
            }

            // The first code after a start or clear must be a root, so it yields one pixel and
            // becomes first.
            if (old_code == NULL_CODE) {
                int c = imageDesc.colorTable[suffix[current_code]];
                if (c != 0) {
                    int index = pixelIndex;

                    // Pixel index becomes a column and an interlace-mapped row; the target index
                    // adds the frame offset, scales, and uses the full image width as stride.
                    int curY = lookup[index / imageDesc.width], curX = index
                            % imageDesc.width;

                    if (yRowIsUse == null
                            || yColIsUse == null
                            || (yRowIsUse[curX] && yColIsUse[curY])) {

                        int yY = (int) ((curY + imageDesc.y) * scale)
                                * width, xX = (int) ((curX + imageDesc.x) * scale);

                        int bufPixel = yY + xX;
                        // Writes outside the buffer's real pixels are dropped.
                        if (bufPixel < buf.size) {
                            buf.pixels[bufPixel / buf.chunkSize][bufPixel
                                    % buf.chunkSize] = c;
                        }
                    }
                }
                pixelIndex++;
                first = current_code;
            } else {
                int code;
                int pidx;
                // The code about to be defined (old string plus its first pixel): the extra pixel
                // is written first at the end position, pixelStack[old_code] past pixelIndex, then
                // the old string fills the positions before it.
                if (current_code == available) {
                    int c = imageDesc.colorTable[first];
                    if (c != 0) {

                        // Example: an old string of length 3 starting at pixelIndex 10 puts this
                        // pixel at 13 and the old string at 10 to 12.
                        int index = pixelStack[old_code] + pixelIndex;

                        int curY = lookup[index / imageDesc.width], curX = index
                                % imageDesc.width;

                        if (yRowIsUse == null
                                || yColIsUse == null
                                || (yRowIsUse[curX] && yColIsUse[curY])) {

                            int yY = (int) ((curY + imageDesc.y) * scale)
                                    * width, xX = (int) ((curX + imageDesc.x) * scale);

                            int bufPixel = yY + xX;
                            if (bufPixel < buf.size) {
                                buf.pixels[bufPixel / buf.chunkSize][bufPixel
                                        % buf.chunkSize] = c;
                            }
                        }
                    }
                    pixelIndex++;
                    // After the increment, pidx is the last position of the old string part, which
                    // the prefix walk below fills backwards.
                    pidx = pixelStack[old_code] + pixelIndex - 2;
                    code = old_code;
                } else {
                    // Known code: pidx starts at the last pixel of its string, whose length is
                    // pixelStack[current_code].
                    pidx = pixelStack[current_code] + pixelIndex - 1;
                    code = current_code;
                }

                // Moves past the whole string at once; the loop below fills the skipped positions
                // backwards through pidx.
                pixelIndex += pixelStack[code];

                // Entries above clear are table strings; the walk ends on a root code, whose pixel
                // is the string's first.
                while (code > clear) {
                    int c = imageDesc.colorTable[suffix[code]];
                    if (c != 0) {
                        int index = pidx;

                        int curY = lookup[index / imageDesc.width], curX = index
                                % imageDesc.width;

                        if (yRowIsUse == null
                                || yColIsUse == null
                                || (yRowIsUse[curX] && yColIsUse[curY])) {

                            int yY = (int) ((curY + imageDesc.y) * scale)
                                    * width, xX = (int) ((curX + imageDesc.x) * scale);

                            int bufPixel = yY + xX;
                            if (bufPixel < buf.size) {
                                buf.pixels[bufPixel / buf.chunkSize][bufPixel
                                        % buf.chunkSize] = c;
                            }
                        }
                    }

                    code = prefix[code];
                    pidx--;
                }

                // The root reached is the first pixel of the string just written; it becomes the
                // suffix of the new entry and is drawn at the string's start.
                first = suffix[code];
                {
                    int c = imageDesc.colorTable[first];
                    if (c != 0) {
                        int index = pidx;

                        int curY = lookup[index / imageDesc.width], curX = index
                                % imageDesc.width;

                        if (yRowIsUse == null
                                || yColIsUse == null
                                || (yRowIsUse[curX] && yColIsUse[curY])) {

                            int yY = (int) ((curY + imageDesc.y) * scale)
                                    * width, xX = (int) ((curX + imageDesc.x) * scale);

                            int bufPixel = yY + xX;
                            if (bufPixel < buf.size) {
                                buf.pixels[bufPixel / buf.chunkSize][bufPixel
                                        % buf.chunkSize] = c;
                            }
                        }
                    }
                }

                // Add a new string to the string table,
                int next = available;
                // The new entry is the previous string plus this string's first pixel; after 4096
                // entries the table stops growing and codes keep their width.
                if (next < MAX_STACK_SIZE) {
                    suffix[next] = first;
                    pixelStack[next] = pixelStack[old_code] + 1;
                    prefix[next] = old_code;
                    available = available + 1;
                }
                // Widens codes when the next free entry needs one more bit. Example: with
                // code_size 3, available 8 gives 8 & 7 == 0, so code_size becomes 4 and the mask 7
                // + 8 = 15.
                if (((available & code_mask) == 0) && (available < MAX_STACK_SIZE - 1)) {
                    code_size++;
                    code_mask += available;
                }
            }
            old_code = current_code;
        }
    }

    /**
     * Renders one frame into a pooled or new buffer; the reader must already be at the frame's
     * code-size byte, as recorded in FrameInfo.offset. The method lock serializes renders that
     * share blockBuffer and the color tables they change.
     */
    public synchronized PixelBuffer obtainFrame(CodeReader bitter, FrameInfo imageDesc) {
        int[] colorTable = imageDesc.colorTable;
        // 반드시 있어야하는 LC comp table
        if (colorTable == null) {
            status = 1;
        }
        int tmp = 0;
        // Sets the transparent entry to 0 so decodeImage skips those pixels; the old value is
        // saved because the table may be the global one shared by other frames.
        if (imageDesc.transparent) {
            tmp = colorTable[imageDesc.transIndex];
            colorTable[imageDesc.transIndex] = 0; // transparent color if
            // given
        }

        // Only frames larger than 307200 bytes reuse pooled buffers
        boolean cacheOrNot = (width * height * 4) > 307200;

        // Four bytes per ARGB pixel: 320 × 240 gives exactly 307200 and is not pooled, while 640 ×
        // 480 gives 1228800 and is.
        PixelBuffer buf = null;
        if (cacheOrNot) {
            synchronized (pool) {
                if (pool.enabled) {
                    // Pool polling happens under the pool's lock and only while the pool is
                    // enabled; an empty or disabled pool falls through to a new buffer.
                    buf = pool.buffers.poll();
                }
            }
        }
        if (buf == null) {
            buf = new PixelBuffer(width, height, cacheOrNot ? pool : null);
        }

        // Disposal must come before decoding, because the new frame draws over what the previous
        // frame left.
        applyDisposal(buf, imageDesc);
        decodeImage(bitter, buf, imageDesc); // decode pixels

        // Restores the saved color so later frames using the same table keep it.
        if (imageDesc.transparent) {
            colorTable[imageDesc.transIndex] = tmp; // reset to transparent
            // color
        }

        return buf;
    }

    /**
     * 오리지널 소스에 대해 disposal규칙 적용하기
     */
    public void applyDisposal(PixelBuffer buf, FrameInfo nextFrame) {
        // Only a previous frame with a non-zero disposal sends its pixels on; disposal 3 gets the
        // same copy as 1 here.
        if (lastFrame != null && lastFrame.disposal > 0) {

            // Copies chunk by chunk; both buffers get their layout from the same width and height.
            if (lastBuffer != null) {
                for (int t = 0; t < lastBuffer.pixels.length; t++) {
                    System.arraycopy(lastBuffer.pixels[t], 0,
                            buf.pixels[t], 0, lastBuffer.pixels[t].length);
                }
            }

            // Disposal 2 clears the previous frame's scaled rectangle to 0 when the next frame is
            // transparent, otherwise to the background color stored with the previous frame.
            if (lastFrame.disposal == 2) {
                // fill area with background color
                int c = nextFrame.transparent ? 0 : lastFrame.background;
                int xx = (int) (lastFrame.x * scale);
                int yy = (int) (lastFrame.y * scale);
                int ww = (int) (lastFrame.width * scale);
                int hh = (int) (lastFrame.height * scale);
                for (int iy = 0; iy < hh; iy++) {
                    // Example scale 1, width 100, frame at x 10, y 5, size 4 × 2: fills indices
                    // 510 to 513 and 610 to 613.
                    int ip = (yy + iy) * width + xx;
                    for (int ipEnd = ip + ww; ip < ipEnd; ip++) {
                        buf.pixels[ip / buf.chunkSize][ip % buf.chunkSize] = c;
                    }
                }
            }
        }
    }

    public boolean hasError() {
        return status != 0;
    }

    /**
     * 4096 has 12 trailing zero bits, so code sizes below 12 pass; at 11 the clear code is 2048
     * and the table still fits.
     */
    private static boolean isCodeSizeSupported(int dataSize) {
        // codes of the table must fit into MAX_STACK_SIZE entries
        return dataSize < Integer.numberOfTrailingZeros(MAX_STACK_SIZE);
    }

    public int decodeFile() throws FileNotFoundException {
        CodeReader bitter = null;
        try {
            // The source is cast and its target is used as a file path; a missing file throws
            // before any reader exists.
            String path = (String) ((ActionDispatcher) source).target;
            bitter = new CodeReader(this, new BufferedInputStream(
                    new FileInputStream(path)));
            // Frames are read only after a valid header, since they use its global table and size.
            readHeader(bitter);
            if (!hasError()) {
                readFrames(bitter);
                if (frameCount < 0) {
                    status = 1;
                }
            }
        } finally {
            // The finally block closes the stream even when parsing throws.
            if (bitter != null) {
                bitter.close();
            }
        }

        // 에러가 있어도 한프레임 이상이면 complete전환
        if (!hasError() || frameCount > 0) {
            // Marks the file complete with no error, or with an error after at least one counted
            // frame.
            complete = true;
        }
        return status;
    }

    /**
     * Reads block type bytes until the terminator or an error; a read at end of stream returns -1,
     * goes to the default branch and sets status. Each image gets a FrameInfo and a counting pass,
     * while extensions update gcc or are skipped.
     */
    public void readFrames(CodeReader bitter) {
        boolean done = false;
        FrameInfo imageDesc = null;
        // One control object is reused: an extension fills it, and the next image copies it and
        // resets it.
        GraphicControl gcc = new GraphicControl();
        frameCount = 0;
        frames.clear();
        // decoding
        while (!done && !hasError()) {
            int code = bitter.readByte();
            switch (code) {
                case 0x2C: // graphic image separator
                    // image descriptor
                    int ix = bitter.readShort(); // (sub)image position & size
                    // Descriptor fields are 16-bit values, low byte first.
                    int iy = bitter.readShort();
                    int iw = bitter.readShort();
                    int ih = bitter.readShort();
                    int packed = bitter.readByte();
                    boolean lctFlag = (packed & 0x80) != 0; // 1 - local color table flag
                    boolean interlaced = (packed & 0x40) != 0; // 2 - interlace flag
                    // The low three bits n give a table of 2^(n+1) colors, so n = 7 gives 256.
                    int actSize = (int) Math.pow(2, (packed & 0x07) + 1);

                    // create new image to receive frame data
                    int act[] = null;
                    if (lctFlag) {
                        // read table
                        act = readColorTable(bitter, actSize);
                    } else {
                        act = globalColorTable; // use the global table
                        // With the global table, a background index equal to the transparent index
                        // makes the background 0.
                        if (bgColorIndex == gcc.transIndex) {
                            bgColor = 0;
                        }
                    }

                    if (act == null) {
                        status = 1;
                    }

                    if (!hasError()) {
                        int bgc = bgColor;
                        imageDesc = new FrameInfo(ix, iy, iw, ih, act, bgc, interlaced, gcc);
                        // Resets per-frame values so an image with no extension of its own gets no
                        // delay, disposal or transparency.
                        gcc.disposal = 0;
                        gcc.transparent = false;
                        gcc.delay = 0;
                    } else {
                        imageDesc = null;
                        return;
                    }
                    frames.add(imageDesc);
                    // After the descriptor and any local table, the position points at the
                    // code-size byte that decodeImage reads first.
                    imageDesc.offset = bitter.position;

                    {
                        // Walk the LZW data to count the frame's pixels without drawing them

                        int npixPerFrame = imageDesc.width * imageDesc.height;

                        // Same setup as decodeImage, but only string lengths are kept, because
                        // counting needs no pixel values.
                        int dataSize = bitter.readByte();
                        if (!isCodeSizeSupported(dataSize)) {
                            status = 1;
                            return;
                        }

                        int clear = 1 << dataSize;
                        int endOfInformation = clear + 1;
                        int available = clear + 2;
                        int old_code = NULL_CODE;
                        int code_size = dataSize + 1;
                        int code_mask = (1 << code_size) - 1;

                        int pixelStack[] = new int[MAX_STACK_SIZE];
                        for (int entry = 0; entry < clear; entry++) {
                            pixelStack[entry] = 1;
                        }
                        // Decode GIF pixel stream.
                        int datum = 0;
                        int bits = 0;
                        int count = 0;
                        byte[] buffer = blockBuffer;
                        int idx = 0;
                        int pixelIndex = 0;
                        boolean failed = false;
                        // Stops when the frame's pixel count is reached, a read fails, a code is
                        // out of range, or end-of-information comes.
                        while (pixelIndex < npixPerFrame) {
                            while (bits < code_size) {
                                // Load bytes until there are enough bits for a code.
                                try {
                                    if (count == 0) {
                                        // Read a new data block.
                                        count = bitter.readBlock(buffer);
                                        if (count <= 0) {
                                            throw new CodeReadFailedException();
                                        }
                                        idx = 0;
                                    }
                                    datum += (buffer[idx++] & 0xff) << bits;
                                    bits += 8;
                                    count--;
                                } catch (CodeReadFailedException e) {
                                    failed = true;
                                    break;
                                }
                            }

                            if (failed) {
                                break;
                            }

                            int current_code = datum & code_mask;
                            datum >>= code_size;
                            bits -= code_size;

                            if (current_code > available || current_code == endOfInformation) {
                                break;
                            }

                            if (current_code == clear) {
                                // Reset decoder.
                                code_size = dataSize + 1;
                                code_mask = (1 << code_size) - 1;
                                available = clear + 2;
                                // Setting current_code to NULL_CODE makes the bottom of the loop
                                // reset old_code, as decodeImage's continue does.
                                current_code = NULL_CODE;
                            } else if (old_code == NULL_CODE) {
                                pixelIndex++;
                            } else {
                                int stackCode = current_code;
                                // A code equal to the next free entry is the old string plus one
                                // pixel, so it adds one more pixel than the old string's length.
                                if (stackCode == available) {
                                    pixelIndex++;
                                    stackCode = old_code;
                                }
                                pixelIndex += pixelStack[stackCode];

                                // Add a new string to the string table,
                                int next = available;
                                // Table growth and code widening match decodeImage exactly, so
                                // both read the same code boundaries.
                                if (next < MAX_STACK_SIZE) {
                                    pixelStack[next] = pixelStack[old_code] + 1;
                                    available = available + 1;
                                }
                                if (((available & code_mask) == 0) && (available < MAX_STACK_SIZE - 1)) {
                                    code_size++;
                                    code_mask += available;
                                }
                            }
                            old_code = current_code;
                        }
                    }

                    // Skip any remaining blocks
                    bitter.skipBlocks(blockBuffer);

                    // A status set while reading leaves this frame out of frameCount.
                    if (hasError()) {
                        return;
                    }
                    frameCount++;
                    break;
                // The trailer byte ends the loop cleanly.
                case 0x3B: // terminator
                    done = true;
                    break;
                case 0x21: // extension
                    code = bitter.readByte();
                    switch (code) {
                        case 0xf9: // graphics control extension
                            bitter.readByte(); // block size
                            packed = bitter.readByte(); // packed fields
                            // Bits 2 to 4 hold the disposal. Example packed 0x09: disposal 2,
                            // transparent flag set.
                            gcc.disposal = (packed & 0x1c) >> 2; // disposal method
                            if (gcc.disposal == 0) {
                                gcc.disposal = 1; // elect to keep old image if discretionary
                            }
                            gcc.transparent = (packed & 1) != 0; // transparency flag
                            // The file stores delay in hundredths of a second; times 10 gives
                            // milliseconds.
                            gcc.delay = bitter.readShort() * 10; // delay in milliseconds
                            gcc.transIndex = bitter.readByte(); // transparent color index
                            // Consumes the block terminator after the fixed fields.
                            bitter.readByte();
                            break;
                        case 0xfe: // comment extension
                            bitter.skipBlocks(blockBuffer);
                            break;
                        case 0xff: // application extension
                            // The first sub-block holds the application identifier; its first 11
                            // bytes are compared.
                            bitter.readBlock(blockBuffer);
                            String app = "";
                            for (int i = 0; i < 11; i++) { // don't need 12th byte
                                app = TextBuilders.startBuilder(app).append((char) blockBuffer[i])
                                        .toString();
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                int blockSize;
                                // Reads sub-blocks until a zero-length one; sub-block id 1 holds a
                                // 16-bit count, low byte first.
                                do {
                                    blockSize = bitter.readBlock(blockBuffer);
                                    if (blockBuffer[0] == 1) {
                                        // loop count sub-block
                                        int loopCount = (blockBuffer[1] | ((blockBuffer[2] << 8) & 0xff00));
                                    }
                                } while (blockSize > 0);
                            } else {
                                bitter.skipBlocks(blockBuffer); // don't care
                            }
                            break;
                        case 0x01: // plain text extension
                            bitter.skipBlocks(blockBuffer); // don't care
                            break;
                        default: // uninteresting extension
                            bitter.skipBlocks(blockBuffer);
                            break;
                    }
                    break;
                default: // unknown block
                    status = 1;
                    break;
            }

        }
        // Frame counting moves the reader to the end, so rendering begins again from the first
        // frame.
        frameIndex = 0;
    }

    /**
     * Builds a 256-entry opaque ARGB table from actSize RGB triples, with unused entries 0. Fewer
     * bytes from the single read call set status and return null.
     */
    public int[] readColorTable(CodeReader bitter, int actSize) {
        int nbytes = 3 * actSize;
        int act[] = null;
        byte c[] = new byte[nbytes];
        int n = 0;
        try {
            n = bitter.stream.read(c);
            bitter.position += n;
        } catch (Exception e) {
            n = 0;
        }
        if (n < nbytes) {
            status = 1;
        } else {
            act = new int[256]; // max size to avoid bounds checks
            int i = 0;
            int j = 0;
            while (i < actSize) {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;
                // Example r 0x12, g 0x34, b 0x56 becomes 0xff123456.
                act[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return act;
    }

    /**
     * Reads GIF file header information.
     */
    public void readHeader(CodeReader bitter) {
        // Reads the six signature bytes but checks only the GIF prefix, not the version.
        String id = "";
        for (int i = 0; i < 6; i++) {
            id = TextBuilders.startBuilder(id).append((char) bitter.readByte()).toString();
        }
        if (!id.startsWith("GIF")) {
            status = 1;
            return;
        }
        // Logical screen size, low byte first; it sets the pixel buffer size and the stride used
        // by every render.
        int w = bitter.readShort();
        int h = bitter.readShort();
        int packed = bitter.readByte();
        hasGlobalColorTable = (packed & 0x80) != 0;
        // Example packed low bits 7: 2 << 7 gives 256 colors.
        globalColorTableSize = 2 << (packed & 7);
        bgColorIndex = bitter.readByte();
        // Skips the pixel aspect ratio byte.
        bitter.readByte();
        scale = 1.0f;
        width = w;
        height = h;
        if (hasGlobalColorTable && !hasError()) {
            globalColorTable = readColorTable(bitter, globalColorTableSize);
            if (globalColorTable != null) {
                // The background index is read directly into the table, which always has 256
                // entries.
                bgColor = globalColorTable[bgColorIndex];
            }
        }
    }

    /**
     * Wraps the stream, counts consumed bytes in position, and reports read failures by setting
     * the decoder's status.
     */
    public static class CodeReader implements Closeable {
        /**
         * Thrown when the LZW code stream can't be read; the current frame's decode stops.
         */
        public static class CodeReadFailedException extends Exception {
            private static final long serialVersionUID = 1259111610324582255L;
        }

        public GifDecoder decoder;
        public InputStream stream;
        public long position = 0;

        public CodeReader(GifDecoder decoder, InputStream stream) {
            this.decoder = decoder;
            this.stream = stream;
        }

        public int readByte() {
            int b = -1;
            try {
                // End of stream returns -1 and still advances position; an IOException sets
                // status.
                b = stream.read();
                position++;
            } catch (Exception e) {
                decoder.status = 1;
            }
            return b;
        }

        /**
         * Reads one length-prefixed sub-block into p and returns its length. A zero length byte
         * and end of stream both return 0; a truncated block sets status and returns -1.
         */
        public int readBlock(byte[] p) {
            int n = 0, i = 0;
            n = readByte();
            if (n > 0) {
                while (i < n) {
                    int count = 0;
                    try {
                        // Loops because a single read may return fewer bytes than asked for.
                        count = stream.read(p, i, n - i);
                        if (count != -1) {
                            position += count;
                            i += count;
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
                if (i < n) {
                    decoder.status = 1;
                    i = -1;
                }
            }
            return i;
        }

        /**
         * Java evaluates operands left to right, so the first byte is the low one: 0x34 then 0x12
         * gives 0x1234.
         */
        public int readShort() {
            // read 16-bit value, LSB first
            return readByte() | (readByte() << 8);
        }

        /**
         * Close failures are ignored, so decodeFile's finally block never throws from here.
         */
        public void close() {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        /**
         * Consumes sub-blocks through the zero-length terminator, or until a read fails.
         */
        public void skipBlocks(byte[] p) {
            // Skip blocks until the terminator to read beyond Block terminator(0x00)
            while (readBlock(p) > 0) {
            }
        }
    }

}
