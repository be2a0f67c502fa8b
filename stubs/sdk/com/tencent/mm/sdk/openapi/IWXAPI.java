/* Stand-in for the WeChat open SDK (no registry serves it): only what SettingActivity uses; no WeChat client is ever installed. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
