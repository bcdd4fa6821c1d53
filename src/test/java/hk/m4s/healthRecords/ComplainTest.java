/*
 * Files, lists and withdraws complaints about a repair, and appraises a repair, by driving the
 * screens through app. Results are checked in the bound user's record that the backend keeps, read
 * through user(). twoCars() writes straight into that record, so each test binds first.
 * complainAbout() builds the intent a repair's complaint button sends, and ComplainRecordRows
 * reads the complaint list without its header and footer rows.
 */
package hk.m4s.healthRecords;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import hk.m4s.healthRecords.channel.complain.AppraiseActivity;
import hk.m4s.healthRecords.channel.complain.ComplainActivity;
import hk.m4s.healthRecords.channel.complain.ComplainRecordActivity;
import hk.m4s.healthRecords.channel.repairs.ServerDetileActivity;
import hk.m4s.healthRecords.channel.user.ChannelUserFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Backend;

import static org.junit.Assert.*;

/** Complaints about a repair (filed, listed by car with their states, withdrawn) and the appraisal of a repair. */
public class ComplainTest extends AppRun {

    static final String PHONE = "13800138000";

    /**
     * The bound user's record in the backend, where complaints, appraisals, callbacks and cars are
     * kept.
     */
    JSONObject user() { return backend.userByPhone(PHONE); }

    /**
     * Looks a view up by its id name inside root only, so rows built with getView can be searched
     * before they are on screen.
     */
    View in(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The user's two cars, as the personal centre keeps them. */
    void twoCars() throws Exception {
        // car_id is "c" plus the plate from its fourth character on: 粤B12345 gives c2345, and
        // 粤B67890 gives c7890.
        JSONArray cars = new JSONArray();
        for (String plate : new String[]{"粤B12345", "粤B67890"})
            cars.put(new JSONObject().put("car_id", "c" + plate.substring(3)).put("car_plate", plate).put("car_type_id", "3001")
                    .put("car_type_name", "丰田/凯美瑞/2024款").put("buy_time", "2024-5-1").put("average_km", "").put("insurance_time", "")
                    .put("plate_time", "").put("car_price", "").put("vin", "").put("sn", ""));
        // The cars are set in the record directly, so the record screen lists 粤B12345 first and
        // 粤B67890 second.
        user().put("cars", cars);
    }

    /** RepairDetailsActivity's complaint button sends the repair, its car and its time (a TextView's text). */
    Intent complainAbout(String repairId, String plate) {
        // The cast picks putExtra's CharSequence overload, so time arrives as a CharSequence
        // extra, like a TextView's text.
        return new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class).putExtra("repair_id", repairId)
                .putExtra("carName", plate).putExtra("time", (CharSequence) "2026-12-01");
    }

