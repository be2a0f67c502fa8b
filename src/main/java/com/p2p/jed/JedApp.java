/*
 * Runs once per process start: it keeps itself in a static field, sets up the request queue
 * through VolleyUtils and the shared ImageLoader, then copies the saved login flag and user id
 * from PrefUtils into Const.USER. getInstance returns null and getContext throws until onCreate
 * has run.
 */
package com.p2p.jed;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.util.PrefUtils;

/**
 * 应用入口：初始化网络请求队列、图片加载器，并恢复上次保存的登录状态
 */
public class JedApp extends Application {

	private static JedApp instance;

	public static JedApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the other steps, so code they call can already reach the application through
		// getInstance.
		instance = this;
		VolleyUtils.init(this);

		// Default options for every display call that passes none of its own: images are cached
		// both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		// The shared ImageLoader has to be initialised with a configuration before any screen asks
		// it to display an image.
		ImageLoader.getInstance().init(config);

		// Restores the login state saved earlier into static fields, so a new process starts
		// logged in when the user was.
		Const.USER.IS_LOGIN = PrefUtils.getIsLogin();
		Const.USER.ID = PrefUtils.getUserId();
	}

	/**
	 * @return 清单中的版本名称
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands in for the version name when the package lookup fails.
			return "";
		}
	}
}
