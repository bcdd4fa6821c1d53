/*
 * Checks that both rescue screens send an alarm that lands in the bound user's sos_alarms list on
 * the backend. On the rescue tab, the position is picked on the map screen and a photo is added,
 * and after sending the form is emptied. The home tile's SOSActivity fills the position from where
 * the phone is and sends without photos, then closes.
 */
package hk.m4s.healthRecords;

import android.view.View;
import hk.m4s.healthRecords.channel.home.ChannelHomeFragment;
import hk.m4s.healthRecords.channel.sos.ChannelSOSFragment;
import hk.m4s.healthRecords.channel.sos.SOSActivity;
import hk.m4s.healthRecords.channel.sos.SOSPositionActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/** Rescue: the rescue tab and the home tile's rescue screen send an alarm with position and photos (J18, J19). */
public class RescueTest extends RepairRun {

    /**
     * Confirming the map returns to MainActivity and writes the picked address into the tab's
     * sos_position. Latitude is stored as a string, so it is parsed and compared within 1e-6.
     */
    @Test
    public void theRescueTabSendsTheMapPositionAndAPhoto() throws Exception {
        bindThroughTheApp("13800138031");
        openTab("M4S_RescueView");
        View tab = tab(ChannelSOSFragment.class).getView();
        tap(in(tab, "sos_position"));
        assertTrue(app.top() instanceof SOSPositionActivity);
        app.click("sos_map_ok");
        assertTrue(app.top() instanceof MainActivity);
        assertEquals("香港特别行政区香港油尖旺区", textIn(tab, "sos_position"));
        addPhoto("sos_add");
        assertEquals(View.VISIBLE, ((View) in(tab, "sos_img1").getParent()).getVisibility());
        tap(in(tab, "sos_commit"));

        assertTrue(toasted("报警信息已提交，请保持电话畅通"));
        JSONObject alarm = backend.userByPhone("13800138031").getJSONArray("sos_alarms").getJSONObject(0);
        assertEquals("香港特别行政区香港油尖旺区", alarm.getString("addr"));
        assertEquals(22.3193, Double.parseDouble(alarm.getString("latitude")), 1e-6);
        assertTrue(alarm.getJSONArray("image_list").getJSONObject(0).getString("image_url").startsWith("http://img.example/upload/files/"));
        assertEquals(View.GONE, ((View) in(tab, "sos_img1").getParent()).getVisibility()); // the form is empty again
    }

    /**
     * The home tile is home_middle3. Its address includes the street, unlike the map pick above.
     * No photo is added, so image_list is sent empty.
     */
    @Test
    public void theHomeTileRescueScreenSendsTheLocatedPosition() throws Exception {
        bindThroughTheApp("13800138032");
        openTab("M4S_HomePageView");
        tap(in(tab(ChannelHomeFragment.class).getView(), "home_middle3"));
        assertTrue(app.top() instanceof SOSActivity);
        assertEquals("香港特别行政区香港油尖旺区弥敦道", text("sos_position")); // where the phone is
        app.click("sos_commit");
        assertFalse(app.top() instanceof SOSActivity);
        JSONObject alarm = backend.userByPhone("13800138032").getJSONArray("sos_alarms").getJSONObject(0);
        assertEquals("香港特别行政区香港油尖旺区弥敦道", alarm.getString("addr"));
        assertEquals(0, alarm.getJSONArray("image_list").length());
    }
}
