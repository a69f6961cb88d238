/*
 * Holds the single process-wide SDK state and the entry points a game calls. initSDK must run
 * first: login refuses to start before it, and getChannel, destory and the pay receiver rely on
 * the context and receiver it stores. initSDK reads the game id and name, registers a receiver
 * that forwards the "com.pay" broadcast to the stored pay callback, resolves the channel,
 * configures API URLs, and sends device statistics. It then loads loading images and settings.
 * Login, payment and real-name verification each open their own activity, keeping the caller's
 * listener in a field that other classes read back through the getters.
 */
package com.teldelin.gamesdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.teldelin.gamesdk.activity.AuthActivity;
import com.teldelin.gamesdk.activity.PayActivity;
import com.teldelin.gamesdk.activity.RealNameActivity;
import com.teldelin.gamesdk.channel.ChannelLoader;
import com.teldelin.gamesdk.entity.channel.ChannelInfo;
import com.teldelin.gamesdk.entity.http.Statistic;
import com.teldelin.gamesdk.open.OnPayCallback;
import com.teldelin.gamesdk.open.UGameListener;
import com.teldelin.gamesdk.open.UGameOrientation;
import com.teldelin.gamesdk.open.UGameState;
import com.teldelin.gamesdk.utils.ShowMessageUtils;
import com.teldelin.gamesdk.utils.TouTiaoSdk;
import com.teldelin.gamesdk.utils.TrackSDK;
import com.teldelin.gamesdk.view.FloatView;
import com.teldelin.gamesdk.view.ExitDialog;

import java.util.HashMap;

public class Game602SDK {

	private static volatile Game602SDK instance;

	/**
	 * Double-checked locking; the volatile field makes the fully constructed instance visible to
	 * threads that skip the synchronized block.
	 */
	public static final Game602SDK getInstance() {
		if (instance == null) {
			synchronized (Game602SDK.class) {
				if (instance == null) {
					instance = new Game602SDK();
				}
			}
		}
		return instance;
	}

	private UGameListener<String> loginListener = null;
	private String sessionToken;// 登录后的sessionToken
	/**
	 * Starts as "" rather than null; every login check uses TextUtils.isEmpty, so the user counts
	 * as logged out until setUserID stores a non-empty id.
	 */
	private String userId = "";// 登录的用户id
	private UGameOrientation orientation = UGameOrientation.AUTO;
	private OnPayCallback payCallback;
	private PayResultReceiver payReceiver;
	private UGameListener<String> realNameListener = null;// 实名认证的监听
	private boolean realName; // 是否实名认证的结果
	private Context context;
	private String channel; // 渠道信息
	private String gameId; // 游戏id
	private String gameName; // 游戏名字
	private boolean sdkInitialized = false;
	private UGameListener<String> switchLoginListener; // 切换账号的监听

	public FloatView floatView = null;

	/**
	 * Package-private, so only classes in this package can set the session token and user id.
	 */
	void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	void setUserID(String userID) {
		this.userId = userID;
	}

	public void callRealNameVertify(Context context) {
		// Shows a message when no user id is set; when verification is already recorded, nothing
		// opens.
		if (TextUtils.isEmpty(getInstance().getUserID())) {// 需要登陆了呀
			ShowMessageUtils.show(context, "请先登录！");
		} else {
			if (!checkRealName(context)) {
				context.startActivity(new Intent(context,
						RealNameActivity.class));
			}
		}

	}

	public void callRealNameVertify(Context context,
			UGameListener<String> listener) {
		if (TextUtils.isEmpty(getInstance().getUserID())) {// 需要登陆了呀
			ShowMessageUtils.show(context, "请先登录！");
			listener.callback(UGameState.FAIL, "请先登录", "没有登陆");
		} else {// 有登陆了
			// The listener is answered at once on both short paths; only when verification is
			// needed is it stored for RealNameActivity to read through getRealNameListener.
			if (checkRealName(context)) {// 这里是已经认证过
				listener.callback(UGameState.SUCCESS, "已经实名认证过", "没有登陆");
			} else {
				realNameListener = listener;
				getInstance().setRealNameListener(listener);
				context.startActivity(new Intent(context,
						RealNameActivity.class));

			}
		}
	}

