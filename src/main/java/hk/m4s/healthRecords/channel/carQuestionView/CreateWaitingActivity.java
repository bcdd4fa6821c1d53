package hk.m4s.healthRecords.channel.carQuestionView;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import hk.m4s.healthRecords.R;

/**
 * Shown after a club was created, and whenever the user's own club is still waiting for approval
 * (state "0"). It only tells the user to wait.
 */
public class CreateWaitingActivity extends Activity implements View.OnClickListener {
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_car_shen);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
