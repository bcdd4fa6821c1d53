package hk.m4s.healthRecords;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import hk.m4s.healthRecords.channel.user.UserCarType2Activity;
import hk.m4s.healthRecords.channel.user.UserCarType3Activity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import hk.m4s.healthRecords.db.DBManager;
import hk.m4s.healthRecords.db.DbOpenHelper;
import hk.m4s.healthRecords.main.MainActivity;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the car, shop and store tests share: the user's taps on lists, bars, pop-ups and main tabs. */
public abstract class ShopRun extends AppRun {

    @Before
    public void nothingLeftOverFromAnEarlierTest() throws Exception {
        UserCarType2Activity.carName = "";
        UserCarType2Activity.carId = "";
        UserCarType3Activity.carTypeName = "";
        UserCarType3Activity.carTypeId = "";
        UserCarType3Activity.logo = null;
        // the local cart store's singletons outlive the app between tests in one JVM
        ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "instance", null);
        WXAPIFactory.nextPayErrCode = -2;
        PayTask.nextResult = null;
    }

    static ListAdapter inner(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Taps row `position` of a list (the XListView's header is row 0). */
    void tap(AdapterView<?> list, int position) throws Exception {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    /** Drags a range bar's thumb from one fraction of its width to another, as a finger does. */
    static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 4f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    /** A main tab's fragment, as MainActivity keeps it (field name). */
    static Fragment fragment(MainActivity a, String field) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return (Fragment) f.get(a);
    }

    static View in(Fragment f, String id) {
        View v = f.getView().findViewById(f.getResources().getIdentifier(id, "id", f.getActivity().getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    /** Pulls a list down from its top and lets go, as a finger does to refresh it. */
    static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 5; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 100 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 510, 0));
    }

    /** Taps row `position` of the list in the latest pop-up window (layout filedialogitem). */
    void popupItem(int position) throws Exception {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pw.getContentView().findViewById(R.id.list);
        tap(list, position);
    }

    /**
     * The personal centre's car-type picker (brand, series, style): it leaves its pick in the statics of
     * UserCarType2Activity (with selectCarType "1") or UserCarType3Activity and closes; here that pick is given,
     * the picker opened from `button` and left with back.
     */
    void pickCarType(String button, String name, String id) throws Exception {
        Activity caller = app.top();
        UserCarType2Activity.carName = name;
        UserCarType2Activity.carId = id;
        UserCarType3Activity.carTypeName = name;
        UserCarType3Activity.carTypeId = id;
        if (button != null) app.click(button);
        while (app.top() != caller) app.back();
    }
}
