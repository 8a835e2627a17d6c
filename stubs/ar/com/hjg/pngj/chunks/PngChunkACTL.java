// Stand-in for the APNG animation-control chunk "acTL" (pngj 2.1.0, the served version, has no
// APNG chunks). It reads the chunk as the APNG spec lays it out: number of frames, then number of
// plays (0 = loop forever), 4 bytes each. Only the getters the app calls. ApngChunkFactory makes
// it for "acTL".
package ar.com.hjg.pngj.chunks;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngHelperInternal;

public class PngChunkACTL extends PngChunkSingle {
    public static final String ID = "acTL";

    private int numFrames;
    private int numPlays;

    public PngChunkACTL(ImageInfo info) {
        super(ID, info);
    }

    @Override
    public ChunkOrderingConstraint getOrderingConstraint() {
        return ChunkOrderingConstraint.BEFORE_IDAT;
    }

    @Override
    protected ChunkRaw createRawChunk() {
        throw new UnsupportedOperationException("acTL is read only");
    }

    @Override
    protected void parseFromRaw(ChunkRaw chunk) {
        numFrames = PngHelperInternal.readInt4fromBytes(chunk.data, 0);
        numPlays = PngHelperInternal.readInt4fromBytes(chunk.data, 4);
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getNumPlays() {
        return numPlays;
    }
}