	public void callRealNameVertify(Context context, boolean isPay) {
		if (TextUtils.isEmpty(getInstance().getUserID())) {// 需要登陆了呀
			ShowMessageUtils.show(context, "请先登录！");
		} else {
			if (!checkRealName(context)) {// 是否有认证过
				Intent intent = new Intent(context, RealNameActivity.class);
				if (isPay) {// 是否是支付
					// The "pay" extra tells RealNameActivity that verification was started from
					// the payment flow.
					intent.putExtra("pay", "pay");
				}
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Returns the realName field as it stands at the time of the call, which setRealName updates;
	 * the handler given to AccountManager adds no handling of its own.
	 */
	public boolean checkRealName(final Context context) {
		AccountManager.checkRealName(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		});
		return getInstance().realName;
	}

	/**
	 * Reuses an existing FloatView, so the activity argument is used only on the first call.
	 */
	public FloatView createFloat(Activity activity) {
		if (getFloatView() == null) {
			floatView = new FloatView(activity);
		}
		return floatView;
	}

	public void destory() {
		context.unregisterReceiver(payReceiver);
	}

	/**
	 * Any broadcast matching the "com.pay" filter reports code 1 to the current pay callback,
	 * whatever the intent carries.
	 */
	class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (payCallback != null) {
				payCallback.callback(1);
			}
		}
	}

	public void exitGame(Context activity, final UGameListener<String> listener) {
		ExitDialog dialog = new ExitDialog(activity, listener);
		dialog.show();
	}

	public String getChannel() {
		// Filled lazily from the channel info, using the context stored by initSDK.
		if (TextUtils.isEmpty(channel)) {
			channel = getChannelInfo(context).getChannelCode();
		}
		return channel;
	}

	public ChannelInfo getChannelInfo(Context context) {
		// Combines the channel read from the APK with the package name to look up the channel
		// info.
		return new ChannelLoader(context).loadChannelInfo(GameSdkUtils.readChannelFromApk(context),
				GameSdkUtils.getAppPackageName(context));
	}


	public FloatView getFloatView() {
		return floatView;
	}

	public String getGameID() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public UGameListener<String> getLoginListener() {
		return loginListener;
	}

	public UGameOrientation getOrientation() {
		return orientation;
	}

	public UGameListener<String> getRealNameListener() {
		return realNameListener;
	}

	public String getSDKVersion() {
		// Fixed version string, also sent as the version in the startup statistics.
		return "2.4.6";
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getUserID() {
		return userId;
	}
	public UGameListener<String> getuGameSwtichLoginListener() {
		return switchLoginListener;
	}

	public void initSDK(Context context, String channel,
			UGameOrientation orientation, UGameListener<String> listener) {
		this.context = context;
		gameId = GameSdkUtils.getGameId(context);
		gameName = GameSdkUtils.getCachedAppLabel(context);
		// Fails before the receiver is registered and before sdkInitialized is set, so login keeps
		// returning FAIL afterwards.
		if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameName)) {
			if (listener != null) {
				listener.callback(UGameState.FAIL, "游戏ID 或 名称获取失败", "");
			}
			return;
		}
		if (payReceiver == null) {
			payReceiver = new PayResultReceiver();
		}
		// Only senders holding the permission returned by getPayPermission can deliver the
		// "com.pay" broadcast to this receiver.
		this.context.registerReceiver(payReceiver, new IntentFilter(
				"com.pay"), GameSdkUtils.getPayPermission(context), null);
		// Channel priority is the channel code from GameSdkUtils, then the caller's argument, then
		// the fixed default.
		String channelCode = GameSdkUtils.getChannelCode(context);
		if (!TextUtils.isEmpty(channelCode)) {
			this.channel = channelCode;
		} else {
			if (!TextUtils.isEmpty(channel)) {
				this.channel = channel;
			} else {
				this.channel = "game602";
			}
		}

