package com.quabevik.aqua.launcher.model;

/**
 * Receives each item as it is loaded; the context carries progress and lets the listener cancel.
 */
public interface LoaderListener<T> {
	void onLoadItem(LoaderContext context, T item);
}
