package app.animation;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import ar.com.hjg.pngj.ChunkReader;
import ar.com.hjg.pngj.PngjException;
import ar.com.hjg.pngj.chunks.PngChunk;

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
import java.util.ArrayList;
import java.util.List;

import pngchunk.ChunkIds;
import pngchunk.RawChunk;

/**
 * Loads an AnimatedImage from a file.
 */
public class AnimatedImageLoader {
  /**
   * The wrapper is returned even when the file is missing, because the FileNotFoundException is
   * swallowed; the return value does not show the failure.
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
   * Picks GIF or PNG from the first four chars. Returns null for an empty path, a missing file,
   * any other header, or any Exception, including ones thrown by loadGif or loadPng.
   */
  public static AnimatedImage loadAnimated(String imagePath) {
    if (!TextUtils.isEmpty(imagePath)) {
      File imageFile = new File(imagePath);
      if (imageFile.exists()) {
        FileReader reader = null;
        try {
          reader = new FileReader(imageFile);
          CharBuffer buffer = CharBuffer.allocate(4);
          reader.read(buffer);

          // FileReader decodes with the platform charset, UTF-8 on Android, so the first PNG
          // signature byte reads as U+FFFD; the check below compares against that char.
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
   * Splits an animated PNG into one PNG file per frame.
   */
  public static class PngWriter extends ar.com.hjg.pngj.l {
    public File sourceFile;
    public File outputFile;
    public ar.com.hjg.pngj.j_2 imageInfo;
    public FileOutputStream stream = null;
    /**
     * Starts at -1 so the first fcTL raises it to 0 and the first frame file gets index 0.
     */
    public int frameCount = -1;

    public PngWriter(File sourceFile) throws FileNotFoundException {
      super(sourceFile);
      this.sourceFile = sourceFile;
    }

    @Override
    public ar.com.hjg.pngj.e_2 b() {
      return new ar.com.hjg.pngj.e_2(false) {
        @Override
        public boolean f(int len, String id) {
          return false;
        }

        @Override
        public boolean a(String id) {
          return false;
        }

        @Override
        public void b(final ChunkReader cr) {
          super.b(cr);
          try {
            String id = cr.b.id;
            List<PngChunk> lst = n.a;
            PngChunk chunk = lst.get(lst.size() - 1);
            // Each fcTL closes the open frame file, if any, and opens the next one with its own
            // header.
            if (id.equals("fcTL")) {
              ++frameCount;
              imageInfo = ((ar.com.hjg.pngj.chunks.d_2) chunk).c();
              writeHeader(PngWriter.this);
            }
            if (id.equals("fdAT") || id.equals("IDAT")) {
              // IDAT data is written only after an fcTL has opened a file; an IDAT seen before any
              // fcTL is dropped.
              if (id.equals("IDAT")) {
                if (null != stream) {
                  cr.b.writeTo(stream);
                }
              } else {
                if (null != stream) {
                  // Frame data without its sequence number, written as image data
                  RawChunk chunk1 = new RawChunk(cr.b.length - 4, ChunkIds.IDAT, true);
                  System.arraycopy(cr.b.data, 4, chunk1.data, 0, chunk1.data.length);
                  chunk1.writeTo(stream);
                }
              }
              // The payload is released once copied; nothing later in this method reads it.
              cr.b.data = null;
            }

            if (id.equals("IEND") && null != stream) {
              finishFile();
            }
          } catch (Exception e) {
            // Any failure, including an IOException from writing a frame file, is rethrown wrapped
            // in PngjException.
            throw new PngjException(e);
          }
        }
      };
    }

    /**
     * Writes the signature, an IHDR, then every chunk before the first IDAT except IHDR, fcTL and
     * acTL, which would describe the whole animation.
     */
    public static void writeHeader(PngWriter writer) throws IOException {
      if (null != writer.stream) {
        writer.finishFile();
      }
      writer.outputFile = LauncherUtils.frameFile(writer.sourceFile, writer.frameCount);
      writer.stream = new FileOutputStream(writer.outputFile);

      // PNG file signature
      writer.stream.write(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10});

      ar.com.hjg.pngj.j_2 info = writer.imageInfo;
      int width;
      int height;
      int bitDepth;
      int colorType;
      // Worked example: e set, g clear, f clear gives 4 + 0 + 2 = 6.
      if (info != null) {
        width = info.a_5;
        height = info.b;
        bitDepth = info.c;
        if (info.e) {
          colorType = 4;
        } else {
          colorType = 0;
        }
        if (info.g) {
          colorType++;
        }
        if (!info.f) {
          colorType += 2;
        }
      } else {
        width = 0;
        height = 0;
        bitDepth = 0;
        colorType = 0;
      }

      // IHDR data is 13 bytes; per the PNG layout, bytes 10 to 12 are compression, filter and
      // interlace, all written as 0.
      RawChunk chunk = new RawChunk(13, ChunkIds.IHDR, true);
      ar.com.hjg.pngj.k_2.e(width, chunk.data, 0);
      ar.com.hjg.pngj.k_2.e(height, chunk.data, 4);
      chunk.data[8] = (byte) bitDepth;
      chunk.data[9] = (byte) colorType;
      chunk.data[10] = (byte) 0;
      chunk.data[11] = (byte) 0;
      chunk.data[12] = (byte) 0;
      chunk.writeTo(writer.stream);

      List<PngChunk> lst = writer.d(false).a;
      for (int n = 0; n < lst.size(); n++) {
        PngChunk chunk1 = lst.get(n);

        if (chunk1.a.equals("IHDR") || chunk1.a.equals("fcTL") || chunk1.a.equals("acTL")) {
          continue;
        }
        if (chunk1.a.equals("IDAT")) {
          break;
        }

        chunk1.c.writeTo(writer.stream);
      }
    }

    /**
     * Needs an open stream. Afterwards stream is null, so writeHeader and the IEND branch do not
     * close the same file twice.
     */
    public final void finishFile() throws IOException {
      RawChunk chunk = new RawChunk(0, ChunkIds.IEND, false);
      chunk.writeTo(stream);

      stream.close();
      stream = null;
    }
  }

  /**
   * Returns null when reader.e ends up false; any Throwable is passed on as is, without being
   * declared or wrapped.
   */
  public static AnimatedImage loadPng(File sourceFile, int width, int height) {
    try {
      String absolutePath = sourceFile.getAbsolutePath();
      PngWriter writer = new PngWriter(sourceFile);
      writer.c();

      ar.com.hjg.pngj.m_2 reader = new ar.com.hjg.pngj.m_2(sourceFile);
      reader.c();

      // When e is still unset, it is filled in from whether any acTL chunk exists.
      if (reader.e == null) {
        List<PngChunk> lst = reader.d(true).a;

        List<PngChunk> acTLChunks = new ArrayList<>();
        for (int n = 0; n < lst.size(); n++) {
          if (lst.get(n).a.equals("acTL")) {
            acTLChunks.add(lst.get(n));
          }
        }
        PngChunk chunk = null;
        if (!acTLChunks.isEmpty()) {
          // More than one acTL is an error unless a() holds for the first one; otherwise the last
          // one is used.
          if (acTLChunks.size() > 1 && !acTLChunks.get(0).a()) {
            throw new PngjException("unexpected multiple chunks id=acTL");
          }
          chunk = acTLChunks.get(acTLChunks.size() - 1);
        }
        reader.e = chunk != null;
      }

      if (!reader.e) {
        return null;
      }
      List<PngChunk> lst = reader.d(true).a;

      AnimatedPngImage animatedPngImage = new AnimatedPngImage(sourceFile, BitmapFactory.decodeFile(absolutePath), width, height);

      // Each a_2 chunk overwrites loopCount and frameIndex, so the last one wins; d_2 chunks are
      // added to frames in list order.
      for (int n = 0; n < lst.size(); n++) {
        PngChunk chunk = lst.get(n);
        if (chunk instanceof ar.com.hjg.pngj.chunks.a_2) {
          ar.com.hjg.pngj.chunks.a_2 frameControlChunk = (ar.com.hjg.pngj.chunks.a_2) chunk;
          animatedPngImage.loopCount = frameControlChunk.d;
          animatedPngImage.frameIndex = frameControlChunk.e;
        } else if (chunk instanceof ar.com.hjg.pngj.chunks.d_2) {
          ((List) animatedPngImage.frames).add((ar.com.hjg.pngj.chunks.d_2) chunk);
        }
      }

      return animatedPngImage;
    } catch (Throwable t) {
      // rethrow never returns; the throw only satisfies the compiler's need for a return or a
      // throw here.
      throw rethrow(t);
    }
  }

  /**
   * Throws the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so checked exceptions pass through without a throws clause.
    throw (T) thrown;
  }
}
