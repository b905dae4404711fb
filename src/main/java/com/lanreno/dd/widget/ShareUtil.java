/*
 * Shares text, optionally with an image, to Sina Weibo through the Weibo SDK, and reports the
 * outcome with toasts. createSianWeibo must run before sSinaWeibo is used, because it builds the
 * shared instance and registers the app with the SDK. share stores its arguments in fields that
 * sendMultiMessage reads when it builds and sends the request. When the Weibo result Intent
 * reaches the activity, it must be passed to handle so the SDK can call onResponse on the same
 * instance.
 */
package com.lanreno.dd.widget;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lanreno.dd.R;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.StringUtil;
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
	 * Null until createSianWeibo runs, and each later call replaces it with a new instance bound
	 * to the given activity.
	 */
	public static SinaWeibo sSinaWeibo;

	public static void createSianWeibo(Activity activity) {
		sSinaWeibo = new SinaWeibo(activity);
	}

	public static class SinaWeibo implements IWeiboHandler.Response {

		private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

		private IWeiboShareAPI mWeiboShareAPI = null;

		private String mShareText;
		private String mShareImagePath;

		/**
		 * Kept only so onResponse can show toasts and read string resources.
		 */
		private Activity mActivity;

		public SinaWeibo(Activity activity) {
			mActivity = activity;
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
			// The registration result is only logged, so the instance is created whether it is
			// true or false.
			boolean b = mWeiboShareAPI.registerApp();
			MLog.i("SinaWeibo---b=" + b);
		}

		public void share(String text, String imagePath) {
			// Empty text returns early, so nothing is sent and the fields keep any earlier text
			// and image path.
			if (StringUtil.isEmpty(text)) {
				return;
			}

			mShareText = text;
			mShareImagePath = imagePath;

			// Text is always included, and the image only when the path is non-empty; for example,
			// share("hi", "") sends text alone. The last four flags are never read by
			// sendMultiMessage.
			sendMultiMessage(true, !StringUtil.isEmpty(imagePath), false, false, false, false);
		}

		/**
		 * Pass the Intent that comes back to the activity, so the SDK can call onResponse on this
		 * instance. Returns whether the Intent was a share response.
		 */
		public boolean handle(Intent intent) {
			MLog.i("handle" + intent.toString());
			return mWeiboShareAPI.handleWeiboResponse(intent, this);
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

		/**
		 * 创建微博消息内容并发送到微博。
		 * 
		 * @param hasText
		 *            分享的内容是否有文本
		 * @param hasImage
		 *            分享的内容是否有图片
		 */
		private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic,
				boolean hasVideo, boolean hasVoice) {
			// 1. 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			// getTextObj and getImageObj read the fields share just set, so this method must run
			// after share stores them.
			if (hasText) {
				weiboMessage.textObject = getTextObj();
			}
			if (hasImage) {
				weiboMessage.imageObject = getImageObj();
			}

			MLog.i("sendMultiMessage" + weiboMessage.toString());

			// 2. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(request);
		}

		@Override
		public void onResponse(BaseResponse baseResp) {
			// OK shows success, CANCEL a plain failure, and FAIL a failure with the SDK's errMsg
			// appended. Any other code shows nothing.
			switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(mActivity, R.string.share_success, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(mActivity, R.string.share_failed, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				// The failed string, "Error Message: " and errMsg are joined with no separator.
				Toast.makeText(mActivity,
						mActivity.getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	}

}
