/*
 * checkUpdate posts the app's version and platform to the version endpoint. Its callback parses
 * the reply into VersionRes. It then shows the server's tip, offers the newer version in a dialog,
 * or reports that the app is current. compare decides, segment by segment, whether the server's
 * versionName is newer.
 */
package com.p2p.jed.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.p2p.jed.Const;
import com.p2p.jed.JedApp;
import com.p2p.jed.net.VolleyUtils;
import com.p2p.jed.net.model.BaseRes;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新：把当前版本发给服务器，与其返回的最新版本比较，有新版本时提示下载
 */
public class UpdateManager {

	private static final String TAG = UpdateManager.class.getSimpleName();

	/**
	 * Used for toasts, the dialog and starting the browser intent, so it should be an Activity
	 * context for the dialog to show.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		final String currentVersion = JedApp.getInstance().getVersionName();
		Map<String, String> params = new HashMap<String, String>();
		params.put("versionName", currentVersion);
		params.put("platform", "android");
		VolleyUtils.post(mContext, Const.URL.CHECK_VERSION, params, new VolleyUtils.ProgressListener() {
			@Override
			public void process(String resStr) {
				Log.d(TAG, "resStr = " + resStr);
				VersionRes res = new Gson().fromJson(resStr, VersionRes.class);
				if (!res.isSuccess()) {
					Toast.makeText(mContext, res.getTip(), Toast.LENGTH_SHORT).show();
				} else if (compare(res.versionName, currentVersion) > 0) {
					showUpdateDialog(res);
				} else {
					Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	private void showUpdateDialog(final VersionRes res) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本V" + res.versionName)
				.setMessage(res.updateDesc)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download is handed to whatever app handles ACTION_VIEW for that URL.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res.downloadUrl));
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	/**
	 * 按"."分段逐段比较数字，如1.10.0 > 1.9.2
	 */
	static int compare(String v1, String v2) {
		// Missing segments count as 0, and so do segments that are not integers: 1.2 equals 1.2.0,
		// a null version equals 0, and 1.2-beta reads as 1.0.
		String[] a = v1 == null ? new String[0] : v1.split("\\.");
		String[] b = v2 == null ? new String[0] : v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Filled by Gson from the reply, matched by field name.
	 */
	static class VersionRes extends BaseRes {
		String versionName;
		String updateDesc;
		String downloadUrl;
	}
}
