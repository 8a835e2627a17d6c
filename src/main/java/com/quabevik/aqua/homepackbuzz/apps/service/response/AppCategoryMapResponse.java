/*
 * An insertion-ordered map from strings to strings, with no members of its own.
 */
package com.quabevik.aqua.homepackbuzz.apps.service.response;

import java.util.LinkedHashMap;

public class AppCategoryMapResponse extends LinkedHashMap<String, String>{

	private static final long serialVersionUID = 1L;

}
