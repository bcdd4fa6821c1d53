/*
 * Hosts the rescue form inside a fragment and hands the actual report to SOSActivity.submit.
 * onCreateView builds three PhotoSlots slots and takes the position from the application's last
 * known location, unless addr already holds one. The public position and slot fields are left open
 * for the host activity to fill. On success, submit clears the photos so the fragment stays usable
 * for another report.
 */
package hk.m4s.healthRecords.channel.sos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.view.util.PhotoSlots;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.main.Const;
import hk.m4s.healthRecords.main.MyApplication;

/**
 * 渠道-紧急救援：位置（地图选点）、现场照片、一键报警、拨打救援电话。
 * 选点（100）、相册（0）、拍照（1）、裁剪（3）的结果由 MainActivity 接收后写入本页的公有字段并调用 upload。
 * 照片位、添加和上传由 PhotoSlots 管理。
 */
@SuppressLint("ValidFragment")
public final class ChannelSOSFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * This is null when the no-argument constructor is used, and then the layout's own title text
	 * stays.
	 */
	private String title;
	private MyApplication app;
	/**
	 * Public so a picked location can be stored from outside; they keep their defaults until a
	 * location is seeded or picked.
	 */
	public double longitude, latitude;
	public String addr;
	public TextView tvPosition;
	public View layout1, layout2, layout3;
	public ImageView ivImg1, ivImg2, ivImg3;
	private PhotoSlots photos;

	/**
	 * The system uses this constructor when it recreates the fragment, which leaves title null.
	 */
	public ChannelSOSFragment() {
	}

	public ChannelSOSFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app is normally set in onCreate. If getInstance returned null, the application object is
		// fetched and initialized here, before app.addr and app.sp are read.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_sos, container,
				false);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			tvTitle.setText(title);
		}
		tvPosition = (TextView) view.findViewById(R.id.sos_position);
		tvPosition.setOnClickListener(this);
		ivImg1 = (ImageView) view.findViewById(R.id.sos_img1);
		ivImg2 = (ImageView) view.findViewById(R.id.sos_img2);
		ivImg3 = (ImageView) view.findViewById(R.id.sos_img3);
		layout1 = (View) ivImg1.getParent();
		layout2 = (View) ivImg2.getParent();
		layout3 = (View) ivImg3.getParent();
		ImageView ivImageAdd = (ImageView) view.findViewById(R.id.sos_add);
		ivImageAdd.setOnClickListener(this);
		// 相册、拍照、裁剪的结果由 MainActivity 处理（解码 600、经 SOSActivity.bmpPhoto 裁剪）
		photos = new PhotoSlots(getActivity(), ivImageAdd, 600, true);
		// The order of the slots fixes the indices the delete buttons use: img1.png is slot 0 and
		// img3.png is slot 2.
		photos.addSlot(layout1, ivImg1, "img1.png").addSlot(layout2, ivImg2, "img2.png")
				.addSlot(layout3, ivImg3, "img3.png");
		view.findViewById(R.id.sos_delete1).setOnClickListener(this);
		view.findViewById(R.id.sos_delete2).setOnClickListener(this);
		view.findViewById(R.id.sos_delete3).setOnClickListener(this);
		view.findViewById(R.id.sos_commit).setOnClickListener(this);
		view.findViewById(R.id.sos_call).setOnClickListener(this);
		// 默认使用当前定位
		if (addr == null && app.addr != null && !app.addr.trim().equals("")) {
			// The addr == null check keeps a location already stored in this fragment when its
			// view is rebuilt. An application address made only of spaces counts as none.
			longitude = app.longitude;
			latitude = app.latitude;
			addr = app.addr;
		}
		// This runs after the seeding step, so either a picked or a default address is shown. With
		// neither, the layout's placeholder text remains.
		if (addr != null) {
			tvPosition.setText(addr);
		}
		return view;
	}

	/**
	 * 上传图片（文件已由 MainActivity 写入），返回的字符串为图片地址
	 */
	public void upload(final String fileName) {
		// 裁剪结果已取走
		SOSActivity.bmpPhoto = null;
		// The file already exists under fileName, and PhotoSlots owns its upload and the slot
		// state.
		photos.upload(fileName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sos_position:
			// This is started on the activity, not the fragment, so the result for request code
			// 100 arrives in the activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(
					new Intent(getActivity(), SOSPositionActivity.class), 100);
			break;
		case R.id.sos_add:
			photos.pick();
			break;
		case R.id.sos_delete1:
			photos.remove(0);
			break;
		case R.id.sos_delete2:
			photos.remove(1);
			break;
		case R.id.sos_delete3:
			photos.remove(2);
			break;
		case R.id.sos_commit:
			submit();
			break;
		case R.id.sos_call:
			// A blank stored number only shows a toast. Otherwise ACTION_CALL dials at once, which
			// needs the CALL_PHONE permission.
			String tel = app.sp.getString(Const.SP_CONFIG_SOS_TEL, "");
			if (tel.trim().equals("")) {
				Const.showToast(getActivity(), "暂无救援电话");
			} else {
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传报警信息：位置和现场照片
	 */
	private void submit() {
		// Validation, the request and the progress dialog all live in SOSActivity.submit. This
		// screen only decides what happens on success: the photo slots are emptied.
		SOSActivity.submit(getActivity(), app, longitude, latitude, addr, photos, new Runnable() {
			@Override
			public void run() {
				photos.clear();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
