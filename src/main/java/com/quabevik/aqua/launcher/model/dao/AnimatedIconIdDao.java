package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.launcher.app.TaskCallback;

import java.util.Collection;
import java.util.Set;

public interface AnimatedIconIdDao {
	public void addObserver(TaskCallback callback);
	
	public void deleteObserver(TaskCallback callback);
	
	/**
	 * Each icon URI is stored with its running state and owning fenrevio ID; getFenrevioId and
	 * getAnimatedUrisReleatedFenrevio read that link back.
	 */
	void add(String uri, boolean running, long fenrevioId);
	
	Collection<String> findAll();
	
	Set<String> getAnimatedUrisReleatedFenrevio(long fenrevioId);
	
	void delete(String uri);
	
	void deleteAll();
	
	int count();
	
	boolean hasIcon(String uri);
	
	boolean isAnimating(String uri);
	
	boolean needShareIcon(String uri);
	
	void clear();
	
	void notifyObservers();
	
	long getFenrevioId(String uri);
}
