package com.view.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import hk.m4s.healthRecords.main.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用文件（图标、广告图、待上传图片）的读写：保存在应用的外部文件目录下的 m4s4/B10003/&lt;dir&gt;/，
 * 外部存储不可用时改用应用内部文件目录
 */
public class MediaFileManager {
	private static final String TAG = "MediaFileManager";

	private MediaFileManager() {
	}

	private static File getDir(Context context, String dir) {
		File base = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		return new File(base, Const.APP_PATH + dir);
	}

	public static File makeFile(Context context, String dir, String name) {
		return new File(getDir(context, dir), name);
	}

	public static boolean fileExists(Context context, String dir, String name) {
		return makeFile(context, dir, name).exists();
	}

	/**
	 * 文件不存在或无法解码时返回 null
	 */
	public static Bitmap readBitmap(Context context, String dir, String name) {
		File file = makeFile(context, dir, name);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static void writeFile(Context context, String dir, String name, byte[] data) {
		File folder = getDir(context, dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		boolean written = false;
		try {
			out = new FileOutputStream(new File(folder, name));
			out.write(data);
			out.flush();
			written = true;
		} catch (IOException e) {
			Log.e(TAG, "写文件失败：" + name, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignore) {
				}
			}
			if (!written) {
				new File(folder, name).delete();
			}
		}
	}

	public static void delete(Context context, String dir, String name) {
		File file = makeFile(context, dir, name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 同步下载（在工作线程调用），失败返回 null
	 */
	public static byte[] downloadFile(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "下载失败：" + url + " " + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "下载失败：" + url, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 相册返回的文件路径（file: 地址，或媒体库的 column 列），取不到时返回 null
	 */
	public static String getPath(Context context, Uri uri, String column) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 按 2 的幂缩小解码，使较长的边不小于且接近 maxSide
	 */
	public static Bitmap decodeSampledBitmapFromFile(File file, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int longer = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longer / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
