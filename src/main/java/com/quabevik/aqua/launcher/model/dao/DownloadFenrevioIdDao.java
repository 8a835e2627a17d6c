package com.quabevik.aqua.launcher.model.dao;

import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioDownloadData;
import com.quabevik.aqua.launcher.model.FenrevioData;

import java.util.List;

/**
 * 홈팩 다운로드정보 Dao 이다.
 */
public interface DownloadFenrevioIdDao {

	/**
	 * Fenrevio IDs are boxed Long in delete and add but primitive long in updateLastCheckTime;
	 * findAllDlFenrevioData takes maxResult to cap its list.
	 */
	public int count();
	
	/**
	 * 홈팩 다운로드정보 삭제
	 * 
	 * @param fenrevioId 
	 */
	public void delete(Long fenrevioId);

	/**
	 * 홈팩 다운로드정보 추가
	 * 
	 * @param fenrevioId 
	 */
	public void add(Long fenrevioId, boolean firstAppear);

	public void updateSendIds();


	/**
	 * 최대 개수를 넘는 레코드를 삭제한다.
	 */
	public void deleteOverRecords();
	
	/**
	 * 다운로드한 홈팩 ID 전체 목록을 반환한다.
	 */
	public List<Long> findAll();
	
	/**
	 * 홈팩 (샘플) 데이터를 리스트로 조회한다.
	 */
	public List<FenrevioDownloadData> findCanSendFenrevioData();
	
	/**
	 * 홈팩 (샘플)의 전체 데이터를 리스트로 조회한다.
	 * @param maxResult
	 */
	public List<FenrevioDownloadData> findAllDlFenrevioData(int maxResult);

	/**
	 * 홈팩 (샘플) 데이터 중에 최신 다운로드 Data 반환한다.
	 */
	public FenrevioData findLatestFenrevioData();

	/**
	 * 홈팩 (샘플) 데이터 중에 최신 다운로드 ID를 반환한다.
	 */
	public long findLatestFenrevioId();

	/**
     * 테이블상의 모든 데이터를 지운다.
     */
    public void clear();

	/**
	 * 마지막 체크 날짜를 업데이트한다.
	 * @param fenrevioId
	 * @param updateTime
	 */
    public void updateLastCheckTime(long fenrevioId, long updateTime);
	
}
