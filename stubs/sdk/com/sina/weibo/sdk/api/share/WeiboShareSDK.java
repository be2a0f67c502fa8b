/* Stand-in for the Weibo share SDK (no registry serves it): only what SettingActivity uses; no Weibo client is ever installed. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {
    static final String TAG = "WeiboSdkStandIn";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.d(TAG, "registerApp " + appKey + ": no Weibo client installed");
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                // Logs here, unlike the SDK's method, which only reports whether an installed
                // Weibo client supports the API; the settings test matches this line.
                Log.d(TAG, "share request: no Weibo client installed");
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Log.d(TAG, "sendRequest " + request.transaction + ": no Weibo client installed");
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }
        };
    }
}
