/*
 * Tests of the personal-centre tab and the profile editor, run through the Driver and backend that
 * AppRun holds. Each test seeds fields or lists on the backend's user record before the phone is
 * bound in the app, so the screens show that data when they open. The test then taps views and
 * checks both the text on screen and what the backend stored. The static helpers find the main
 * screen's user fragment by reflection and find list rows by their visible text. They click a row
 * and call settle, so the next activity is on top; VehicleTest and WalletTest reuse them.
 */
package hk.m4s.healthRecords;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import hk.m4s.healthRecords.channel.notice.UserNoticesActivity;
import hk.m4s.healthRecords.channel.user.*;
import hk.m4s.healthRecords.main.MainActivity;
import hk.m4s.healthRecords.util.SpUtil;
import host.Driver;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The personal-centre tab, its rows, and the profile screens (J1-J10). */
public class UserCentreTest extends AppRun {
    /**
     * Each test class binds its own number, so a record seeded in one class does not carry into
     * another.
     */
    static final String PHONE = "13800138001";

    /** The "我的" tab's fragment of the main screen. */
    static ChannelUserFragment centre(Driver app) {
        try {
            // The fragment is held in a private field, so it is read by reflection; this only
            // works while MainActivity is on top, and a missing field becomes an AssertionError
            // that fails the test.
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("userFragment");
            f.setAccessible(true);
            return (ChannelUserFragment) f.get(app.top());
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    static View centreView(Driver app, String id) {
        // An unknown id name resolves to 0, which matches no view, so the caller gets null and its
        // cast or click fails.
        View root = centre(app).getView();
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /** Taps the personal-centre row with this label, as the user does. */
    static void row(Driver app, String label) throws Exception {
        ListView list = (ListView) centreView(app, "listview");
        // Rows are built fresh from the adapter rather than taken from the list's children, so
        // rows scrolled off screen are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Labels are compared exactly, unlike rowWith, and the first match wins.
            if (((TextView) v.findViewById(R.id.user_label)).getText().toString().equals(label)) {
                // A click on a view built this way runs only that view's own listener, not the
                // list's item-click listener, so it opens a screen only because each row sets its
                // own.
                v.performClick();
                app.settle();
                return;
            }
        }
        // Reached only when no row has the label; settle is never called in that case.
        throw new AssertionError("no row " + label);
    }

    /** The row of a list that shows this text (within a label); the rows carry their own click listeners. */
    static View rowWith(Driver app, String listId, String text) {
        ListView list = (ListView) app.view(listId);
        // Attached children are tried first, so a row already on screen is the one clicked; only
        // then are copies built from the adapter.
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // The match is a substring one and the first row wins, so asking for "P1" would also
            // match a row showing "P10" if that row came first.
            if (shows(v, text)) return v;
        }
        throw new AssertionError("no row " + text + " in " + listId);
    }

    static boolean shows(View v, String text) {
        // Only the leaf's own visibility is checked, so a visible TextView inside a GONE parent
        // still counts; EditText and Button count as well, being TextViews.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void tap(Driver app, String listId, String text) throws Exception {
        // The static form used by WalletTest; VehicleTest keeps its own copy bound to its driver.
        rowWith(app, listId, text).performClick();
        app.settle();
    }

    @Test
    public void theTabShowsLevelUnreadRemindersAndTheConfiguredRows() throws Exception {
        JSONObject user = bound();
        user.put("score", 1200).put("name", "陈大文");
        // Two reminders are added: n1 is unread and n2 is read, so the badge below must count one.
        JSONArray reminds = standin.Backend.listOf(user, "reminds");
        reminds.put(new JSONObject().put("notice_id", "n1").put("title", "保养提醒").put("content", "该保养了").put("notice_time", "2026-12-01 09:00:00").put("notice_type", "1").put("is_read", "0"));
        reminds.put(new JSONObject().put("notice_id", "n2").put("title", "年检").put("content", "年检到期").put("notice_time", "2026-12-02 09:00:00").put("notice_type", "1").put("is_read", "1"));
        // Binding happens after the seeding, so the tab reads the score, name and reminders as it
        // opens.
        bindThroughTheApp(PHONE);

        assertEquals("级别：银卡会员", ((TextView) centreView(app, "user_grade")).getText().toString());
        assertEquals("陈大文(" + PHONE + ")", ((TextView) centreView(app, "user_name_phone")).getText().toString());
        assertEquals(View.VISIBLE, centreView(app, "user_message_number").getVisibility());
        assertEquals("1", ((TextView) centreView(app, "user_message_num")).getText().toString());
        assertEquals(13, ((ListView) centreView(app, "listview")).getAdapter().getCount());

        centreView(app, "user_message").performClick();
        app.settle();
        assertTrue(app.top() instanceof UserNoticesActivity);
        // Back to MainActivity before the next centreView, because the fragment is only reachable
        // while the main screen is on top.
        app.back();
        centreView(app, "user_user").performClick();
        app.settle();
        assertTrue(app.top() instanceof UserEditActivity);
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        bindThroughTheApp(PHONE);
        // Each pair is a row label and the simple class name of the screen it must open.
        String[][] rows = {{"车辆管理", "UserCarActivity"}, {"我的钱包", "UserWalletActivity"}, {"我的积分", "UserScoreActivity"},
                {"金融设置", "UserFinanceActivity"}, {"预约维修记录", "RepairCordActivity"}, {"推荐企业维修记录", "RepairCordsActivity"},
                {"提醒设置", "UserPushSetActivity"}, {"使用指南", "UserGuidActivity"}, {"兑换礼品记录", "UserGiftRecordActivity"},
                {"参加活动记录", "UserActivityRecordActivity"}, {"购买商品记录", "UserActivityBuyRecordActivity"},
                {"投诉记录", "ComplainRecordActivity"}};
        for (String[] r : rows) {
            row(app, r[0]);
            Activity top = app.top();
            // The label is the assertion message, so a failure names the row that opened the wrong
            // screen.
            assertEquals(r[0], r[1], top.getClass().getSimpleName());
            // Every screen above the main one is finished, however many the row left, so the next
            // row() finds the centre fragment again.
            while (!(app.top() instanceof MainActivity)) { app.top().finish(); app.settle(); }
        }
    }

    /** The user of PHONE, made as a first binding makes it (the app then binds the same phone). */
    private JSONObject bound() throws Exception {
        // The user is created on the backend first, so a test can add fields to the record before
        // the app binds the same phone and shows them.
        backend.bind(PHONE);
        return backend.userByPhone(PHONE);
    }

    private void openProfile() throws Exception {
        bindThroughTheApp(PHONE);
        // The header view opens the profile editor, as the first test checks.
        centreView(app, "user_user").performClick();
        app.settle();
    }

    @Test
    public void theProfileShowsTheStoredFieldsAndTheBirthdayIsChanged() throws Exception {
        bound().put("name", "陈大文").put("nickname", "大文").put("address", "广州市天河区").put("birthday", "1990-5-20");
        openProfile();
        assertEquals(PHONE, text("user_edit_phone"));
        assertEquals("姓名  陈大文", text("user_edit_name"));
        assertEquals("昵称 大文", text("user_edit_nickname"));
        assertEquals("送货地址  广州市天河区", text("user_edit_address"));
        assertEquals("生日  1990-5-20", text("user_edit_birthday"));

        app.click("user_edit_birthday_layout");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the stored year.
        assertEquals(1990, d.getDatePicker().getYear());
        // DatePicker months are zero-based: month index 0 is stored as month 1, and no part is
        // zero-padded.
        d.updateDate(1991, 0, 8);
        app.dialog("positive");
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("1991-1-8", backend.userByPhone(PHONE).getString("birthday"));
        // After a change the label uses a colon form, unlike the form shown when the screen opens.
        assertEquals("生日：1991-1-8", text("user_edit_birthday"));
    }

    static byte[] photo() {
        // A tiny PNG is enough for the app to decode the picked image; its bytes are served for
        // the gallery Uri below.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aPickedAndCroppedPhotoBecomesTheAvatarAndANewQrCard() throws Exception {
        openProfile();
        UserEditActivity edit = (UserEditActivity) app.top();
        app.click("set_photo");
        // Item 0 of the photo menu is the album choice.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 从相册选择
        app.settle();
        // Intents the app sends outside itself are recorded in app.outside; the last one is the
        // gallery pick.
        Intent pick = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://gallery.example/images/1");
        // The content resolver must serve bytes for the Uri, or the app could not read the picked
        // image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(photo()));
        // receiveResult looks up the request code the pick was started with, so the app's result
        // handler sees the right request.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        app.settle();
        // After the pick the app asks for a crop; the crop result comes back with an empty data
        // Intent.
        Intent crop = app.outside.get(app.outside.size() - 1);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        app.settle();

        JSONObject user = backend.userByPhone(PHONE);
        SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
        // The upload gives the user a logo on the image host, and the app's prefs then hold the
        // same logo and QR card URLs as the backend.
        assertTrue(user.getString("logo").startsWith("http://img.example/upload/files/"));
        assertEquals(user.getString("logo"), sp.getString("logo"));
        assertEquals(user.getString("codeurl"), sp.getString("codeurl"));
    }

    @Test
    public void nameNicknameAndAddressAreSavedAndAnEmptyNameIsRefused() throws Exception {
        openProfile();
        app.click("user_edit_name_layout");
        // A name of only spaces counts as empty: it is refused and nothing reaches the backend.
        app.type("user_editname_name", "  ");
        app.click("user_editname_ok");
        assertTrue(ShadowToast.showedToast("姓名不能为空"));
        assertFalse(backend.userByPhone(PHONE).has("name"));
        // The same editor stays open after the refusal, so the field is typed again without
        // reopening it.
        app.type("user_editname_name", "陈大文");
        app.click("user_editname_ok");
        assertEquals("姓名  陈大文", text("user_edit_name"));

        app.click("user_edit_nickname_layout");
        // Nickname and address use the same editor layout, hence the same field and button ids.
        app.type("user_editname_name", "大文");
        app.click("user_editname_ok");
        assertEquals("昵称 大文", text("user_edit_nickname"));

        app.click("user_edit_address_layout");
        app.type("user_editname_name", "广州市天河区体育西路1号");
        app.click("user_editname_ok");
        assertEquals("送货地址  广州市天河区体育西路1号", text("user_edit_address"));

        JSONObject user = backend.userByPhone(PHONE);
        assertEquals("陈大文", user.getString("name"));
        assertEquals("大文", user.getString("nickname"));
        assertEquals("广州市天河区体育西路1号", user.getString("address"));
    }

    @Test
    public void theBoundPhoneIsChangedWithItsVerifyCode() throws Exception {
        openProfile();
        app.click("user_edit_phone_layout");
        assertEquals("绑定的手机号：" + PHONE, text("user_editphone_bind"));
        sp().edit().putLong("sendTime", 0).commit(); // the binding's code was sent more than a minute ago
        app.click("user_editphone_change");
        app.type("bindphone_phone", "13900139000");
        app.click("bindphone_getcode");
        String code = backend.smsCode("13900139000");
        assertNotNull(code);
        // A wrong code is chosen that differs from the real one, whatever the backend sent.
        app.type("bindphone_code", code.equals("000000") ? "111111" : "000000");
        app.click("bindphone_bind");
        assertTrue(ShadowToast.showedToast("修改失败：验证码错误"));

        app.type("bindphone_code", code);
        app.click("bindphone_bind");
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertTrue(app.top() instanceof UserEditActivity);
        assertEquals("13900139000", text("user_edit_phone"));
        // The record moves to the new phone, so the old phone has no user left.
        assertNull(backend.userByPhone(PHONE));
        // The client key saved in prefs follows the record to the new phone.
        assertEquals(backend.userByPhone("13900139000").getString("client_key"), sp().getString("key", null));
        // The count covers both sends, because the earlier binding also asked for a code.
        assertEquals(2, calls("user/getVerifyCode")); // the binding's code and this one
    }

    @Test
    public void theQrCardShowsNamePhoneAndTheRulesPageOpens() throws Exception {
        bound().put("name", "陈大文");
        openProfile();
        app.click("user_edit_code_layout");
        assertEquals("陈大文", text("my_name"));
        assertEquals(PHONE, text("my_phone"));
        // The QR card is a dialog, and its close button dismisses it.
        app.click("alert_close_btn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        app.click("user_edit_rule");
        assertTrue(app.top() instanceof UserRuleActivity);
        // The rules page loads the member page for the company id.
        assertEquals("http://img.example:20008/server/B10003/web/member.html?comid=B10003",
                shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl());
    }
}
