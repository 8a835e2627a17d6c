/*
 * Describes a search type by image URL, logo URL and type name, read from JSON with unknown fields
 * ignored. createFromJson builds a new ObjectMapper on each call and parses the stream into one
 * instance, passing any IOException up to the caller.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchType {

	public String imgUrl;
	public String logoUrl;
	public String type;

	
	public String getImgUrl() {
		return imgUrl;
	}


	public String getLogoUrl() {
		return logoUrl;
	}


	public String getType() {
		return type;
	}


	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}


	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}


	public void setType(String type) {
		this.type = type;
	}


	public static SearchType createFromJson(InputStream inputStream) throws IOException {
		return new ObjectMapper().readValue(inputStream, SearchType.class);
	}
}
