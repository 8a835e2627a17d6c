/*
 * A Serializable record of a background's origin: a type (TYPE_ORIGINAL or TYPE_EDIT), a source
 * kind (the constants "image" or "myicon") and free-form extra info.
 */
package com.quabevik.aqua.launcher.model;


import app.text.TextBuilders;

import java.io.Serializable;

public class BackgroundSourceInfo implements Serializable {
	
	/**
	 * A fixed UID lets stored instances deserialize after class changes as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6990541992505040855L;
	public static final int TYPE_ORIGINAL = 0;
	public static final int TYPE_EDIT = 1;
	public static final String SOURCE_IMAGE = "image";
	public static final String SOURCE_MYICON = "myicon";
	
	private int type;
	private String source;
	private String extraInfo; 
	
	/**
	 * Starts as TYPE_ORIGINAL, with source and extraInfo left null.
	 */
	public BackgroundSourceInfo(){
		type = TYPE_ORIGINAL;
	}
	
	public BackgroundSourceInfo(int type, String source, String extraInfo){
		super();
		this.type = type;
		this.source = source;
		this.extraInfo = extraInfo;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	
	@Override
	public String toString() {
		// Each field is formatted as [name:value] with String.format, where a null value prints as
		// "null"; then " / " and the default Object string are appended.
		return TextBuilders.startBuilder(TextBuilders.startBuilder(TextBuilders.startBuilder(TextBuilders.startBuilder("")
        .append(String.format("[%s:%s]", "type", type)).toString())
        .append(String.format("[%s:%s]", "source", source)).toString())
        .append(String.format("[%s:%s]", "extraInfo", extraInfo)).toString())
        .append(" / ")
        .append(super.toString())
        .toString();
	}
}
