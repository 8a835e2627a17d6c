package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.launcher.app.TaskCallback;

/**
 * Keeps fenrevio IDs that have animated icons; deleteOverRecords caps the row count, and
 * notifyObservers reaches callbacks registered with addObserver.
 */
public interface AnimatedFenrevioIdDao {
	/**
	 * 애니메이션 아이콘 홈팩 ID를 추가한다.
	 * @param fenrevioId
	 */
	void add(long fenrevioId);
	
	/**
	 * 애니메이션 아이콘을 가진 홈팩이 존재하는지 확인한다.
	 * @param fenrevioId
	 */
	boolean hasAnimatedFenrevio(long fenrevioId);
	
	/**
	 * 레코드를 모두 삭제한다.
	 */
	void deleteAll();
	
	/**
	 * 최대 개수를 넘는 레코드를 삭제한다.
	 */
	void deleteOverRecords();
	
	/**
	 * 현재 레코드 개수를 반환한다. 
	 */
	int count();
	
	/**
	 * 테이블 변경 통지를 취득할 수 있도록 옵저버를 등록한다.
	 * @param callback
	 */
	void addObserver(TaskCallback callback);
	
	/**
	 * 테이블 변경 통지를 취득할 수 있도록 옵저버를 해제한다.
	 * @param callback
	 */
	void deleteObserver(TaskCallback callback);
	
	/**
	 * 등록된 옵저버에게 변경 통지한다.
	 */
	void notifyObservers();
}