		this.orientation = orientation;
		// Sets the base URL and turns off test mode before initUrls, because the URLs it builds
		// depend on baseUrl.
		ApiUrls.baseUrl = "http://sdk.example/";// 设置正式环境
		GameSdkUtils.testMode = false;
		ApiUrls.initUrls();
		GameSdkUtils.imageCachePath = context.getFilesDir().getAbsolutePath();
		sdkInitialized = true;
		ShowMessageUtils.showInLogCat("channel--->"+this.channel);
		// Success is reported before statistics are uploaded and before images and settings load.
		if (listener != null) {
			listener.callback(UGameState.SUCCESS, "初始化成功", "");
		}
		// 进行统计
		Statistic statistics = new Statistic();
		statistics.setGameid(gameId);
		statistics.setGameName(gameName);
		statistics.setDeviceId(GameSdkUtils.getDeviceId(context));
		statistics.setVersion(getSDKVersion());
		statistics.setPackage_name(GameSdkUtils
				.getAppPackageName(context));
		statistics.setAndroidMac(GameSdkUtils.getMacAddress(context
				.getApplicationContext()));// 设置mac
		statistics.setAndroidIMEI(GameSdkUtils.getImei(context
				.getApplicationContext()));// IMEI码
		statistics.setAndroidId(GameSdkUtils.getAndroidId(context
				.getApplicationContext()));
		// 渠道号的统计
		// 内部的 uid 还有suid 需要单独分离出来
		String uid = "";
		String suid = "";
		if (!TextUtils.isEmpty(this.channel)) {
			String newChannel = this.channel;
			// Splits on "#": "12#34" gives uid "12" and suid "34"; "#34" gives uid "" and suid
			// "34"; "12#" splits to just ["12"] because trailing empty parts are dropped, giving
			// uid "12".
			if (newChannel.contains("#")) {
				String[] spStrings = newChannel.split("#");
				if (spStrings.length > 1) {
					uid = spStrings[0];
					suid = spStrings[1];
				} else {
					uid = spStrings[0];
				}
			} else { //外部的渠道统计，
				uid = newChannel;
			}
		}
		statistics.setSuid(suid);
		statistics.setUid(uid);
		Log.e("ChannelActivity", "1channel:" + statistics.toString());
		
		// Rebuilds the channel from the parts: uid alone, suid alone, or "uid#suid" when both are
		// non-empty, so "12#" comes back as "12".
		if(!TextUtils.isEmpty(statistics.getUid())){
			this.channel=statistics.getUid();
		}
		if(!TextUtils.isEmpty(statistics.getSuid())){
			this.channel=statistics.getSuid();
		}
		if(!TextUtils.isEmpty(statistics.getUid())&&!TextUtils.isEmpty(statistics.getSuid())){
			this.channel=statistics.getUid()+"#"+statistics.getSuid();
		}
		TrackSDK.getInstance().initTrack(context,false);

		// 上传统计数据
		Statistic statistic = AccountManager.uploadStatistic(context,
				statistics);
		Log.e(AccountManager.class.getSimpleName(), "statistic:"
				+ statistic.toString());
		// Replaces the channel derived above with the channel info code; getChannel returns this
		// value from here on.
		this.channel = getChannelInfo(context).getChannelCode();
		// loadLoadingImage
		AccountManager.loadLoadingImage(context);
		AccountManager.loadSettings(context);
	}

	public boolean isRealName() {
		return realName;
	}

	public void login(Context context, boolean fastLogin,
			UGameListener<String> listener) {
		if (!sdkInitialized) {
			// Before initSDK succeeds, the listener receives FAIL and no login screen opens.
			listener.callback(UGameState.FAIL, "SDK还未初始化", "");
			return;
		}
		loginListener = listener;
		Intent intent = new Intent(context, AuthActivity.class);
		intent.putExtra("FAST_LOGIN", fastLogin);
		context.startActivity(intent);
	}

	public void pause(Context context) {
		
			TouTiaoSdk.getTouTiaoSdk().pause(context);
		
	}

	public void pay(Context context, HashMap<String, String> payparas,
			OnPayCallback payCallback) {
		// Stored even when no user is logged in, so a later "com.pay" broadcast still reaches this
		// callback.
		this.payCallback = payCallback;
		if (TextUtils.isEmpty(getInstance().getUserID())) {// 需要登陆了呀
			ShowMessageUtils.show(context, "请先登录！");
		} else {
			// Both tracking calls run as the payment screen is opened, before any payment result
			// arrives, using the game_sn and total_fee entries of the parameters.
			TrackSDK.getInstance().payOrderSuccessTrack(payparas.get("game_sn"), payparas.get("total_fee"));
			TouTiaoSdk.getTouTiaoSdk().payOrderSuccessTrack(payparas);
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("PAY_PARA", payparas);// 支付参数
			context.startActivity(intent);
		}
	}

	public void resume(Context context) {
		TouTiaoSdk.getTouTiaoSdk().resume(context);
	}

	public void setOrientation(UGameOrientation orientation) {
		this.orientation = orientation;
	}

	public void setRealName(boolean realName) {
		this.realName = realName;
	}

	public void setRealNameListener(UGameListener<String> callback) {
		this.realNameListener = callback;
	}
	
	public void setuGameSwtichLoginListener(UGameListener<String> listener) {
		this.switchLoginListener = listener;
	}
}
