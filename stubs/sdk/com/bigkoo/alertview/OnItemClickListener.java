// Stand-in for Bigkoo AlertView's com.bigkoo.alertview.OnItemClickListener: o is the AlertView,
// position counts the destructive then the other buttons from 0; cancel is AlertView.CANCELPOSITION.
package com.bigkoo.alertview;

public interface OnItemClickListener {

	void onItemClick(Object o, int position);
}
