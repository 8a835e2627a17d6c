/*
 * Root of a touch effect's Simple XML configuration: a list of particle options plus integer start
 * and end color tables. getParticleOption finds an option by exact key name, returning null when
 * the list was never set or nothing matches.
 */
package com.quabevik.aqua.launcher.app.toucheffect;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ParticleOptionXml {
	@ElementList
	private List<ParticleOption> particleOptions;
	
	@ElementList
	private List<Integer> startColorTables = new ArrayList<Integer>();
	
	@ElementList
	private List<Integer> endColorTables = new ArrayList<Integer>();
	
	public List<Integer> getEndColorTables() {
		return endColorTables;
	}

	/**
	 * A linear scan returns the first match, so if key names repeat the earlier entry wins.
	 */
	public ParticleOption getParticleOption(String name) {
		if (particleOptions == null)
			return null;
		
		for (ParticleOption particleOption : particleOptions) {
			if (particleOption.getName().equals(name)) {
				return particleOption;
			}
		}
		
		return null;
	}
	
	public List<ParticleOption> getParticleOptions() {
		return particleOptions;
	}

	public List<Integer> getStartColorTables() {
		return startColorTables;
	}

	public void setParticleOptions(List<ParticleOption> particleOptions) {
		this.particleOptions = particleOptions;
	}
}
