/* Stand-in for the WeChat open SDK (no registry serves it): only what SettingActivity uses; no WeChat client is ever installed. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
    static final String TAG = "WeChatSdkStandIn";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp " + id + ": no WeChat client installed");
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.d(TAG, "share to scene " + req.scene + " \"" + req.message.title + "\" "
                        + req.message.mediaObject.webpageUrl + ": no WeChat client installed");
                return false;
            }
        };
    }
}
