/*
 * An insertion-ordered map from string keys to lists of strings, carrying Jackson's setting to
 * ignore unknown properties.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Json 응답 파싱용 DTO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppPreferenceAutoSelectResponse extends LinkedHashMap<String, List<String>>{

	private static final long serialVersionUID = 1L;

}
