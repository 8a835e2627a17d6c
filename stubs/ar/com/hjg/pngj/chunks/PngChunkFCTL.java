// Stand-in for the APNG frame-control chunk "fcTL" (pngj 2.0.1/2.1.0, the served versions, have no
// APNG chunks). It reads the chunk as the APNG spec lays it out: sequence number, width, height,
// x and y offset (4 bytes each), delay numerator and denominator (2 bytes each), dispose op and
// blend op (1 byte each). Only the getters the app calls. ApngChunkFactory makes it for "fcTL".
package ar.com.hjg.pngj.chunks;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngHelperInternal;

public class PngChunkFCTL extends PngChunkMultiple {
    public static final String ID = "fcTL";

    private int width;
    private int height;
    private int xOff;
    private int yOff;
    private int delayNum;
    private int delayDen;
    private int disposeOp;
    private int blendOp;

    public PngChunkFCTL(ImageInfo info) {
        super(ID, info);
    }

    @Override
    public ChunkOrderingConstraint getOrderingConstraint() {
        return ChunkOrderingConstraint.NONE;
    }

    @Override
    protected ChunkRaw createRawChunk() {
        throw new UnsupportedOperationException("fcTL is read only");
    }

    @Override
    protected void parseFromRaw(ChunkRaw chunk) {
        width = PngHelperInternal.readInt4fromBytes(chunk.data, 4);
        height = PngHelperInternal.readInt4fromBytes(chunk.data, 8);
        xOff = PngHelperInternal.readInt4fromBytes(chunk.data, 12);
        yOff = PngHelperInternal.readInt4fromBytes(chunk.data, 16);
        delayNum = PngHelperInternal.readInt2fromBytes(chunk.data, 20);
        delayDen = PngHelperInternal.readInt2fromBytes(chunk.data, 22);
        disposeOp = PngHelperInternal.readInt1fromByte(chunk.data, 24);
        blendOp = PngHelperInternal.readInt1fromByte(chunk.data, 25);
    }

    /** The image header of this frame: its own size, the depth and colour kind of the whole image. */
    public ImageInfo getEquivImageInfo() {
        return new ImageInfo(width, height, imgInfo.bitDepth, imgInfo.alpha, imgInfo.greyscale, imgInfo.indexed);
    }

    public int getxOff() {
        return xOff;
    }

    public int getyOff() {
        return yOff;
    }

    /** Frame delay numerator and denominator (seconds = num / den). */
    public int getDelayNum() {
        return delayNum;
    }

    public int getDelayDen() {
        return delayDen;
    }

    /** 0: none, 1: clear to background, 2: back to the previous frame. */
    public int getDisposeOp() {
        return disposeOp;
    }

    /** 0: source, 1: over. */
    public int getBlendOp() {
        return blendOp;
    }
}
