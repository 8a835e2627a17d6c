// Stand-in for the APNG part of pngj's chunk factory (pngj 2.1.0, the served version, knows no APNG
// chunks): makes PngChunkACTL for "acTL" and PngChunkFCTL for "fcTL"; every other chunk as pngj's
// own ChunkFactory does.
package ar.com.hjg.pngj.chunks;

import ar.com.hjg.pngj.ImageInfo;

public class ApngChunkFactory extends ChunkFactory {
    @Override
    protected PngChunk createEmptyChunkExtended(String id, ImageInfo info) {
        if (PngChunkACTL.ID.equals(id)) {
            return new PngChunkACTL(info);
        }
        if (PngChunkFCTL.ID.equals(id)) {
            return new PngChunkFCTL(info);
        }
        return super.createEmptyChunkExtended(id, info);
    }
}
