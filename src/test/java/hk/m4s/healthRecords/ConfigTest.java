/*
 * Starts the app as a bound user, waits for the main screen, then reads the bundled config.json.
 * For each config section the test knows, it checks what the app stored from it in shared
 * preferences and the media store: joined plugin names, labels and downloaded icons via expect(),
 * the first user item, the agreement link, the company phones, and the ad image with its flag.
 * Config keys not named in the switch are not checked.
 */
package hk.m4s.healthRecords;

import android.content.Context;
import com.view.util.MediaFileManager;
import hk.m4s.healthRecords.main.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.*;

public class ConfigTest extends AppRun {

    @Test
    public void theConfigIsStoredWithEveryIconAndEndsTheFirstRunWait() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The token comes from binding the number in the backend, so start() runs as that user
        // without going through the bind screens.
        sp().edit().putString("ver", "4.0").putString("token", backend.bind("13800138000").getString("token")).commit();
        start();
        // The first-run wait ends when every icon is stored; on a busy machine that takes a while.
        for (int i = 0; i < 4 && !(app.top() instanceof MainActivity); i++) app.settle(2000, 30000);
        assertTrue(app.top() instanceof MainActivity);

        JSONObject config;
        try (InputStream in = ctx.getAssets().open("config.json")) {
            // The \A delimiter makes next() return the whole asset as one string.
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONArray list = config.getJSONObject("data").getJSONArray("config_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            JSONObject data = entry.getJSONObject("data");
            switch (entry.getString("key")) {
                case "channel": expect(data.getJSONArray("channel_list"), "channel_names", "_label", "_icon.png"); break;
                case "M4S_HomePageView":
                    expect(data.getJSONArray("middle_list"), "home_channel_names", "_home_label", "_home_icon.png");
                    // Bottom-list and car-business items store no labels, so labelSuffix is null
                    // and only their names and icons are checked.
                    expect(data.getJSONArray("bottom_list"), "home1_channel_names", null, "_home1_icon.png");
                    break;
                case "M4S_CarBusiness": expect(data.getJSONArray("function_list"), "car_channel_names", null, "_car_icon.png"); break;
                case "M4S_UserManagerView":
                    // Only the first user item is checked: its label, index 0 and plugin name.
                    assertTrue(sp().getString("user_items", "").startsWith("车辆管理,0,M4S_CarManagerView;"));
                    break;
                case "web_url":
                    assertEquals(data.getJSONObject("agreement_url").getJSONObject("custom_param").getString("url"), sp().getString("agreement_url_url", null));
                    break;
                case "company_tel": assertEquals("销售热线：4008001234,售后服务：4008005678,道路救援：4008009999", sp().getString("tels", null)); break;
            }
        }
        // The ad is checked by its downloaded flag and by its image file under "0".
        assertTrue(sp().getBoolean("isAdDownloaded", false));
        assertNotNull(MediaFileManager.readBitmap(ctx, "0", "ad.png"));
    }

    /** The list's names are stored joined by "-", each item's label under its key, and its icon downloaded. */
    private void expect(JSONArray items, String namesKey, String labelSuffix, String iconSuffix) throws Exception {
        // For items with plugin_name A then B, namesKey must hold "A-B". Labels and icons are
        // keyed by name plus index, such as A0_label and B1_icon.png.
        StringBuilder names = new StringBuilder();
        for (int j = 0; j < items.length(); j++) {
            JSONObject item = items.getJSONObject(j);
            String name = item.getString("plugin_name");
            names.append(j == 0 ? "" : "-").append(name);
            if (labelSuffix != null) assertEquals(item.getString("title"), sp().getString(name + j + labelSuffix, null));
            // The icon's file name is the assertion message, so a failure names the missing icon.
            assertNotNull(name + j + iconSuffix, MediaFileManager.readBitmap(RuntimeEnvironment.getApplication(), "0", name + j + iconSuffix));
        }
        assertEquals(names.toString(), sp().getString(namesKey, null));
    }
}
