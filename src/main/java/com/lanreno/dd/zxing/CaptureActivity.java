/*
 * Runs a camera preview on a SurfaceView and decodes each preview frame as a QR code until one
 * gives a recognised link. The camera is opened only once both the activity is resumed and the
 * surface exists, whichever of the two comes last, and it is released in onPause. handleResult
 * turns the link's query into a parameter map, stores it in ScanRsultCache under an id, and then
 * either returns to the caller or starts the screen chosen by the type parameter. Once a result
 * has been accepted, mDone stops later frames from being handled.
 */
package com.lanreno.dd.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.FaceToFacePay;
import com.lanreno.dd.activity.RechargeByCard;
import com.lanreno.dd.activity.SellerDetail;
import com.lanreno.dd.activity.VerifyPrize;
import com.lanreno.dd.activity.VerifySpecialGoods;
import com.lanreno.dd.cache.ScanRsultCache;
import com.lanreno.dd.util.DDUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描本应用生成的二维码（...uploadAppByUserAgent.action?type=N&number=X 或 type=1&storeId=N）。
 * 带 id 启动时把参数放入 ScanRsultCache 后返回；不带 id 时按 type 打开对应界面：
 * 1 店铺详情，2 当面支付，3 兑奖验证，4/6 商家确认码验证，5 充值卡充值。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder mHolder;
	/**
	 * Records whether the preview surface currently exists, so that onResume can open the camera
	 * at once or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Camera mCamera;
	private String mId;
	/**
	 * Preview frames keep arriving after a result is accepted, until the camera is released. This
	 * flag makes every later frame return at once, so the cache is not written twice and no second
	 * screen is started.
	 */
	private boolean mDone;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		mId = getIntent().getStringExtra("id");
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		} else {
			// The camera cannot be shown before the surface exists, so opening is left to
			// surfaceCreated.
			mHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The preview callback is cleared before release so no frame is delivered to this
			// activity for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void openCamera() {
		try {
			mCamera = Camera.open();
			// Only rotates what is displayed for portrait use. The frame bytes stay in the
			// camera's own orientation, which is why the decode below uses the preview size as it
			// is.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening a second camera if the callback fires again while the surface is
		// still marked as present.
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not released here; onPause does that.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text;
		try {
			// The whole frame is used, starting at 0,0 and covering the full preview size, with no
			// cropping or mirroring. The leading luminance bytes of the preview data are read as
			// the image.
			text = mReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			return; // 这一帧没有二维码
		} finally {
			// Runs on both the success and failure paths so the reader starts the next frame with
			// no state left over.
			mReader.reset();
		}
		handleResult(text);
	}

	private void handleResult(String text) {
		Uri uri = Uri.parse(text);
		// A type is looked for only in links that contain this action name. Any other text, or a
		// matching link without type, ends up in the unrecognised branch.
		String type = text.contains("uploadAppByUserAgent.action") ? uri.getQueryParameter("type") : null;
		if (type == null) {
			// mDone stays false here, so scanning continues, and the same code seen again in the
			// next frames shows this toast again.
			Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Every query name keeps all of its values. For example, "type=1&storeId=7" gives
		// {type=[1], storeId=[7]}.
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		for (String name : uri.getQueryParameterNames()) {
			params.put(name, uri.getQueryParameters(name));
		}
		// When the screen was started with an id, any link that has a type is accepted as it is.
		// The parameters are left for the caller under that id, and nothing else is opened.
		if (mId != null) {
			mDone = true;
			ScanRsultCache.getInstance(mId).setParams(params);
			finish();
			return;
		}
		Intent intent;
		// Type 1 without storeId falls through to the unrecognised branch. With storeId, the value
		// is parsed as an int and passed on as the "id" extra.
		if ("1".equals(type) && uri.getQueryParameter("storeId") != null) {
			intent = new Intent(this, SellerDetail.class);
			intent.putExtra("id", Integer.parseInt(uri.getQueryParameter("storeId")));
		} else if ("2".equals(type)) {
			intent = new Intent(this, FaceToFacePay.class);
		} else if ("3".equals(type)) {
			intent = new Intent(this, VerifyPrize.class);
		} else if ("4".equals(type) || "6".equals(type)) {
			intent = new Intent(this, VerifySpecialGoods.class);
		} else if ("5".equals(type)) {
			intent = new Intent(this, RechargeByCard.class);
		} else {
			Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		mDone = true;
		// A new id is made for this scan. The target screen receives it as "generateId" and can
		// then read the same parameters from ScanRsultCache.
		String id = DDUtils.generateStringId();
		ScanRsultCache.getInstance(id).setParams(params);
		intent.putExtra("generateId", id);
		startActivity(intent);
		finish();
	}
}
