/*
 * Loads the server's help page in a WebView and jumps to the anchor named by the optional segment
 * extra.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

/**
 * 帮助类，用WEBVIEW加载服务器上的帮助页面。
 */
public class Help extends BaseActivity {
	private WebView mWebView;
	public static final String SEGMENT="segment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// Without the extra the URL ends in a bare "#"; with segment "pay" it ends in "#pay".
		String segment="#";
		if(intent!=null){
			String s=intent.getStringExtra(SEGMENT);
			if(s!=null){
				segment=segment+s;
			}
		}
		
		setContentView(R.layout.help);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("http://www.shop-server.example:8888/diandian2//help/help.html"+segment);
	}
}
