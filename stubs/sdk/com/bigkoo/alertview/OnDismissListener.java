// Stand-in for Bigkoo AlertView's com.bigkoo.alertview.OnDismissListener (o is the AlertView).
package com.bigkoo.alertview;

public interface OnDismissListener {

	void onDismiss(Object o);
}
