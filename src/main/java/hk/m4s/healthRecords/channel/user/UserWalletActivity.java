/*
 * Menu screen for the wallet. It sets its title from the "title" extra, and onClick sends each
 * tapped entry to its own wallet screen.
 */
package hk.m4s.healthRecords.channel.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hk.m4s.healthRecords.R;

public class UserWalletActivity extends Activity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_wallet);
		((TextView)this.findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Public with a single View parameter, the form layouts need for onClick binding; any id not
	 * listed is ignored.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.user_wallet_cash:
			Intent intent = new Intent(this, UserWalletCashActivity.class);
			startActivity(intent);
			break;
		case R.id.user_wallet_valuecard:
			// Reuses the intent variable declared in the cash case, because all cases share one
			// switch scope.
			intent = new Intent(this, UserWalletValueCardActivity.class);
			startActivity(intent);
			break;
		case R.id.user_wallet_secondcard:
			intent = new Intent(this, UserWalletCountCardActivity.class);
			startActivity(intent);
			break;
		case R.id.user_wallet_ticket:
			intent = new Intent(this, UserWalletTicketActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
