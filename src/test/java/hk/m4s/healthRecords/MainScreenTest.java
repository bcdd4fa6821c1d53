/*
 * Binds a user through the app and checks the main screen: each channel named in the stored
 * dash-joined list gets a pager page with an opened view and a tab whose label and top icon come
 * from stored preferences. It then checks what start-up left behind: the adviser list fetched and
 * saved as local contacts, a push token on the user's record, province data stored, exactly one IM
 * binding call, and an IM login whose id matches the user's record. A second test rotates the
 * screen and pages through every tab, then checks that all pages still have views.
 */
package hk.m4s.healthRecords;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import hk.m4s.healthRecords.chat.HXSDKHelper;
import hk.m4s.healthRecords.db.UserDao;
import hk.m4s.healthRecords.main.MainActivity;
import hk.m4s.healthRecords.util.SpUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class MainScreenTest extends AppRun {

    @Test
    public void everyTabOpensAndTheStartUpCallsReachTheBackend() throws Exception {
        bindThroughTheApp("13800138000");
        assertTrue(app.top() instanceof MainActivity);

        // An empty stored value would split into one empty name, so the count of 20 also proves
        // the channel list was saved.
        String[] names = sp().getString("channel_names", "").split("-");
        assertEquals(20, names.length);
        ViewPager pager = (ViewPager) app.view("pager");
        assertEquals(names.length, pager.getAdapter().getCount());
        assertEquals(names.length, pager.getChildCount()); // every tab's fragment has opened its view
        ViewGroup tabs = (ViewGroup) ((ViewGroup) app.view("indicator")).getChildAt(0);
        for (int i = 0; i < names.length; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Each label key is the channel name followed by its tab index and "_label", so a
            // channel "X" at position 3 is read from "X3_label".
            assertEquals(sp().getString(names[i] + i + "_label", null), tab.getText().toString());
            // Index 1 of the compound drawables is the top one, so each icon must sit above its
            // label.
            Drawable icon = tab.getCompoundDrawables()[1];
            assertNotNull(names[i], icon);
        }

        JSONObject user = backend.userByPhone("13800138000");
        assertTrue(calls("im/adviserList") > 0);
        assertTrue(new UserDao(RuntimeEnvironment.getApplication()).getContactList().containsKey("adviser101"));
        assertFalse(user.optString("push_token").isEmpty());
        assertTrue(new SpUtil(RuntimeEnvironment.getApplication()).getString("provinceJson").contains("广东省"));
        // Exactly one call, so start-up must not repeat the IM binding.
        assertEquals(1, calls("CarPhoneByData/bingIM"));
        assertTrue(HXSDKHelper.getInstance().isLogined());
        assertEquals(user.getString("imusername"), HXSDKHelper.getInstance().getHXId());
    }

    @Test
    public void theMainScreenTurnedSidewaysKeepsItsTabs() throws Exception {
        bindThroughTheApp("13800138000");
        app.rotate();
        assertTrue(app.top() instanceof MainActivity);
        ViewPager pager = (ViewPager) app.view("pager");
        // Each page is selected once after the rotation, and settle then lets the pending work
        // finish before the pages are counted.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) pager.setCurrentItem(i); // each tab refreshes as it shows
        app.settle();
        assertEquals(20, pager.getChildCount());
    }
}
