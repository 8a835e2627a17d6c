/*
 * Tells a GIF from an animated PNG by the file's first four characters and builds the matching
 * AnimatedImage. For a PNG, loadPng first runs PngWriter over the file, which writes every frame
 * out as a standalone PNG file. It then reads the same file again with a PngReader to collect the
 * animation and frame control chunks into an AnimatedPngImage. PngWriter's output stream, frame
 * counter and frame image info are shared between its chunk callback and the static writeHeader,
 * so a frame file is opened at each fcTL and closed at the next fcTL or at IEND.
 */
package app.animation;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ar.com.hjg.pngj.ChunkReader;
import ar.com.hjg.pngj.ChunkSeqReaderPng;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngHelperInternal;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngjException;
import ar.com.hjg.pngj.chunks.ApngChunkFactory;
import ar.com.hjg.pngj.chunks.ChunkHelper;
import ar.com.hjg.pngj.chunks.ChunkRaw;
import ar.com.hjg.pngj.chunks.PngChunk;
import ar.com.hjg.pngj.chunks.PngChunkACTL;
import ar.com.hjg.pngj.chunks.PngChunkFCTL;

import app.util.LauncherUtils;
import com.quabevik.appwidget.ActionDispatcher;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.animicon.AnimatedImage;
import com.quabevik.aqua.launcher.app.animicon.AnimatedPngImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.List;

/**
 * Loads an AnimatedImage from a file.
 */
public class AnimatedImageLoader {
  /**
   * Decodes the file with a GifDecoder and returns it wrapped in a FrameImageDecoder; when the
   * file is missing, the exception is swallowed and the wrapper is still returned.
   */
  public static AnimatedImage loadGif(String imagePath) {
    ActionDispatcher dispatcher = new ActionDispatcher(imagePath, 11);
    GifDecoder decoder = new GifDecoder(dispatcher, 0, 0);
    FrameImageDecoder ret = new FrameImageDecoder(decoder, imagePath);
    try {
      decoder.decodeFile();
      decoder.acquire();
    } catch (FileNotFoundException e) {
      LauncherApplication.getInstance2();
    }

    return ret;
  }

