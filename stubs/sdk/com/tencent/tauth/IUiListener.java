/* Stand-in for the QQ (Tencent) open SDK (no registry serves it): only what SettingActivity uses; no QQ client is ever installed. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
