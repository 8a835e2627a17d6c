package app.particles;

/**
 * A view that plays touch particles: it takes an emitter configuration and starts an emission
 * from it.
 */
public interface EffectView {
    void startEmitting();

    void setParticleEmitterOption(EmitterConfig config);
}
