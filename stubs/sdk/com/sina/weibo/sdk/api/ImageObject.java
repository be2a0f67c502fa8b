/* Stand-in for the Weibo share SDK (no registry serves it): only what SettingActivity uses; no Weibo client is ever installed. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
