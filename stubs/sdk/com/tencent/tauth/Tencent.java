/* Stand-in for the QQ (Tencent) open SDK (no registry serves it): only what SettingActivity uses; no QQ client is ever installed. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Each share only logs the title and target URL, then calls the listener's onError with code -1.
 */
public class Tencent {
    static final String TAG = "QQSdkStandIn";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("Qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        Log.d(TAG, "share to " + target + " (app " + appId + ") \"" + params.getString("title") + "\" "
                + params.getString("targetUrl") + ": no QQ client installed");
        listener.onError(new UiError(-1, "QQ client not installed"));
    }
}
