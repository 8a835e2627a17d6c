/*
 * One application entry in the XML. Each field carries a Tag that names its element, all from
 * document version 1. Every value, the system flag included, is kept as a String, so callers
 * compare text rather than read a boolean.
 */
package com.quabevik.aqua.homepackxml;

/**
 * An application of XApplications. system holds "true" or "false".
 */
@Tag(value = "application", version = 1)
public class XApplication extends XItem {
	@Tag(value = "package-name", version = 1)
	private String packageName;

	@Tag(value = "label", version = 1)
	private String label;

	@Tag(value = "icon", version = 1)
	private String icon;

	/**
	 * The app's own version as text. It is separate from the Tag's version number, which is the
	 * document version.
	 */
	@Tag(value = "version", version = 1)
	private String version;

	@Tag(value = "system", version = 1)
	private String system;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}
}
