package com.view.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.volley.MultipartRequest;
import hk.m4s.healthRecords.volley.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The photo slots (three on every form) of a screen that attaches photos to what it posts. The add
 * button asks for the gallery (request 0) or the camera (request 1); the photo, decoded to about
 * maxSide, goes to PhotoPickActivity to be clipped (request 3) when the screen clips, then shows in
 * the first free slot, is written to the upload folder and uploaded at once; the answer is its URL.
 * The screen hands its onActivityResult here and posts getImgList / getImgUrl.
 *
 * PhotoPickActivity reads the photo to clip from the static bmpPhoto of the calling screen's class
 * (SOSActivity's first) and leaves the clip in SOSActivity.bmpPhoto, so a screen that clips
 * overrides setBmpPhoto to set its own bmpPhoto.
 */
public class PhotoSlots implements DialogInterface.OnClickListener {
	public static final int REQUEST_ALBUM = 0;
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_CLIP = 3;

	private final Activity activity;
	private final View add;
	private final int maxSide;
	private final boolean clip;
	/** Per slot: the view whose visibility tells the slot is taken, its image, file name and URL. */
	private final List<View> shown = new ArrayList<View>();
	private final List<ImageView> images = new ArrayList<ImageView>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<String> urls = new ArrayList<String>();
	private ProgressDialog progress;

	/**
	 * @param add the add button, hidden while every slot is taken
	 * @param clip whether a picked photo goes through PhotoPickActivity before it is attached
	 */
	public PhotoSlots(Activity activity, View add, int maxSide, boolean clip) {
		this.activity = activity;
		this.add = add;
		this.maxSide = maxSide;
		this.clip = clip;
	}

	/**
	 * Adds a slot: the view shown while it holds a photo (the image or its frame), the image and the
	 * file name it is written and uploaded under.
	 */
	public PhotoSlots addSlot(View shown, ImageView image, String fileName) {
		this.shown.add(shown);
		images.add(image);
		fileNames.add(fileName);
		urls.add(null);
		return this;
	}

	/**
	 * Where PhotoPickActivity finds the photo to clip: the screen's own static bmpPhoto (set to null
	 * once the clip is back).
	 */
	protected void setBmpPhoto(Bitmap bitmap) {
	}

	/** The add button: the gallery or the camera, while a slot is free. */
	public void pick() {
		if (freeSlot() < 0) {
			Const.showToast(activity, "您只能添加三张图片");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("添加图片");
			builder.setItems(new String[] { "从相册选择", "拍照" }, this);
			builder.create().show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// 从本地相册获取
		case 0:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_ALBUM);
			break;
		// 拍照获取
		case 1:
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = cameraFile();
			if (path.getParentFile().exists() || path.getParentFile().mkdirs()) {
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
			}
			activity.startActivityForResult(intent2, REQUEST_CAMERA);
			break;
		default:
			break;
		}
	}

	private static File cameraFile() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				Const.APP_PATH + "tmp.jpg");
	}

	/** The results of the gallery, the camera and the clipping; any other request is left alone. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CLIP) {
			Bitmap photo = SOSActivity.bmpPhoto;
			SOSActivity.bmpPhoto = null;
			setBmpPhoto(null);
			if (photo != null) {
				attach(photo);
			}
			return;
		}
		if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
			return;
		}
		Bitmap bitmap = null;
		File photo = null;
		if (requestCode == REQUEST_CAMERA) {
			if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				photo = cameraFile();
			}
		} else if (data != null) {
			String img_path = MediaFileManager.getPath(activity, data.getData(),
					MediaStore.Images.Media.DATA);
			if (img_path != null) {
				photo = new File(img_path);
			}
		}
		if (bitmap == null && photo != null) {
			bitmap = MediaFileManager.decodeSampledBitmapFromFile(photo, maxSide);
			if (requestCode == REQUEST_CAMERA) {
				photo.delete();
			}
		}
		if (bitmap == null) {
			return;
		}
		if (!clip) {
			attach(bitmap);
			return;
		}
		// The clipping screen shows SOSActivity.bmpPhoto first, so an earlier clip must not stay there.
		SOSActivity.bmpPhoto = null;
		setBmpPhoto(bitmap);
		PhotoPickView.pickType = PhotoPickView.PICK_TYPE_IMGMSG;
		activity.startActivityForResult(new Intent(activity, PhotoPickActivity.class), REQUEST_CLIP);
	}

	/** Shows the photo in the first free slot, writes its file and uploads it. */
	private void attach(Bitmap photo) {
		int index = freeSlot();
		if (index < 0) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		images.get(index).setImageBitmap(photo);
		shown.get(index).setVisibility(View.VISIBLE);
		MediaFileManager.writeFile(activity, "0", fileNames.get(index), baos.toByteArray());
		upload(fileNames.get(index));
	}

	private int freeSlot() {
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).getVisibility() == View.GONE) {
				return i;
			}
		}
		return -1;
	}

	/** Uploads the slot's file (already shown and written); the answer is the photo's URL. */
	public void upload(String fileName) {
		final int index = fileNames.indexOf(fileName);
		if (freeSlot() < 0) {
			add.setVisibility(View.GONE);
		}
		progress = ProgressDialog.show(activity, null, "图片上传中，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("comid", Const.COMID);
		File file = MediaFileManager.makeFile(activity, "0", fileName);
		RequestManager.addRequest(new MultipartRequest(Const.API_URL_UPLOAD,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progress.dismiss();
						urls.set(index, response.trim());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(activity, "上传图片失败：" + error.getMessage());
						remove(index);
						error.printStackTrace();
					}
				}, fileName, file, map), "upload");
	}

	/** Empties a slot (its delete button); the add button shows again. */
	public void remove(int index) {
		shown.get(index).setVisibility(View.GONE);
		urls.set(index, null);
		add.setVisibility(View.VISIBLE);
	}

	public void clear() {
		for (int i = 0; i < shown.size(); i++) {
			remove(i);
		}
	}

	/** The uploaded photos of the taken slots, each {"image_url": url}. */
	public JSONArray getImgList() throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = 0; i < shown.size(); i++) {
			String url = urls.get(i);
			if (shown.get(i).getVisibility() == View.VISIBLE && url != null && !url.equals("")) {
				array.put(new JSONObject().put("image_url", url));
			}
		}
		return array;
	}

	/** getImgList as a JSON string, or "" when there is none. */
	public String getImgUrl() throws JSONException {
		JSONArray array = getImgList();
		return array.length() > 0 ? array.toString() : "";
	}

	/** Closes the upload's progress dialog along with the screen. */
	public void onDestroy() {
		if (progress != null) {
			progress.dismiss();
		}
	}
}
