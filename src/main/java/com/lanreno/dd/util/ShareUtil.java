/*
 * Shares text, and optionally an image from a file path, to Weibo through the Weibo share SDK,
 * then reports the result with a toast. createSianWeibo must run first: it builds the single
 * SinaWeibo kept in sSinaWeibo, whose constructor registers the app with the SDK. A share call
 * stores the text and path in fields, and sendMultiMessage reads them back into a
 * WeiboMultiMessage and sends it. The result returns as an Intent that the host activity passes to
 * handle, which routes it to onResponse on the same instance.
 */
package com.lanreno.dd.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lanreno.dd.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

public class ShareUtil {

    /**
     * Stays null until createSianWeibo runs; each later call replaces it with a new instance tied
     * to the new activity.
     */
    public static SinaWeibo sSinaWeibo = null;

    public static void createSianWeibo(Activity activity) {
        sSinaWeibo = new SinaWeibo(activity);
    }

    /**
     * Acts as its own response handler, so every result toast is shown on the activity given to
     * the constructor.
     */
    public static class SinaWeibo implements IWeiboHandler.Response {
        private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";


        private Activity mActivity = null;
        private IWeiboShareAPI mWeiboShareAPI = null;
        private String mShareText;
        private String mShareImagePath;

        public SinaWeibo(Activity activity) {
            mActivity = activity;
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
            // The registration result is only logged; construction goes on whether it is true or
            // false.
            boolean b = mWeiboShareAPI.registerApp();
            MLog.i("SinaWeibo---b=" + b);
        }

        public void share(String text, String imagePath) {
            // Empty text ends the call with no request and no toast, so an image is never shared
            // on its own.
            if (StringUtil.isEmpty(text)) {
                return;
            }

            mShareText = text;
            mShareImagePath = imagePath;
            // Text is always included and the image only when a path was given; sendMultiMessage
            // reads only its first two flags.
            sendMultiMessage(true, !StringUtil.isEmpty(imagePath), false, false, false, false);

        }

        public void handle(Intent intent) {
            MLog.i("handle" + intent.toString());
            // The SDK reads the result out of the intent and calls back onResponse on this object.
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }

        private TextObject getTextObj() {
            TextObject textObject = new TextObject();
            textObject.text = mShareText;
            return textObject;
        }


        private ImageObject getImageObj() {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = mShareImagePath;
            return imageObject;
        }

        private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
                                      boolean hasVideo, boolean hasVoice) {

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
            if (hasText) {
                weiboMessage.textObject = getTextObj();
            }
            if (hasImage) {
                weiboMessage.imageObject = getImageObj();
            }
            MLog.i("sendMultiMessage" + weiboMessage.toString());
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds is used as the transaction id of each request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(request);
        }




        @Override
        public void onResponse(BaseResponse baseResp){
            // A cancel shows the same failed message as a failure, and codes other than these
            // three show nothing.
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    Toast.makeText(mActivity, R.string.share_success, Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    Toast.makeText(mActivity, R.string.share_failed, Toast.LENGTH_LONG).show();
                    break;
                // Only this case appends the SDK's error message to the failed text.
                case WBConstants.ErrorCode.ERR_FAIL:
                    Toast.makeText(mActivity, mActivity.getString(R.string.share_failed)+ "Error Message: " + baseResp.errMsg,
                            Toast.LENGTH_LONG).show();
                    break;

            }
        }


    }
}
