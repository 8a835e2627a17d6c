/*
 * Start values and rates for one particle, produced by an EmitterConfig and read but never changed
 * by ParticleView during updates.
 */
package app.particles;

public class ParticleParams {
    public float lifetime;
    public float startScale;
    public float endScale;
    public int startColor;
    public int endColor;
    public float wobble;
    public float angularVelocity;
    public float rotationSpeed;
    public float attraction;
    public float[] position = new float[3];
    public float[] velocity = new float[3];
    public float[] acceleration = new float[3];
    public boolean directional = false;
}
