/* Stand-in for the Weibo share SDK (no registry serves it): only what SettingActivity uses; no Weibo client is ever installed. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
