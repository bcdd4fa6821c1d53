package hk.m4s.healthRecords.channel.carclub;

import android.content.Context;

/**
 * Action item, displayed as a menu entry with text.
 */

public class ActionItem {
    /**
     * Title text as shown in the menu entry.
     */
    public CharSequence mTitle;

    /**
     * Constructor
     * 
     * @param context
     *            Context
     * @param titleId
     *            Action title Resource id
     */
    public ActionItem(Context context, int titleId) {
        // The resource is resolved once, here; later resource or locale changes do not update
        // mTitle.
        mTitle = context.getResources().getText(titleId);
    }

    /**
     * Constructor
     * 
     * @param title
     *            Action title
     */
    public ActionItem(Context context, CharSequence title) {
        mTitle = title;
    }
}
