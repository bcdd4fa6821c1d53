/*
 * Builds a title-less spinner ProgressDialog that shows a fixed wait message and is not dismissed
 * by touches outside its window.
 */
package hk.m4s.healthRecords.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class WaitDialog extends ProgressDialog {

    public WaitDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setProgressStyle(STYLE_SPINNER);
        setMessage("请稍后");

    }
}
