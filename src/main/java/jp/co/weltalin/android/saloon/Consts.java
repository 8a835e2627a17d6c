/*
 * Application-wide constants: the project name and log tag, numeric FROM_ codes 1 to 6 paired with
 * FR_ strings, an intent action name and the URL-encoding charset name.
 */
package jp.co.weltalin.android.saloon;

public class Consts {
	public static final String PROJECT_NAME = "Saloon";
	
	public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
	
	
	/**
	 * The FROM_ codes and FR_ strings do not match one to one: FROM_DRAWER_TOP has no FR_ string
	 * and FR_BUZZWORD has no FROM_ code.
	 */
	public static final int FROM_ACTION = 1;
	public static final int FROM_DRAWER = 2;
	public static final int FROM_WIDGET = 3;
	public static final int FROM_DRAWER_TOP = 4;
	public static final int FROM_BUZZMENU = 5;
    public static final int FROM_QUICKACCESS = 6;
	
	public static final String FR_ACTION = "saloon_action";
	public static final String FR_DRAWER = "saloon_drawer";
	public static final String FR_WIDGET = "saloon_widget";
	public static final String FR_BUZZMENU = "saloon_buzzmenu";
	public static final String FR_QUICKACCESS = "saloon_quickaccess";
	public static final String FR_BUZZWORD = "saloon_krank";
	
	//ACTION名
	public static final String BUZZWORD_ACTION_NAME = "jp.co.weltalin.android.saloon.UPDATE_BUZZWORD";
	
    //ログ用タグ
	public static final String TAG = "Saloon";
    
	//URLエンコード文字コード
	public static final String ENCODING_UTF8 = "UTF-8";
	
	
	private Consts(){
		//private constructor
	}
}
