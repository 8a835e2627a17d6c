package app.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * The textures an EffectRenderer's ProgramCache uploads for its effects: each bitmap becomes a GL
 * texture whose id and size PlaneEffect draws with.
 */
public class GlTextures {

    /** A texture uploaded to the current GL context, with the size of the bitmap it came from. */
    public static class GlTexture {
        public final int textureId;
        public final int width;
        public final int height;

        public GlTexture(int textureId, int width, int height) {
            this.textureId = textureId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Uploads the bitmap as a linear-filtered, edge-clamped 2D texture. Must run on the GL thread.
     */
    public GlTexture createTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new GlTexture(ids[0], bitmap.getWidth(), bitmap.getHeight());
    }
}
