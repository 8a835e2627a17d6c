/*
 * Keeps a map from user ID to an internal account key in insertion order, so the first entry is
 * the oldest account. The map can be filled from a JSON object string and written back out as one,
 * and toString gives "" for an empty map so the string-taking constructor accepts it again.
 */
package jp.co.weltalin.cybevio.data.storage;

import android.text.TextUtils;

import app.data.LevelLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アカウント情報管理クラス
 */
public class AccountKeyMap extends LinkedHashMap<String, String>{

    public AccountKeyMap(){
        super();
    }

    // JSONStringからコンストラクタを構築する場合
    public AccountKeyMap(String accountListJSONString){
        super();
        // A null or empty string leaves the map empty instead of failing JSON parsing.
        if (TextUtils.isEmpty(accountListJSONString)) return;
        setAccountMap(accountListJSONString);
    }

    /**
     * 指定されたYIDをライブラリ内部で使用されているKeyに変換して返す
     * @param YID YID
     * @return 指定されたYIDに対応するキー
     */
    public String getAccountKey(String YID){
        return get(YID);
    }

    /**
     * 一番古いアカウント情報を取得
     * @return 一番古いエントリのキー
     */
    public String getEldestEntryKey(){
        Set<String> accountList = keySet();

        // LinkedHashMap iterates in insertion order, and a put on an existing key keeps its old
        // position. The loop skips the one null key such a map allows, and returns null when every
        // key is null or the map is empty.
        for(String account : accountList){
            if(account != null){
                return account;
            }
        }

        return null;
    }



    /**
     * ログイン済みのYIDをListで取得する
     * @return ログイン済みのYID
     *             未登録の場合は null
     */
    public List<String> getLoginYIDList(){

        // An empty map gives null, not an empty list, so callers must check for null.
        if(size() == 0){
            return null;
        }

        List<String> loginYIDList = new ArrayList<String>();
        Set<String> accountSet = keySet();
        for (String account : accountSet) {
            loginYIDList.add(account);
        }

        return loginYIDList;
    }

    /**
     * アカウントの情報を設定する
     * @param accountListJSONString
     */
    public void setAccountMap(String accountListJSONString){

        // Clearing first makes this a full replacement, not a merge.
        clear();

        // JSONで返ってくるアカウント情報を展開する。
        try{
            JSONObject accountInfoList = new JSONObject(accountListJSONString);
            Iterator<String> accountJSON = accountInfoList.keys();
            while (accountJSON.hasNext()) {
                String accountKey = accountJSON.next();
                String userId = accountInfoList.getString(accountKey);
                // Entries go in as keys() yields them, and that order becomes the age order used
                // by getEldestEntryKey.
                put(accountKey, userId);
            }
        }catch (JSONException e) {
            // A malformed string fails in the JSONObject constructor and leaves the map empty; a
            // failure partway keeps the entries put before it.
            LevelLogger.logError("AccountKeyMap","accountListJsonString is incorrect." );
            return;
        }
    }

    /**
     * YIDとAccountKeyが紐付いた情報を追加する
     * @param yid
     * @param accountKey
     */
    public void setYidAccountKey(String yid, String accountKey){
        // Adding a new ID puts it last, but an existing ID keeps its place and only its value
        // changes.
        put(yid, accountKey);
    }

    @Override
    public String toString(){
        // The empty case gives "" rather than "{}", which the string constructor treats as nothing
        // to load.
        if(size() == 0){
            return "";
        }
        return new JSONObject(this).toString();
    }

}