  /**
   * Returns null for an empty path, a missing file, an unrecognized header or any exception while
   * reading. A GIF goes to loadGif, and a PNG goes to loadPng with width and height of -1.
   */
  public static AnimatedImage loadAnimated(String imagePath) {
    if (!TextUtils.isEmpty(imagePath)) {
      File imageFile = new File(imagePath);
      if (imageFile.exists()) {
        FileReader reader = null;
        try {
          reader = new FileReader(imageFile);
          // Only four characters are read, through the reader's charset, so the header checks
          // compare decoded text rather than raw bytes.
          CharBuffer buffer = CharBuffer.allocate(4);
          reader.read(buffer);

          String mime = String.valueOf(buffer.array());
          if (mime.startsWith("GIF")) {
            return loadGif(imagePath);
          } else if (!mime.startsWith("RIFF") && mime.startsWith("\uFFFDPNG")) {
            return loadPng(imageFile, -1, -1);
          }
        } catch (Exception ignored) {
        } finally {
          if (null != reader) {
            try {
              reader.close();
            } catch (IOException ignored) {
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Splits an animated PNG into one PNG file per frame. pngj 2.1.0's PngReader takes no chunk
   * sequence reader of its own, so the writer feeds the file through the one b() makes.
   */
  public static class PngWriter {
    public File sourceFile;
    public File outputFile;
    /**
     * Image info of the latest fcTL, which writeHeader uses to build the frame's IHDR.
     */
    public ImageInfo imageInfo;
    public final ChunkSeqReaderPng chunkseq;
    /**
     * Output stream of the frame file being written, or null between frames; writeHeader opens it,
     * and finishFile closes and clears it.
     */
    public FileOutputStream stream = null;
    /**
     * Starts at -1 and is raised at each fcTL, so the first frame's file gets index 0, the second
     * index 1, and so on.
     */
    public int frameCount = -1;

    public PngWriter(File sourceFile) throws FileNotFoundException {
      this.sourceFile = sourceFile;
      // The APNG chunk factory is set before c() feeds the file, so fcTL chunks arrive as
      // PngChunkFCTL for the cast in postProcessChunk.
      chunkseq = b();
      chunkseq.setChunkFactory(new ApngChunkFactory());
    }

    /** Reads the whole file through the chunk sequence reader. */
    public void c() {
      try {
        chunkseq.feedFromFile(sourceFile);
      } finally {
        // Closes a frame file left open when feeding stops before IEND, for example on a thrown
        // PngjException; that partial frame gets no IEND chunk.
        if (null != stream) {
          try {
            stream.close();
          } catch (IOException ignored) {
          }
          stream = null;
        }
      }
    }

    public ChunkSeqReaderPng b() {
      return new ChunkSeqReaderPng(false) {
        @Override
        public boolean shouldSkipContent(int len, String id) {
          // Returning false keeps every chunk's content loaded, including fdAT, so
          // postProcessChunk can copy it.
          return false;
        }

        @Override
        protected boolean isIdatKind(String id) {
          // Because no chunk counts as IDAT, image data chunks are read whole like any other
          // chunk, so their raw bytes reach postProcessChunk.
          return false;
        }

        @Override
        protected void postProcessChunk(final ChunkReader cr) {
          super.postProcessChunk(cr);
          try {
            String id = cr.getChunkRaw().id;
            List<PngChunk> lst = getChunks();
            // The chunk just processed is the last entry in the list, relying on
            // super.postProcessChunk having appended it.
            PngChunk chunk = lst.get(lst.size() - 1);
            if (id.equals("fcTL")) {
              ++frameCount;
              PngWriter.this.imageInfo = ((PngChunkFCTL) chunk).getEquivImageInfo();
              // writeHeader finishes the previous frame file, if any, before it opens the next
              // one.
              writeHeader(PngWriter.this);
            }
            if (id.equals("fdAT") || id.equals("IDAT")) {
              if (id.equals("IDAT")) {
                if (null != stream) {
                  cr.getChunkRaw().writeChunk(stream);
                }
              } else {
                if (null != stream) {
                  // Frame data without its sequence number, written as image data
                  ChunkRaw chunk1 = new ChunkRaw(cr.getChunkRaw().len - 4, ChunkHelper.b_IDAT, true);
                  // The copy skips the 4-byte sequence number at offset 4; a 1000-byte fdAT yields
                  // a 996-byte IDAT.
                  System.arraycopy(cr.getChunkRaw().data, 4, chunk1.data, 0, chunk1.data.length);
                  chunk1.writeChunk(stream);
                }
              }
              // Dropping the data once it has been written means this image data is not held
              // afterwards.
              cr.getChunkRaw().data = null;
            }

            // IEND ends the last frame file; each earlier frame was ended by writeHeader at the
            // next fcTL.
            if (id.equals("IEND") && null != stream) {
              finishFile();
            }
          } catch (Exception e) {
            // Any failure, including an IOException from writing, is wrapped in a PngjException so
            // it can leave this callback.
            throw new PngjException(e);
          }
        }
      };
    }

    /**
     * Called at every fcTL. It closes the open frame file, opens the next one named by
     * LauncherUtils.frameFile from the source and frame index, and then writes the signature, an
     * IHDR built from the fcTL's image info, and the source chunks that precede the first IDAT.
     */
    public static void writeHeader(PngWriter writer) throws IOException {
      if (null != writer.stream) {
        writer.finishFile();
      }
      writer.outputFile = LauncherUtils.frameFile(writer.sourceFile, writer.frameCount);
      writer.stream = new FileOutputStream(writer.outputFile);

      // PNG file signature
      writer.stream.write(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10});

      ImageInfo info = writer.imageInfo;
      int width;
      int height;
      int bitDepth;
      int colorType;
      // Worked example: alpha set, indexed clear, greyscale clear gives 4 + 0 + 2 = 6.
      if (info != null) {
        width = info.cols;
        height = info.rows;
        bitDepth = info.bitDepth;
        if (info.alpha) {
          colorType = 4;
        } else {
          colorType = 0;
        }
        if (info.indexed) {
          colorType++;
        }
        if (!info.greyscale) {
          colorType += 2;
        }
      } else {
        // Without image info, the IHDR is written with zero width, height, bit depth and color
        // type.
        width = 0;
        height = 0;
        bitDepth = 0;
        colorType = 0;
      }

      ChunkRaw chunk = new ChunkRaw(13, ChunkHelper.b_IHDR, true);
      PngHelperInternal.writeInt4tobytes(width, chunk.data, 0);
      PngHelperInternal.writeInt4tobytes(height, chunk.data, 4);
      chunk.data[8] = (byte) bitDepth;
      chunk.data[9] = (byte) colorType;
      // The compression, filter and interlace methods are all written as zero.
      chunk.data[10] = (byte) 0;
      chunk.data[11] = (byte) 0;
      chunk.data[12] = (byte) 0;
      chunk.writeChunk(writer.stream);

      // Copies chunks such as a palette or transparency that come before the first IDAT; IHDR,
      // fcTL and acTL are skipped because each frame file has its own header and holds one still
      // image.
      List<PngChunk> lst = writer.chunkseq.getChunks();
      for (int n = 0; n < lst.size(); n++) {
        PngChunk chunk1 = lst.get(n);

        if (chunk1.id.equals("IHDR") || chunk1.id.equals("fcTL") || chunk1.id.equals("acTL")) {
          continue;
        }
        if (chunk1.id.equals("IDAT")) {
          break;
        }

        chunk1.getRaw().writeChunk(writer.stream);
      }
    }

    /**
     * Writes an empty IEND chunk, then closes and clears the stream, so callers check that stream
     * is non-null first.
     */
    public final void finishFile() throws IOException {
      ChunkRaw chunk = new ChunkRaw(0, ChunkHelper.b_IEND, false);
      chunk.writeChunk(stream);

      stream.close();
      stream = null;
    }
  }

  /**
   * Returns null when the file has no acTL chunk; any Throwable is passed on as is, without being
   * declared or wrapped.
   */
  public static AnimatedImage loadPng(File sourceFile, int width, int height) {
    try {
      String absolutePath = sourceFile.getAbsolutePath();
      PngWriter writer = new PngWriter(sourceFile);
      // All frame files are written here, before the reader opens the file.
      writer.c();

      PngReader reader = new PngReader(sourceFile);
      reader.getChunkseq().setChunkFactory(new ApngChunkFactory());
      // Only the control chunks are read here; the frame data (fdAT) stays with the writer, so it
      // does not count against the reader's metadata limit.
      reader.addChunkToSkip("fdAT");
      // Reads the chunks to the end of the file without decoding any rows.
      reader.readSkippingAllRows();

      // An APNG has an acTL chunk; more than one is an error (getById1 throws
      // "unexpected multiple chunks id=acTL").
      if (reader.getChunksList().getById1(PngChunkACTL.ID) == null) {
        return null;
      }
      List<PngChunk> lst = reader.getChunksList().getChunks();

      // BitmapFactory decodes the PNG's default image, which is passed along with the requested
      // width and height.
      AnimatedPngImage animatedPngImage = new AnimatedPngImage(sourceFile, BitmapFactory.decodeFile(absolutePath), width, height);

      // The acTL chunk gives loopCount (number of plays) and frameIndex (number of frames); fcTL
      // chunks are added to frames in list order.
      for (int n = 0; n < lst.size(); n++) {
        PngChunk chunk = lst.get(n);
        if (chunk instanceof PngChunkACTL) {
          PngChunkACTL animationControlChunk = (PngChunkACTL) chunk;
          animatedPngImage.loopCount = animationControlChunk.getNumPlays();
          animatedPngImage.setFrameIndex(animationControlChunk.getNumFrames());
        } else if (chunk instanceof PngChunkFCTL) {
          ((List) animatedPngImage.getFrames()).add((PngChunkFCTL) chunk);
        }
      }

      return animatedPngImage;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Throws the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
