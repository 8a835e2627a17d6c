/*
 * Moves one textured leaf plane under a constant pull toward negative x and y, with a swinging
 * rotation, and rebuilds its model matrix each frame. update() stores the matrix and area size,
 * derives the off-area bounds and the pull, and resets the leaf. start() returns early while the
 * leaf is hidden and resets it once it leaves the area. Otherwise it advances position and
 * rotation by the time since the previous frame. Tilt from the current model matrix changes the
 * mix of sideways and downward speed, and RotationState times the swing cycles.
 */
package app.wallpaper.sakura;

import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;

import java.nio.Buffer;

import app.effect.EffectRenderer;
import app.effect.FileUtils2;
import app.effect.GlTextures;
import app.effect.PlaneEffect;
import app.telvatra.TelvaTraHelper;

public class LeafParticle extends PlaneEffect {

    public float scale;
    public final float[] position = new float[3];

    public final float[] gravity = new float[3];

    public final float[] velocity = new float[3];

    public float rotation = 0;

    public RotationState rotationState = new RotationState();

    public long lastUpdateTime = 0;

    public final float[] drift = new float[2];

    public float leftBound;
    public float topBound;

    public float areaWidth;
    public float areaHeight;

    public float firstX;
    public float firstY;

    public LeafParticle(EffectRenderer.ProgramCache host, GlTextures.GlTexture texture, float scale, float x, float y) {
        super(host, texture);
        this.scale = scale;
        // Smaller leaves are more transparent: scale 0.3 gives alpha 0.125 and scale 1 gives 1.
        float alpha =  (scale - 0.2f)/ (1.0f - 0.2f);
        if (alpha > 1.00f) {
            alpha = 1.00f;
        }
        // Writes white RGBA for each of the four vertices, four floats apiece, then rewinds the
        // buffer so drawing reads from the start.
        for (int i=0; i<4; i++) {
            colorBuffer.put(i * 4, 1.f);
            colorBuffer.put(i * 4 + 1, 1.f);
            colorBuffer.put(i * 4 + 2, 1.f);
            colorBuffer.put(i * 4 + 3, alpha);
        }
        ((Buffer) colorBuffer).position(0);

        this.firstX = x;
        this.firstY = y;
    }

    @Override
    public void update(float[] projectionViewMatrix, float width, float height) {
        mvpMatrix = projectionViewMatrix;
        areaWidth = width;
        areaHeight = height;

        // A leaf is reset once it is more than one plane size past the left edge or below the
        // bottom of an area centred on zero.
        leftBound = -(width/2f) - getPlaneWidth();
        topBound = (height/2f + getPlaneHeight());

        // Before the helper call, the pull is a quarter of the width leftward and half the height
        // downward; for 1080 by 1920 that is -270 and -960.
        gravity[0] = -(width/2f)/2f;
        gravity[1] = -(height/2f);
        gravity[2] = 0;
        TelvaTraHelper.divideInPlace(gravity, 2.5f);

        reset();
    }

    @Override
    public void start() {
        if (!visible) {
            return;
        }
        float x = position[0];
        float y = position[1];
        float z = position[2];

        if (y < -topBound) {
            this.reset();
        } else if (x < leftBound) {
            this.reset();
        }

        long curTime = System.currentTimeMillis();
        // Right after a reset the leaf is only placed at its start point. Motion begins on the
        // next frame, so a long gap never produces a jump.
        if (lastUpdateTime == 0) {
            lastUpdateTime = curTime;

            x = firstX;
            y = firstY;
            z = 0;
        } else {
            float duration = (curTime - lastUpdateTime)/1000f;
            lastUpdateTime = curTime;

            // Velocity is rebuilt from gravity each frame rather than accumulated, so speed does
            // not build up over time.
            velocity[0] = gravity[0];
            velocity[1] = gravity[1];
            velocity[2] = gravity[2];
            TelvaTraHelper.scaleInPlace(velocity, duration);

            final float[] v3 = new float[] {0, -1, 0};
            final float[] v4 = new float[] {0, 0, 0};
            // Compares the leaf's current downward axis with straight down, and the angle over
            // PI/2 weights the speed. For example, a ratio of 0.5 makes the vertical step 0.65
            // times as large and the sideways and depth steps 1.35 times as large.
            TelvaTraHelper.multiplyMatrixVector(v4, this.modelMatrix, v3);
            final float angle = (float) (TelvaTraHelper.angleBetween(v3, v4) / (Math.PI/2));
            final float movingRatio = 0.7f;
            velocity[1] += velocity[1] * (angle * movingRatio) * -1f;
            velocity[0] += velocity[0] * (angle * movingRatio);
            velocity[2] += velocity[2] * (angle * movingRatio);

            float rotateAngle = rotation;
            float rotatePlus = 0;
            RotationState state = this.rotationState;
            state.elapsed += duration;
            // When a cycle ends, a new random one starts and this frame adds no rotation.
            if (state.elapsed > state.duration) {
                // re-init
                state.reset();
            } else if (state.elapsed >= state.startThreshold) {
                final float elapsed = state.elapsed - state.startThreshold;
                final float duration2 = state.duration - state.startThreshold;
                final float duration3 = duration2/2;

                float interpolatedRatio;
                // The swing rises over the first half of the active window and falls over the
                // second, so the interpolator output climbs to 1 and returns toward 0.
                if (elapsed < duration3) {
                     interpolatedRatio = state.interpolator.getInterpolation(elapsed/duration3);
                } else {
                     interpolatedRatio = state.interpolator.getInterpolation(1 - (elapsed - duration3) / duration3);
                }
                // Multiplying by the frame time makes angleMax a rate in degrees per second at the
                // peak, and the added amount accumulates in rotation.
                rotatePlus = state.angleMax * duration * interpolatedRatio;
            }
            rotateAngle += rotatePlus;


            this.rotation = rotateAngle;

            x += velocity[0];
            y += velocity[1];
            z += velocity[2];
        }

        position[0] = x;
        position[1] = y;
        position[2] = z;

        // Order matters: with these right-multiplied calls the vertices are scaled, then rotated
        // around the (0, 1, 1) axis, then moved to the position.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
        Matrix.rotateM(modelMatrix, 0, rotation, 0, 1, 1);
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1f);
    }

    /**
     * Puts the leaf back at its start point with a new random tilt of up to 15 degrees either way.
     * It also clears lastUpdateTime so the next start() only places it.
     */
    public final void reset() {
        float horizontalSpread = areaWidth * 0.012f;
        float height = areaHeight;

        position[0] = firstX;
        position[1] = firstY;
        position[2] = 0;

        drift[0] = FileUtils2.randomInRange(-horizontalSpread, horizontalSpread);
        drift[1] = FileUtils2.randomInRange(height * 0.007f, height * 0.0076f) * -1;
        rotation = FileUtils2.randomInRange(-15f, 15f);

        lastUpdateTime = 0;

        Matrix.setIdentityM(modelMatrix, 0);
    }

    // Rotation cycle: after startThreshold the leaf swings towards angleMax and back until duration ends
    public class RotationState {
        public float elapsed;
        public float duration;
        public float startThreshold;
        public float angleMax;
        public DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);

        public RotationState() {
            reset();
        }

        /**
         * Picks a new cycle of 1 to 5 seconds, an active start point inside it, and a peak rate
         * between -180 and 180.
         */
        public void reset() {
            elapsed = 0;
            duration = FileUtils2.randomInRange(1.0f, 5.0f);
            startThreshold = FileUtils2.randomInRange(0f, duration);
            angleMax = FileUtils2.randomInRange(-180f, 180f);
        }
    }
}
