/*
 * Feeds JSON pushes to the app with app.push, reads the posted notifications from the
 * NotificationManager shadow and opens the latest one with app.notification(). Notice and activity
 * pushes resolve to their detail pages through plugin_name and info_id. A notice can also be
 * shared, and the share is recorded with the pushed notice's id. Technician pushes, told apart by
 * their type field, show dialogs on the main screen: one leads to payment with the pushed keyCode
 * and price, the other only shows its text and posts no notification.
 */
package hk.m4s.healthRecords;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import hk.m4s.healthRecords.channel.carclub.PayMoneyActivity;
import hk.m4s.healthRecords.channel.activity.MyActivityDetailActivity;
import hk.m4s.healthRecords.channel.user.UserNoticeDetailActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pushes reach the app's push receiver: notifications that open the pushed page, technicians' messages as dialogs. */
public class PushTest extends AppRun {

    @Test
    public void aPushedNoticeOrActivityOpensItsPageFromTheNotification() throws Exception {
        bindThroughTheApp("13800138031");
        // Seeds reminder N5 so the notice page has a record matching the push's info_id.
        standin.Backend.listOf(backend.userByPhone("13800138031"), "reminds").put(new org.json.JSONObject()
                .put("notice_id", "N5").put("title", "保养提醒").put("content", "您的爱车该保养了").put("notice_time", "2026-12-01 10:00"));
        app.push("{\"title\":\"保养提醒\",\"content\":\"您的爱车该保养了\",\"info_id\":\"N5\",\"plugin_name\":\"M4S_NoticeView\"}");
        Notification n = latestNotification();
        assertEquals("保养提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的爱车该保养了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        app.notification();
        assertTrue(app.top() instanceof UserNoticeDetailActivity);
        // The page is told it was opened from a push.
        assertTrue(app.top().getIntent().getBooleanExtra("push", false));
        assertEquals("http://img.example:20008/server/B10003/web/notice.html?notice_id=N5", lastUrl());
        app.click("share"); // the share link and text set for notices, then the share panel
        app.dialog("Wechat");
        assertEquals(1, calls("share/shareResult"));
        org.json.JSONObject shared = backend.userByPhone("13800138031").getJSONArray("shares").getJSONObject(0);
        assertEquals("Wechat", shared.getString("share_type"));
        assertEquals("N5", shared.getString("keycode")); // the pushed notice is the one shared
        app.back();

        app.push("{\"title\":\"新春保养礼包\",\"content\":\"免费领取\",\"info_id\":\"a1\",\"plugin_name\":\"M4S_ActivityView\"}");
        app.notification(); // the activity page, resolved through the same call
        assertTrue(app.top() instanceof MyActivityDetailActivity);
        assertEquals("http://img.example:20008/server/B10003/web/activity1.html?keycode=a1", lastUrl());
        app.back();

        app.push("{\"title\":\"车险续保\",\"content\":\"咨询顾问\",\"info_id\":\"a3\",\"plugin_name\":\"M4S_ActivityView\"}");
        app.notification(); // its two buttons share the row
        android.view.ViewGroup buttons = (android.view.ViewGroup) app.view("lineartLayout");
        // Both buttons are laid out in one row, and the second still gets a width above zero.
        assertEquals(2, buttons.getChildCount());
        assertTrue(buttons.getChildAt(1).getWidth() > 0);
    }

    private String lastUrl() {
        return shadowOf((android.webkit.WebView) app.view("webview")).getLastLoadedUrl();
    }

    @Test
    public void aTechnicianTakingTheTaskAsksForPaymentOnTheMainScreen() throws Exception {
        bindThroughTheApp("13800138032");
        app.push("{\"title\":\"技师消息\",\"content\":\"技师已接单\",\"type\":\"task1\",\"keyCode\":\"T77\",\"price\":\"120\"}");
        assertTrue(app.top() instanceof MainActivity);
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("该技师已接单，请支付费用", dialog.getMessage().toString());
        app.dialog("positive");
        assertTrue(app.top() instanceof PayMoneyActivity);
        // The pushed keyCode and price are passed on to the payment screen.
        assertEquals("T77", app.top().getIntent().getStringExtra("keyCode"));
        assertEquals("120", app.top().getIntent().getStringExtra("price"));
    }

    @Test
    public void aTechniciansMessageGivesOneDialogAfterTheMainScreenIsResumedAgain() throws Exception {
        bindThroughTheApp("13800138033");
        // Leaves and resumes the main screen twice before the push, so a repeated resume must
        // still give exactly one payment dialog.
        for (int i = 0; i < 2; i++) {
            app.click("user_message"); // the reminders, then back to the main screen
            app.back();
        }
        assertTrue(app.top() instanceof MainActivity);
        app.push("{\"title\":\"技师消息\",\"content\":\"技师已接单\",\"type\":\"task1\",\"keyCode\":\"T78\",\"price\":\"80\"}");
        int shown = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && "该技师已接单，请支付费用".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) shown++;
        assertEquals(1, shown);
    }

    @Test
    public void aTechniciansNoteShowsItsText() throws Exception {
        bindThroughTheApp("13800138033");
        app.push("{\"title\":\"技师消息\",\"content\":\"技师暂时无法接单\",\"type\":\"taskNo\",\"keyCode\":\"T78\"}");
        assertEquals("技师暂时无法接单", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A taskNo push shows only its dialog and posts no notification.
        assertTrue(latestNotifications().isEmpty());
    }

    private List<Notification> latestNotifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    private Notification latestNotification() {
        List<Notification> all = latestNotifications();
        // Fails with a message when nothing was posted; otherwise the last notification posted is
        // returned.
        assertFalse("no notification", all.isEmpty());
        return all.get(all.size() - 1);
    }
}
