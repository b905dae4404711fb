/*
 * Shows the about screen and fills the version label with the installed package's versionName,
 * formatted through the acc_about_version string.
 */
package com.lanreno.dd.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;

/**
 * 关于我们：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// If the package lookup throws, the exception is dropped and the label keeps whatever the
		// layout gave it.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			setText(R.id.about_version, getString(R.string.acc_about_version, pi.versionName));
		} catch (Exception e) {
		}
	}
}
