/*
 * Queries the server for the latest app version, passes the parsed result to registered listeners
 * and, when enabled and the server's version code is higher than the installed one, shows an
 * update dialog. The constructor reads the installed versionCode. getServerVersion posts the
 * request, and mHttpListener handles the reply. Pressing the dialog's first button while a network
 * is active opens a progress dialog and starts DownloadTask. DownloadTask saves the package under
 * LanrenoConstant.SDCARD_PATH, reports progress, and opens the package installer once progress
 * reaches 100 percent. Listeners are one-shot, because the set is cleared after each successful
 * parse.
 */
package com.lanreno.dd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.bean.VersionBean;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.DDdialog.Btn1Btn2Listener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class AppVersionChecker {

	private Gson mGson = new Gson();

	private Activity mActivity;

	/**
	 * Installed versionCode. It stays 0 if the package lookup throws, and then any server version
	 * above 0 counts as newer.
	 */
	private int mVersionCode;

	private boolean mShowDialog;

	/**
	 * Static, so every instance shares it: a new update dialog dismisses whichever one is still
	 * showing, even if another checker created it.
	 */
	private static Dialog mDialog;

	/**
	 * Being a HashSet, a listener added twice is still notified only once per reply.
	 */
	private Set<OnQueryCompleteListener> mListeners = new HashSet<AppVersionChecker.OnQueryCompleteListener>();

	private HttpGsonResponseListener mHttpListener = new HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			// The reply is turned back into text and parsed as VersionBean; nothing further
			// happens unless the parse yields a non-null bean.
			final VersionBean version = mGson.fromJson(data.toString(),
					VersionBean.class);
			if (version != null && mListeners.size() > 0) {
				for (OnQueryCompleteListener l : mListeners) {
					if (l != null)
						l.onQueryComplete(version);
				}
				// Clearing after notifying makes each registration good for one successful reply,
				// so callers must add listeners again before the next getServerVersion.
				mListeners.clear();
			}
			// Example: installed 12 and server 13 shows the dialog, while a server value of 12 or
			// lower shows nothing; listeners were notified either way.
			if (mShowDialog && version != null && version.getVersionCode() > mVersionCode) {
				MLog.e("显示对话框");
				Btn1Btn2Listener listener = new Btn1Btn2Listener() {

					@Override
					public void onBtn2Click() {
					}

					@Override
					public void onBtn1Click() {
						// The download starts only when some network is active; otherwise a toast
						// is shown instead.
						if(NetworkUtil.getConnectivityStatus(mActivity) == NetworkUtil.TYPE_NOT_CONNECTED) {
							Toast.makeText(mActivity, "网络连接不可用，请检查~~~", Toast.LENGTH_SHORT).show();
						} else {						
							showDownLoadDialog(version);
						}
					}
				};
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Forced updates go through DDdialog.getCacelableDialog with both flags false, and
				// their text says the app can be used only after updating; other updates use
				// DDdialog.getDialog.
				if (version.getForceUpdate() == VersionBean.FORCE_UPDATE) {
					mDialog = DDdialog.getCacelableDialog(
							mActivity,
							false,
							false,
							null,
							null,
							"更新提示",
							"新版本" + version.getVersionName() + "已经发布，更新之后方能使用。\n" + "更新内容:\n"
									+ version.getContent(), listener);
				} else {
					mDialog = DDdialog.getDialog(mActivity, false, null, null,
							"更新提示",
							"新版本" + version.getVersionName() + "已经发布，马上更新。\n" + "更新内容:\n"
									+ version.getContent(), listener);
				}
				MLog.e("显示对话框");
			}
		}

		@Override
		public void onFailed(int status, String message) {
			// Failures are only logged, and listeners are not called, so they stay registered for
			// the next reply.
			MLog.e(message);
		}
	};

	public AppVersionChecker(Activity activity, boolean showDialog) {
		this.mActivity = activity;
		this.mShowDialog = showDialog;
		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			mVersionCode = pi.versionCode;
		} catch (Exception e) {
		}
	}

	/**
	 * The flag is read when the reply arrives, not when the request is sent, so changing it before
	 * the reply decides whether the dialog appears.
	 */
	public void setShowDialog(boolean show) {
		mShowDialog = show;
	}

	public void addListener(OnQueryCompleteListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Posts with no parameters, and the reply reaches mHttpListener asynchronously, so listeners
	 * must be added before this call.
	 */
	public void getServerVersion() {
		AsyncHttpTask task = new AsyncHttpTask(mActivity);
		task.asyncHttpPostTask("https://www.app-server.example:8888/diandian2/ssl/mobile!getNewVersion.action", null, mHttpListener);
	}

	public interface OnQueryCompleteListener {
		void onQueryComplete(VersionBean version);
	}

	/**
	 * Builds a non-cancelable progress dialog, shows it, then runs DownloadTask with the link and
	 * a file name such as dd_13.apk for version code 13.
	 */
	private void showDownLoadDialog(VersionBean version) {
		Dialog ad = new Dialog(mActivity, R.style.ddDialogTheme);
		ad.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dd_dialog_download_progress_layout,
				null);
		ad.setContentView(v);
		ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.dlg_progress_bar);
		progressBar.setMax(100);
		TextView tv = (TextView) v.findViewById(R.id.dlg_title);
		tv.setText("更新下载");
		TextView infoText = (TextView) v.findViewById(R.id.dlg_progress_info);

		DownloadTask dt = new DownloadTask(progressBar, infoText, ad);

		int h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();

		Window window = ad.getWindow();
		// w - w*0.2 is 80% of the screen width: on a 1080-pixel display the dialog is 864 pixels
		// wide.
		window.setLayout((int) (w - (w * 0.2)), LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		ad.show();
		dt.execute(version.getDownLoadLink(), "dd" + "_"
				+ version.getVersionCode() + ".apk");
	}

	/**
	 * Downloads one file on a background thread and publishes cumulative byte counts;
	 * onProgressUpdate turns them into a percentage and size text on the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, Long, String> {

		ProgressBar mProgressBar;

		TextView mInfoText;

		/**
		 * Content length from the response, -1 when unknown. It is replaced by the byte count once
		 * the stream ends, so the last progress value reaches 100 percent.
		 */
		int totalSize;

		Dialog mDialog;

		File mFile;

		public DownloadTask(ProgressBar progressBar, TextView infoText,
				Dialog dialog) {
			this.mProgressBar = progressBar;
			this.mInfoText = infoText;
			this.mDialog = dialog;
		}

		@Override
		protected String doInBackground(String... params) {
			OutputStream output = null;
			try {
				String urlStr = params[0];
				String fileName = params[1];
				System.out.println("download url = " + urlStr + ", fileName = "
						+ fileName);
				// An empty link or file name ends the task with nothing downloaded; onPostExecute
				// still dismisses the dialog.
				if (StringUtil.isEmpty(urlStr) || StringUtil.isEmpty(fileName))
					return null;
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				totalSize = conn.getContentLength();

				InputStream input = conn.getInputStream();
				long size = 0;
				File dir = new File(LanrenoConstant.SDCARD_PATH);
				if (!dir.exists())
					dir.mkdir();
				mFile = new File(LanrenoConstant.SDCARD_PATH + "/" + fileName);
				if (!mFile.exists()) {
					mFile.createNewFile();
				}
				// FileOutputStream truncates an existing file of the same name, so downloading the
				// same version again overwrites the earlier file.
				output = new FileOutputStream(mFile);
				byte data[] = new byte[1024];
				int inputSize;
				// publish the total number of bytes downloaded so far (with no length given, once at the end)
				while ((inputSize = input.read(data)) != -1) {
					output.write(data, 0, inputSize);
					size += inputSize;
					if (totalSize > 0)
						publishProgress(size);
				}
				output.flush();
				// With no known length, the single publish after the loop uses size equal to
				// totalSize, which gives exactly 100 percent and starts the installer.
				if (totalSize <= 0) {
					totalSize = (int) size;
					publishProgress(size);
				}
			} catch (Exception e) {
				// Errors are only printed; the stream is still closed in finally, and
				// onPostExecute dismisses the dialog.
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			Long v = values[0];
			if (v != null) {
				// Example: 512000 of 1024000 bytes gives (512000 / 1024000) * 100 = 50.
				int p = (int) (((double) (v) / totalSize) * 100);
				if (mProgressBar != null) {
					mProgressBar.setProgress(p);
				}
				if (mInfoText != null) {
					String s = "";
					DecimalFormat df = new DecimalFormat("0.00");
					// Up to 1024 KB shows whole kilobytes, and above that megabytes with two
					// decimals: 512000 bytes shows 500kb, and 2097152 bytes shows 2.00m.
					float size = ((float) v) / 1024;
					if (size > 1024) {
						size = size / 1024;
						s += df.format(size) + "m";
					} else {
						s += (int) size + "kb";
					}
					s += "/";
					size = ((float) totalSize) / 1024;
					if (size > 1024) {
						size = size / 1024;
						s += df.format(size) + "m";
					} else {
						s += (int) size + "kb";
					}
					mInfoText.setText(s);
				}
				if (p >= 100) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse("file://" + mFile.getAbsolutePath()),
							"application/vnd.android.package-archive");
					mActivity.startActivity(intent);
				}
			}
		}

		@Override
		protected void onCancelled() {
			// Cancelling deletes the partly written file.
			super.onCancelled();
			if (mFile != null)
				mFile.delete();
		}

	}

}