    @Test
    public void aComplaintAboutARepairIsListedUnderItsCarAndWithdrawn() throws Exception {
        bindThroughTheApp(PHONE);
        twoCars();
        FragmentActivity main = (FragmentActivity) app.top();
        app.launch(complainAbout("R7", "粤B67890"));
        // The car shown comes from the intent's carName extra.
        assertEquals("粤B67890", text("repair_car"));
        app.click("complain_type");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        app.settle();
        // Item 1 of the type dialog is 维修质量.
        assertEquals("维修质量", text("complain_type"));
        app.type("complain_info", "更换的刹车片有异响");
        app.click("complain_commit");
        assertTrue(ShadowToast.showedToast("成功"));
        // The stored complaint carries the intent's repair and car and starts in state 0, which
        // the record list shows as 未受理.
        JSONObject filed = user().getJSONArray("complains").getJSONObject(0);
        assertEquals("粤B67890", filed.getString("car_plate"));
        assertEquals("R7", filed.getString("repair_id"));
        assertEquals("0", filed.getString("complain_state"));

        // 我的 -> 投诉记录
        assertSame(main, app.top());
        // The 投诉记录 row is found by its label, not by its position in the 我的 list.
        ChannelUserFragment me = tab(ChannelUserFragment.class);
        AdapterView<?> rows = (AdapterView<?>) in(me.getView(), "listview");
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) in(row, "user_label")).getText().toString().equals("投诉记录")) { row.performClick(); break; }
        }
        app.settle(1500, 20000); // the screen, then its car list
        assertTrue(app.top() instanceof ComplainRecordActivity);
        // The record screen opens on the first car, 粤B12345, which has no complaint.
        assertEquals("粤B12345", text("repair_car"));
        ListView complaints = (ListView) app.view("listview2");
        assertEquals(0, ComplainRecordRows.count(complaints));

        app.click("repair_up_down");
        AdapterView<?> cars = (AdapterView<?>) app.view("listview1");
        // Choosing the second car in the listview1 drop-down shows its one complaint.
        cars.getAdapter().getView(1, null, cars).performClick();
        app.settle();
        assertEquals("粤B67890", text("repair_car"));
        assertEquals(1, ComplainRecordRows.count(complaints));
        app.click("xlistview_footer_content"); // 查看更多, then the first car again: only its complaints (none)
        app.click("repair_up_down");
        cars.getAdapter().getView(0, null, cars).performClick();
        app.settle();
        // The first car still shows none after 查看更多, so the extra page did not carry the other
        // car's complaint over.
        assertEquals(0, ComplainRecordRows.count(complaints));
        app.click("repair_up_down");
        cars.getAdapter().getView(1, null, cars).performClick();
        app.settle();
        assertEquals(1, ComplainRecordRows.count(complaints));
        View complaint = ComplainRecordRows.row(complaints, 0);
        assertEquals("未受理", ((TextView) in(complaint, "list_item_cord_state")).getText().toString());
        assertEquals("维修质量", ((TextView) in(complaint, "list_item_cord_type")).getText().toString());
        assertEquals("更换的刹车片有异响", ((TextView) in(complaint, "list_item_cord_desc")).getText().toString());
        // Withdrawing sets the stored state from 0 to -1.
        in(complaint, "backout").performClick();
        app.settle();
        assertEquals("-1", user().getJSONArray("complains").getJSONObject(0).getString("complain_state"));
        assertFalse(app.top() instanceof ComplainRecordActivity); // the screen closes after the withdrawal
    }

    @Test
    public void anEmptyComplaintIsNotSent() throws Exception {
        bindThroughTheApp(PHONE);
        twoCars();
        app.launch(complainAbout("R8", "粤B12345"));
        app.click("complain_type");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        app.settle();
        app.click("complain_commit");
        // With a type chosen but no text, commit only shows a toast, and calls("complain/add")
        // stays 0, so no request reached the backend.
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("complain/add"));
    }

    @Test
    public void aRepairIsAppraisedItemByItem() throws Exception {
        bindThroughTheApp(PHONE);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), AppraiseActivity.class).putExtra("repair_id", "R9"));
        assertEquals("总体评价", text("top_title"));
        assertEquals("服务评价", text("body_title"));
        AdapterView<?> overall = (AdapterView<?>) app.view("listview1");
        // The overall list holds three grades. Position 1 (一般) is stored below as resultValue 2.
        assertEquals(3, overall.getAdapter().getCount());
        overall.performItemClick(null, 1, 1); // 一般
        ListView items = (ListView) app.view("body_listview1");
        for (int i = 0; i < 3; i++)
            ((RatingBar) in(items.getAdapter().getView(i, null, items), "room_ratingbar")).setRating(4 - i);
        app.click("appraise_commit");
        assertTrue(app.top() instanceof ServerDetileActivity); // the appraisal's summary, with the server's text
        assertEquals("感谢您的评价", app.top().getIntent().getStringExtra("info"));
        // The answers start with the overall grade (itemId t2), then the three item ratings.
        // Answer 4 holds 5, a value this test does not set.
        JSONArray answers = user().getJSONArray("appraisals").getJSONObject(0).getJSONArray("answers");
        assertEquals("R9", user().getJSONArray("appraisals").getJSONObject(0).getString("repair_id"));
        assertEquals("t2", answers.getJSONObject(0).getString("itemId"));
        assertEquals("2", answers.getJSONObject(0).getString("resultValue"));
        assertEquals("4.0", answers.getJSONObject(1).getString("resultValue"));
        assertEquals("2.0", answers.getJSONObject(3).getString("resultValue"));
        assertEquals("5", answers.getJSONObject(4).getString("resultValue"));
    }

    /** The complaint list is an XListView: its first row is the pull-down header. */
    static class ComplainRecordRows {
        /**
         * Before an adapter is set, count() gives 0. Otherwise it subtracts the header and footer
         * rows, so 3 adapter rows with one header and one footer count as 1 complaint.
         */
        static int count(ListView list) {
            return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - ((android.widget.HeaderViewListAdapter) list.getAdapter()).getHeadersCount()
                    - ((android.widget.HeaderViewListAdapter) list.getAdapter()).getFootersCount();
        }
        static View row(ListView list, int i) {
            // getView is taken from the wrapped adapter, so i counts complaints only and skips the
            // header.
            android.widget.HeaderViewListAdapter a = (android.widget.HeaderViewListAdapter) list.getAdapter();
            return a.getWrappedAdapter().getView(i, null, list);
        }
    }
}
