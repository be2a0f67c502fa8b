/*
 * Builds the settings screen, where each row's clicks go to one onClick handler: feedback and
 * about-us open other activities, update runs an update check, clear-cache deletes the cache on a
 * background task, and recommend opens a bottom popup of share targets. The share SDKs are set up
 * once in onCreate and kept in fields, so later popup picks and the Weibo callback in onNewIntent
 * use the same API objects. A pick in the popup calls the matching share method, then closes the
 * popup and clears the selection. The Weibo response comes back through onNewIntent, and the
 * Tencent responses come back through BaseUiListener; both only log the result.
 */
package com.p2p.jed.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.p2p.jed.BaseActivity;
import com.p2p.jed.JedApp;
import com.p2p.jed.R;
import com.p2p.jed.util.FileUtil;
import com.p2p.jed.util.UpdateManager;
import com.p2p.jed.widget.FlowRadioGroup;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Acts as the click listener for its rows and as the Weibo response handler passed to
 * handleWeiboResponse.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    private static final String TAG = SettingActivity.class.getSimpleName();

    private static final String SHARE_URL = "http://www.finance-portal.example/invest/help/downApp.action";
    private static final String SHARE_IMG = "http://www.finance-portal.example/invest/css/images/logo_03.png";
    private static final String SHARE_TITLE = "金E融";
    private static final String SHARE_DESC = "金E融，汇集理财、众筹、私募业务于一体的互联网金融平台。我们针对您的需求量体裁衣，为您提供最适合的金融服务，用金融的方式为您提升50%的生活质量。";
    /**
     * Edge length in pixels of the square WeChat thumbnail made in sendReqHtml.
     */
    private static final int THUMB_SIZE = 150;

    private TextView versionNameTV;
    private TextView cacheSizeTV;

    private Tencent mTencent;
    private IWXAPI iwxApi;
    private PopupWindow mPopupWindow;
    private FlowRadioGroup shareFRG;
    private IWeiboShareAPI mWeiboShareAPI;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The SDKs must be created here, before any click, because the popup listener and
        // onNewIntent dereference these fields without null checks.
        regToWx();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        initTopBar("返回", "设置");
        cacheSizeTV = (TextView) findViewById(R.id.tv_cache_size);
        // Shows the current cache size at start; the clear-cache task refreshes the same label
        // after deleting.
        cacheSizeTV.setText(FileUtil.getFileSize(FileUtil.getCacheSize(this)));

        versionNameTV = (TextView) findViewById(R.id.tv_version_name);
        versionNameTV.setText(JedApp.getInstance().getVersionName());

        findViewById(R.id.ll_feed_back).setOnClickListener(this);
        findViewById(R.id.ll_recommend).setOnClickListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);

        // The popup view is inflated with no parent, so the PopupWindow built below becomes its
        // container.
        View popupView = getLayoutInflater().inflate(R.layout.popup_view_share, null);
        shareFRG = (FlowRadioGroup) popupView.findViewById(R.id.frg_share);
        // Every pick, including a target with no case, falls through to closing the popup and
        // clearing the selection.
        shareFRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_share_qq://QQ
                        shareToQQ();
                        break;
                    case R.id.rb_share_weixin://微信
                        sendReqHtml(SHARE_URL, SHARE_TITLE, SHARE_DESC, SendMessageToWX.Req.WXSceneSession);
                        break;
                    case R.id.rb_share_friends://朋友圈
                        sendReqHtml(SHARE_URL, SHARE_TITLE, SHARE_DESC, SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case R.id.rb_share_qzone://QQ空间
                        shareToQzone();
                        break;
                    case R.id.rb_share_weibo://微博
                        shareToWeibo();
                        break;
                    default:
                        break;
                }
                dismissSharePopup();
                // Cleared after each pick, so picking the same target again fires again.
                if (checkedId != -1) {
                    group.clearCheck();
                }
            }
        });

        // Full width and as tall as its content, so shown at BOTTOM it sits along the screen's
        // lower edge.
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        // Focusable with a non-null background lets the back key and outside touches close the
        // popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * 微博分享
     */
    private void shareToWeibo() {

        // Does nothing when the Weibo app is missing or too old to support the API, so the pick
        // just closes the popup.
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // At 10351 or above, a multi-message with web page, text and image is sent; below it,
            // only the web page object goes out as a single message.
            if (supportApi >= 10351) {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.mediaObject = getWebpageObj();
                weiboMessage.textObject = getTextObj();
                weiboMessage.imageObject = getImageObj();

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds tags the request, so a response can be matched
                // to it.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                mWeiboShareAPI.sendRequest(this, request);
            } else {
                WeiboMessage weiboMessage = new WeiboMessage();
                weiboMessage.mediaObject = getWebpageObj();

                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                mWeiboShareAPI.sendRequest(this, request);
            }
        }
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A random UUID with its hyphens removed gives a 32-character identifier for each shared
        // page object.
        mediaObject.identify = UUID.randomUUID().toString().replace("-", "");
        mediaObject.title = SHARE_TITLE;
        mediaObject.description = SHARE_DESC;
        mediaObject.setThumbImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_03));
        mediaObject.actionUrl = SHARE_URL;
        mediaObject.defaultText = "金E融";
        return mediaObject;
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = SHARE_DESC;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Casts the logo to BitmapDrawable, so the logo resource must be a bitmap, or this throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.logo_03);
        imageObject.setImageObject(bitmapDrawable.getBitmap());
        return imageObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 直接调用handleWeiboResponse来处理结果回调。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse arg0) {
        Log.d(TAG, "onResponse... arg0 = " + arg0);
    }

    /**
     * Shared callback for both QQ and Qzone shares; each outcome is only logged.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel...");
        }

        @Override
        public void onComplete(Object arg0) {
            Log.d(TAG, "onComplete...arg0 = " + arg0);
        }

        @Override
        public void onError(UiError arg0) {
            Log.d(TAG, "onError...arg0 = " + arg0);
        }

    }

    private void regToWx() {
        iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        iwxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Sends a link card to WeChat; scene picks the target, a chat (WXSceneSession) or the timeline
     * (WXSceneTimeline), with the same title, description and thumbnail.
     */
    private void sendReqHtml(String contentUrl, String title, String description, int scene) {
        WXWebpageObject mediaObject = new WXWebpageObject();
        mediaObject.webpageUrl = contentUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_03);
        // Scales the full logo to a 150 by 150 thumbnail with filtering; the source bitmap is
        // recycled right after, since only the scaled copy is needed.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // Uses the iwxApi instance that regToWx created and registered in onCreate.
        iwxApi.sendReq(req);
    }

    private void showSharePopup() {
        // Guards against showing twice; anchored to the ll_main root, so that view must be in
        // activity_setting.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
        }
    }

    private void dismissSharePopup() {
        // Safe to call when already closed, as happens on the second, -1 listener call.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.ll_recommend:
                showSharePopup();
                break;
            case R.id.ll_clear_cache:
                // onPreExecute shows the dialog on the UI thread, doInBackground deletes files off
                // it, and onPostExecute returns to the UI thread to update the label and close the
                // dialog.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgress();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        FileUtil.clearAppCache(SettingActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Recomputes the size after deleting, so the label shows what is left
                        // rather than assuming zero.
                        cacheSizeTV.setText(FileUtil.getFileSize(FileUtil.getCacheSize(SettingActivity.this)));
                        dismissProgress();
                    }

                }.execute();

                break;
            case R.id.ll_update:
                // A new UpdateManager is made per click, so no state carries over between checks.
                UpdateManager updateManager = new UpdateManager(SettingActivity.this);
                updateManager.checkUpdate();
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            default:
                break;
        }
    }

    private void shareToQQ() {
        // The QQ share takes one image URL as a plain string, unlike the Qzone share below.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", SHARE_TITLE);
        params.putString("summary", SHARE_DESC);
        params.putString("targetUrl", SHARE_URL);
        params.putString("imageUrl", SHARE_IMG);
        params.putString("appName", "金E融");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    private void shareToQzone() {
        //分享类型
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", SHARE_TITLE);
        params.putString("summary", SHARE_DESC);
        params.putString("targetUrl", SHARE_URL);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(SHARE_IMG);
        // Qzone reads imageUrl as a string list, so the single logo URL is wrapped in a one-item
        // ArrayList.
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", "金E融");
        mTencent.shareToQzone(this, params, new BaseUiListener());
    }

    /* 显示进度条 */
    public void showProgress() {

        // A dialog is built only on first use or after dismissProgress has cleared the field;
        // otherwise the existing one is shown again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("清理缓存中...");
            mProgressDialog.show();
        } else {
            mProgressDialog.show();
        }
    }

    /* 销毁进度条 */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next clear-cache run build a fresh dialog; if the
            // dialog was already closed, the field is kept and reused.
            mProgressDialog = null;
        }
    }
}
