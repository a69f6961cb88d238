/*
 * Sets up process-wide services when the app starts. onCreate first configures the TeaAgent
 * analytics agent, then creates a five-thread scheduled pool and publishes the instance for static
 * access. It then initialises the shared image loader and registers the crash handler only when
 * the manifest flag UGAME_ENABLE_CRASH_HANDLER is true. initAnalytics stops with an error log when
 * the app id or app name is missing, and starts the agent only in the main process.
 */
package com.teldelin.gamesdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelin.gamesdk.utils.CrashHandler;
import com.teldelin.gamesdk.utils.SharedPreferencesUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 应用上下文<br/>
 * 负责初始化统计，图片加载
 */
public class Game602Application extends Application {
	/**
	 * Assigned in onCreate only after analytics setup and pool creation, so getInstance returns
	 * null before that point, including while initAnalytics runs.
	 */
	private static Game602Application instance = null;

	// 程序全局线程池
	private ScheduledExecutorService executorService = null;

	private void initAnalytics() {
		String appId = GameSdkUtils.getToutiaoAppId(getApplicationContext()); // 头条的appId
		// An empty value and the literal text "null" are both treated as missing, so a value that
		// was turned into the string "null" is rejected too.
		if (TextUtils.isEmpty(appId) || "null".equals(appId)) {
			// appId 未添加报错提示
			Log.e("string", "提示：请检查头条app_id是否添加 !");
			return;
		} else {
			String appname = GameSdkUtils.getToutiaoAppName(getApplicationContext()); // 应用名称
			if (TextUtils.isEmpty(appname)
					|| "null".equals(appname)) {
				// appname 未添加报错提示
				Log.e("string", "提示：请检查应用名是否为空! ");
				return;
			} else {
				String channel = SharedPreferencesUtils.getString(
						getApplicationContext(),
						GameSdkUtils.INSTALL_CHANNEL_KEY);
				// A stored install channel takes priority; the channel code is read only when
				// nothing has been saved yet.
				if (TextUtils.isEmpty(channel)) {
					channel = GameSdkUtils
							.getChannelCode(getApplicationContext());
				}
				// The fixed default is written back under INSTALL_CHANNEL_KEY, so later launches
				// find it at the first lookup and skip the fallback.
				if (TextUtils.isEmpty(channel)) {
					channel = "game602";
					SharedPreferencesUtils.setString(
							getApplicationContext(),
							GameSdkUtils.INSTALL_CHANNEL_KEY,
							"game602");
				}
				// Each "#" becomes "_" before the channel is handed to the agent, so "12#34" is
				// sent as "12_34".
				if (channel.contains("#")) {
					channel = channel.replaceAll("#", "_");
				}

				int ttappId = 0;
				boolean debugMode = GameSdkUtils.loadToutiaoTestFlag(getApplicationContext());
				// A non-numeric app id throws here and is swallowed, leaving ttappId at 0, so the
				// agent still starts with aid 0.
				try {
					ttappId = Integer.parseInt(appId);
				} catch (Exception e) {
				}

				if (TextUtils.isEmpty(appname)) {
					Log.e("string", "提示：请检查应用名是否为英文或汉字! ");
				} else {
					// Application.onCreate runs in every process of the app; comparing the current
					// process name with the package name keeps analytics initialisation to the
					// main process.
					if (getPackageName().equals(
							GameSdkUtils
									.getCurrentProcessName(getApplicationContext()))) {
						TeaAgent.init(TeaConfigBuilder
								.create(getApplicationContext())
								.setAppName(appname).setChannel(channel)
								.setAid(ttappId).createTeaConfig());
						TeaAgent.setDebug(debugMode);
						Log.e("string", "appName0T01= " + appname);
						Log.e("string", "ttchannelId04= " + channel);
						Log.e("string", "appId03= " + appId);
						Log.e("string", "debugMode03= " + debugMode);
					}
				}
			}
		}
	}

	/**
	 * 返回该应用实例
	 * 
	 * @return {@link Game602Application}
	 */
	public static Game602Application getInstance() {
		return instance;
	}

	/**
	 * 返回全局线程池
	 * 
	 * @return {@link ScheduledExecutorService}
	 */
	public ScheduledExecutorService getExecutorService() {
		return executorService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initAnalytics();
		// Five core threads, shared through getExecutorService; nothing here shuts the pool down.
		executorService = Executors.newScheduledThreadPool(5);
		instance = this;
		ImageLoader.getInstance().init(GameSdkUtils.buildImageLoaderConfig(this));
		// 崩溃处理
		try {
			String packageName = getPackageName();
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			// Any failure while reading this flag, including a manifest with no meta-data, is
			// caught below, so startup continues with the crash handler off.
			if (appInfo.metaData.getBoolean("UGAME_ENABLE_CRASH_HANDLER",
					false)) {
				CrashHandler crashHandler = CrashHandler.getInstance();
				//注册crashHandler
				crashHandler.init(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
