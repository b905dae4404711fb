/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves. There is no Weibo client here: a sent request is logged and
 * answered at once the way the client answers, by starting the sharing activity again (single top) with
 * the result in its extras; handleWeiboResponse reads that intent and calls the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeiboShareSDK {
	private static final String ERRCODE = "_weibo_resp_errcode";
	private static final String ERRMSG = "_weibo_resp_errstr";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return appKey != null;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (!(context instanceof Activity) || request.multiMessage == null) {
					return false;
				}
				Log.i("WeiboShareSDK", "share " + request.transaction + ": "
						+ (request.multiMessage.textObject == null ? "" : request.multiMessage.textObject.text)
						+ (request.multiMessage.imageObject == null ? "" : " [" + request.multiMessage.imageObject.imagePath + "]"));
				Intent back = new Intent(context, context.getClass());
				back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// This stub reports every sent share as ERR_OK with no message; the real Weibo
				// client can also answer with a cancel or failure code.
				back.putExtra(ERRCODE, 0);
				context.startActivity(back);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERRCODE, 0);
				resp.errMsg = intent.getStringExtra(ERRMSG);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
