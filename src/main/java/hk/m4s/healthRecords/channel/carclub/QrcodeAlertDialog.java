package hk.m4s.healthRecords.channel.carclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.util.SpUtil;

/**
 * Started as an Activity (with a dialog theme) from the technician profile. It shows the
 * technician's QR code, stored by TehnicalInfoActivity under SpUtil "Carcodeurl", and whether the
 * user follows the technician (extra "userFriend", "0" = not followed).
 */
public class QrcodeAlertDialog extends Activity implements View.OnClickListener {
	private SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_carclub_code_layout);
		sp = new SpUtil(this);
		ImageView show_marks = (ImageView) findViewById(R.id.show_marks);
		TextView follow_state = (TextView) findViewById(R.id.follow_state);
		ImageButton close = (ImageButton) findViewById(R.id.alert_close_btn);
		close.setOnClickListener(this);
		String userFriend = getIntent().getStringExtra("userFriend");
		if (userFriend != null) {
			if (userFriend.equals("0")) {
				follow_state.setText("您还未关注该技师");
			} else {
				follow_state.setText("您已关注该技师");
			}
		}
		if (sp.getString("Carcodeurl") != null && !sp.getString("Carcodeurl").equals("")) {
			Picasso.with(this).load(sp.getString("Carcodeurl"))
					.placeholder(R.drawable.test).into(show_marks);
		} else {
			Picasso.with(this).load(R.drawable.test).into(show_marks);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_close_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
