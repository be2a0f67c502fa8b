/* Stand-in for the WeChat open SDK (no registry serves it): only what SettingActivity uses; no WeChat client is ever installed. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
