package app.wallpaper.sakura;

import android.opengl.Matrix;
import android.view.animation.DecelerateInterpolator;

import app.effect.EffectRenderer;
import app.effect.FileUtils2;
import app.effect.GlTextures;
import app.effect.PlaneEffect;
import app.telvatra.TelvaTraHelper;

/**
 * A blossom that picks one of its textures, falls from (firstX, firstY) with a lighter tilt
 * resistance (0.3) than a leaf and spins flat about z. Once it is past the bottom or left bound it
 * turns invisible for good, and BlossomEmitter removes it.
 */
public class BlossomParticle extends PlaneEffect {

    public final float[] position = new float[3];
    public final float[] gravity = new float[3];
    public final float[] velocity = new float[3];

    public float rotation = 0;
    public float scale = 1f;
    public RotationState rotationState = new RotationState();
    public long lastUpdateTime = 0;

    public float leftBound;
    public float topBound;

    public float firstX;
    public float firstY;

    public GlTextures.GlTexture[] textures;

    public BlossomParticle(EffectRenderer.ProgramCache host, GlTextures.GlTexture[] textures, float x, float y) {
        // No texture yet; update() picks one from textures.
        super(host, null);
        this.textures = textures;
        this.firstX = x;
        this.firstY = y;
    }

    @Override
    public void update(float[] projectionViewMatrix, float width, float height) {
        mvpMatrix = projectionViewMatrix;

        gravity[0] = -(width/2f)/2f;
        gravity[1] = -(height/2f);
        gravity[2] = 0;
        TelvaTraHelper.divideInPlace(gravity, 2.5f);

        rotation = FileUtils2.randomInRange(-15f, 15f);
        lastUpdateTime = 0;
        Matrix.setIdentityM(modelMatrix, 0);

        // A slot left null by a failed decode can be picked here.
        int index = (int) (Math.random() * textures.length);
        setTexture(textures[index]);
        // The third texture gets a random scale and an eased, time-limited swing; the others draw
        // at full size and spin at a constant random rate.
        if (index == 2) {
            scale = FileUtils2.randomInRange(0.3f, 1.0f);
            rotationState.eased = true;
        } else {
            scale = 1f;
            rotationState.eased = false;
        }

        // Set after setTexture: the blossom leaves the screen fully before it is hidden.
        leftBound = -(width/2f) - getPlaneWidth();
        topBound = (height/2f + getPlaneHeight());
    }

    @Override
    public void start() {
        if (!visible) {
            return;
        }
        float x = position[0];
        float y = position[1];
        float z = position[2];

        if (y < -topBound || x < leftBound) {
            visible = false;
            return;
        }

        long curTime = System.currentTimeMillis();
        if (lastUpdateTime == 0) {
            lastUpdateTime = curTime;
            x = firstX;
            y = firstY;
            z = 0;
        } else {
            float duration = (curTime - lastUpdateTime)/1000f;
            lastUpdateTime = curTime;

            velocity[0] = gravity[0];
            velocity[1] = gravity[1];
            velocity[2] = gravity[2];
            TelvaTraHelper.scaleInPlace(velocity, duration);

            final float[] v3 = new float[] {0, -1, 0};
            final float[] v4 = new float[] {0, 0, 0};
            TelvaTraHelper.multiplyMatrixVector(v4, this.modelMatrix, v3);
            final float angle = (float) (TelvaTraHelper.angleBetween(v3, v4) / (Math.PI/2));
            final float movingRatio = 0.3f;
            velocity[1] += velocity[1] * (angle * movingRatio) * -1f;
            velocity[0] += velocity[0] * (angle * movingRatio);
            velocity[2] += velocity[2] * (angle * movingRatio);

            rotation += rotationState.step(duration);

            x += velocity[0];
            y += velocity[1];
            z += velocity[2];
        }

        position[0] = x;
        position[1] = y;
        position[2] = z;

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
        Matrix.rotateM(modelMatrix, 0, rotation, 0, 0, 1);
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1f);
    }

    // Spin: constant when not eased; else after startThreshold a swing towards angleMax and back
    public class RotationState {
        public float elapsed;
        public float duration;
        public float startThreshold;
        public float angleMax;
        public boolean eased = true;
        public DecelerateInterpolator interpolator = new DecelerateInterpolator(2.0f);

        public RotationState() {
            reset();
        }

        public void reset() {
            elapsed = 0;
            duration = FileUtils2.randomInRange(1.0f, 5.0f);
            startThreshold = FileUtils2.randomInRange(0f, duration);
            angleMax = FileUtils2.randomInRange(-180f, 180f);
        }

        /** Degrees to turn over the given seconds. */
        public float step(float seconds) {
            elapsed += seconds;
            if (!eased) {
                return angleMax * seconds;
            } else if (elapsed > duration) {
                reset();
                return 0;
            } else if (elapsed < startThreshold) {
                return 0;
            }
            final float running = elapsed - startThreshold;
            final float half = (duration - startThreshold)/2;
            float ratio;
            if (running < half) {
                ratio = interpolator.getInterpolation(running/half);
            } else {
                ratio = interpolator.getInterpolation(1 - (running - half)/half);
            }
            return angleMax * seconds * ratio;
        }
    }
}
