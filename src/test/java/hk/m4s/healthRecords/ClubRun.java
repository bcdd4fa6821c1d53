package hk.m4s.healthRecords;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The car clubs' tab ("车友会") reached from the start, and the club's other members played by the stand-in. */
public abstract class ClubRun extends AppRun {
    protected static final String PHONE = "13800138000";
    /** Another club member, on his own phone (the stand-in's "club_people" are 王建国 and 林小燕). */
    protected static final String OTHER_PHONE = "13900000009";

    /** Binds through the app and turns to the "车友会" tab; answers the tab's page. */
    protected View clubTab() throws Exception {
        bindThroughTheApp(PHONE);
        ViewPager pager = (ViewPager) app.view("pager");
        List<String> names = Arrays.asList(sp().getString("channel_names", "").split("-"));
        pager.setCurrentItem(names.indexOf("M4S_CarQuestionView"));
        app.settle();
        View v = app.view("make_car");
        while (v.getParent() != pager) v = (View) v.getParent();
        return v;
    }

    protected static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    protected void tap(View root, String id) throws Exception {
        root.findViewById(id(id)).performClick();
        app.settle();
    }

    /** Taps a row of a list inside a page (a header row counts, as the list counts it). */
    protected void row(View root, String listId, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) root.findViewById(id(listId));
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settle();
    }

    /** The texts of every row of a list on the screen, one row a line. */
    protected String rows(String listId) {
        AdapterView<?> list = (AdapterView<?>) app.view(listId);
        StringBuilder sb = new StringBuilder();
        if (list.getAdapter() == null) return "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (row != null) texts(row, sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** A call to the club interface from a bound phone (the other member acting on his own phone, or a look at what is stored). */
    protected JSONObject ask(String phone, String endpoint, JSONObject json) throws Exception {
        if (backend.userByPhone(phone) == null) backend.bind(phone);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/tech-interface/CarPhoneByData/" + endpoint)
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        String form = "device_type=20&token=" + phone + "&jsonText=" + URLEncoder.encode(json.toString(), "UTF-8");
        try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
