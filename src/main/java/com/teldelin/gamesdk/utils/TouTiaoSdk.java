/*
 * Keeps one lazily created instance that forwards account and purchase events to the TeaAgent and
 * EventUtils analytics library. payOrderSuccessTrack must run before paySuccess, because
 * paySuccess reads the total_fee, subject and game_sn entries of the order map stored there.
 * Activity resume and pause are passed through, and login is only logged.
 */
package com.teldelin.gamesdk.utils;

import android.content.Context;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.HashMap;

public class TouTiaoSdk {
	private static TouTiaoSdk instance;
	private HashMap<String, String> orderIdMap;

	public static TouTiaoSdk getTouTiaoSdk(){
		// The second null check inside the lock stops two threads that both passed the first check
		// from each creating an instance.
		if(instance==null){
			synchronized (TouTiaoSdk.class){
				if(instance==null){
					instance = new TouTiaoSdk();
				}
			}
		}
			return instance;
	}
	/**
	 * 登录事件，当前不上报
	 */
	public void loginSuccess(String accountId) {
		Log.e("string","loginSuccess=取消上报");
	}
	/**
	 * 注册事件，需在账号注册成功后调用
	 * @param accountId 账号
	 */
	public void registerSuccess(String accountId) {
		// Registration is reported with the fixed method "mobile" and success true; the accountId
		// only goes to the log.
		EventUtils.setRegister("mobile", true);
		Log.e("string", "accountId注册="+accountId);

	}

	/**
	 * 在activity onResume上调用
	 */
	public void resume(Context context) {
		Log.e("string","resume:play_sision ");
		TeaAgent.onResume(context);
	}
	/**
	 * 在activity onPause上调用
	 */
	public void pause(Context context) {
		Log.e("string","pause:play_sision ");
		TeaAgent.onPause(context);
	}
	/**
	 * 保存订单信息，供支付成功时上报
	 * @param orderId 订单信息
	 */
	public void payOrderSuccessTrack(HashMap<String, String> orderId) {
		setOrderId(orderId);
	}
	/**
	 * 付费事件上报
	 */
	public void paySuccess(String payment) {
		float currencyAmount=0;
		try {
			// total_fee is read as cents, so "1250" becomes 12.5; a missing or non-numeric value
			// leaves the amount at 0.
			currencyAmount= Float.parseFloat(orderIdMap.get("total_fee"))/100f;
		} catch (Exception e) {
		}
		// The int cast drops the fraction, so 12.5 is reported as 12.
		EventUtils.setPurchase("", orderIdMap.get("subject"),orderIdMap.get("game_sn") , 1, payment, "CNY", true, (int)currencyAmount);
		Log.e("string", "ttpayhashMap="+orderIdMap+"-----支付方式：" + payment);
	}

	public void setOrderId(HashMap<String, String> orderIdMap){
		this.orderIdMap=orderIdMap;
	}
	public HashMap<String, String> getOrderId(){
		return orderIdMap;
	}
}
