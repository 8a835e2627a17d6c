/*
 * Common controls for the GL and Canvas touch effect renderers: position, start, stop and particle
 * option.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

public interface TouchEffectRenderer {

	void setEmitterPosition(int emitterX, int emitterY);
	void start();
	void stop();
	void setParticleEmitterOption(ParticleEmitterOption particleOption);
}
