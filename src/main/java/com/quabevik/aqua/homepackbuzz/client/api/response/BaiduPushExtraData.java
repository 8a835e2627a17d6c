/*
 * Keeps push-registration metadata with a push id of its own, on top of the fields it inherits.
 * Both GCM id accessors are redirected to this id. The parent's gcmId field is therefore never
 * touched through this type.
 */
package com.quabevik.aqua.homepackbuzz.client.api.response;

import app.animation.AnimIconUtils;

/**
 * Baidu Push へ登録する際のメタデータを保持するクラス。
 */
public class BaiduPushExtraData extends GcmExtraData {

	private String baiduPushId = null;

	/**
	 * Returns what newConcat builds from channelId and a comma, with the decimal form of userId
	 * appended.
	 */
	public static String ChannelIdAndUserIdToId(String channelId, long userId) {
		return AnimIconUtils.newConcat(channelId, ",").append(String.valueOf(userId)).toString();
	}

	public BaiduPushExtraData() { }

	public synchronized String getBaiduPushId() {
		return baiduPushId;
	}

	/** GCM ID を BaiduPush ID に変更済みの為、このメソッドを使用しないで下さい。 */
	@Override
	@Deprecated
	public synchronized String getGcmId() {
		return getBaiduPushId();
	}

	public synchronized void setBaiduPushId(String baiduPushId) {
		this.baiduPushId = baiduPushId;
	}

	/** GCM ID を BaiduPush ID に変更済みの為、このメソッドを使用しないで下さい。 */
	@Override
	@Deprecated
	public synchronized void setGcmId(String gcmId) {
		setBaiduPushId(gcmId);
	}

	/**
	 * The super call copies the inherited fields, then the push id. This constructor takes no lock
	 * on origin, while newCopy runs it under this object's monitor.
	 */
	public BaiduPushExtraData(BaiduPushExtraData origin) {
		super(origin);
		baiduPushId = origin.baiduPushId;
	}

	@Override
	public synchronized BaiduPushExtraData newCopy() {
		return new BaiduPushExtraData(this);
	}
}
