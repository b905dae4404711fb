/*
 * Collects static helpers with no shared state: DES encryption with hex text, MD5, UUIDs, barcode
 * bitmaps, recursive file size and deletion, size formatting, a circular bitmap crop, external
 * storage checks and image downscaling. The crypto helpers report failure by returning null after
 * printing the stack trace, while the file and image helpers return 0, false or null.
 */
package com.lanreno.dd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * All members are static, so callers use the class directly.
 */
public class DDUtils {

	/** SD卡剩余空间少于此值时视为已满 */
	private static final long SDCARD_MIN_FREE = 2 * 1024 * 1024;

	// DES/ECB/PKCS5Padding; key = UTF-8 bytes of the key string, zero-padded or cut to 8 bytes; cipher text as lowercase hex
	private static byte[] des(int mode, byte[] data, String key) throws Exception {
		// The key is always exactly 8 bytes: a 10-byte key keeps only its first 8 bytes, while a
		// 3-byte key is followed by 5 zero bytes.
		byte[] k = new byte[8];
		byte[] kb = key.getBytes("UTF-8");
		System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
		// ECB with PKCS5 padding, so equal plaintexts with the same key always give equal
		// ciphertexts, and the output length is the input length rounded up to the next multiple
		// of 8.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"));
		return cipher.doFinal(data);
	}

	public static String encryptToDES(String plain, String key) {
		try {
			// Encrypts the UTF-8 bytes; a 5-byte plaintext pads to 8 bytes and gives 16 hex
			// characters.
			return toHex(des(Cipher.ENCRYPT_MODE, plain.getBytes("UTF-8"), key));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decryptByDES(String hex, String key) {
		try {
			// Two hex digits per byte, so "0aff" gives the bytes 0x0a and 0xff; an odd trailing
			// character is ignored.
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				// parseInt accepts upper or lower case hex; any non-hex pair throws and the method
				// returns null.
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			// Any failure, including bad hex or a decryption error, prints the stack trace and
			// returns null, so callers must check for null.
			return new String(des(Cipher.DECRYPT_MODE, data, key), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 服务器用交易密码加密的私钥, 用交易密码解开 */
	public static String decryptPrivateKeyByDES(String privateKey, String payPassword) {
		// The server's value is expected as the same lowercase hex ciphertext that decryptByDES
		// reads.
		return decryptByDES(privateKey, payPassword);
	}

	/** MD5 of the UTF-8 bytes, lowercase hex */
	public static String md5(String s) {
		try {
			// The 16-byte digest always gives 32 hex characters; a null s throws inside the try
			// and returns null.
			return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff", and
			// %02x keeps a leading zero so every byte takes exactly two characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String generateStringId() {
		// A random UUID string of 36 characters including four hyphens.
		return UUID.randomUUID().toString();
	}

	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height)
			throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Without this hint the encoder may not encode non-ASCII contents such as Chinese text
		// correctly.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
		// The loop and the bitmap use the matrix's own size, so the pixel array always matches
		// what the encoder produced.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major order: pixel (x, y) sits at y * w + x, which is the layout setPixels
				// expects with a stride of w.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 文件或目录(含子目录)的字节数 */
	public static long getFileSize(File f) {
		// A null or missing path counts as 0 bytes rather than failing.
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error, and that directory then counts as 0 bytes.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				// Recursion adds every nested file, so the result is the total of all files below
				// f.
				size += getFileSize(c);
			}
		}
		return size;
	}

	/** 删除目录及其中的全部文件 */
	public static boolean deleteDirectory(String path) {
		// Also works on a plain file path, since delete only descends when listFiles returns
		// children.
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		// Children are removed first because File.delete fails on a non-empty directory.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				// Results for children are ignored, so the return value only tells whether f
				// itself was deleted.
				delete(c);
			}
		}
		return f.delete();
	}

	public static String FormatFileSize(long size) {
		// Two decimal places in every unit above bytes.
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 512 gives "512B", 1536 gives "1.50K" and 3 * 1024 * 1024 gives "3.00M"; a
		// negative size falls into the first branch.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			// 1024 * 1024 * 1024 still fits in an int, so the boundary comparison does not
			// overflow.
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/** 圆形头像 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The output has the same size as the input, with transparent pixels outside the rounded
		// shape.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		// A radius of half the shorter side turns a square bitmap into a circle and a non-square
		// one into a shape with fully rounded ends.
		float r = Math.min(w, h) / 2f;
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		// SRC_IN keeps the source bitmap's pixels only where the shape was drawn, so drawing the
		// shape first is required.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static boolean isSDcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDcardFull() {
		// Free space under SDCARD_MIN_FREE, which is 2 MB, counts as full.
		return Environment.getExternalStorageDirectory().getUsableSpace() < SDCARD_MIN_FREE;
	}

	/** 把图片缩小到不超过 maxWidth x maxHeight, 以JPEG存到 dstPath(可与 srcPath 相同); 返回是否存成 */
	public static boolean scaleImage(String srcPath, String dstPath, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the image size without allocating pixels, so the sample size can be chosen
		// before decoding.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		// A file that is missing or not a decodable image leaves the size at 0 or below and
		// returns false.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		// Doubles the sample while both halved sides still reach the limit: 4000x3000 with a
		// 1000x1000 limit stops at 2, since 3000 / 4 = 750 is under 1000.
		while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		// A fresh Options object so inJustDecodeBounds is false and the real pixels are decoded.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return false;
		}
		// Continuing the example: the 2000x1500 decode gives min(1, 0.5, 0.667) = 0.5, saved as
		// 1000x750; scale never exceeds 1, so small images are never enlarged.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// The larger decode is released right away to keep only one full bitmap in memory.
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream out = null;
		try {
			// The source is fully decoded before this stream opens, so dstPath may equal srcPath.
			out = new FileOutputStream(dstPath);
			// JPEG at quality 85, whatever the source format was.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			// The bitmap is recycled in every case, including after a failed write.
			bitmap.recycle();
		}
	}
}
