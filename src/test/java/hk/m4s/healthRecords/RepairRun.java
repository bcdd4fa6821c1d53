package hk.m4s.healthRecords;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import standin.Backend;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** What the repair area's tests share: a user with cars, views inside one tab, rows, the camera. */
public abstract class RepairRun extends AppRun {

    /** The phone's user with these cars (plate, car type id), as the personal centre adds them; not yet bound in the app. */
    protected JSONObject userWithCars(String phone, String... platesAndTypes) throws Exception {
        backend.bind(phone);
        JSONObject user = backend.userByPhone(phone);
        JSONArray cars = Backend.listOf(user, "cars");
        for (int i = 0; i < platesAndTypes.length; i += 2)
            cars.put(new JSONObject().put("car_id", backend.newId()).put("car_plate", platesAndTypes[i])
                    .put("car_type_id", platesAndTypes[i + 1]).put("car_type_name", "大众/一汽-大众/速腾").put("buy_time", "2020-5-1")
                    .put("average_km", "50").put("insurance_time", "").put("plate_time", "").put("car_price", "15")
                    .put("vin", "LFV2A21K7A3000001").put("sn", "SN001").put("logo", "dazhong.png"));
        return user;
    }

    protected JSONObject car(JSONObject user, int i) throws Exception {
        return user.getJSONArray("cars").getJSONObject(i);
    }

    /** The user taps the main screen's tab of a channel (its page is selected). */
    protected void openTab(String channel) throws Exception {
        int i = java.util.Arrays.asList(sp().getString("channel_names", "").split("-")).indexOf(channel);
        tap(((android.view.ViewGroup) ((android.view.ViewGroup) app.view("indicator")).getChildAt(0)).getChildAt(i));
    }

    /** The user taps the car-business tab's entry with this label. */
    protected void openBusiness(String label) throws Exception {
        openTab("M4S_CarBusiness");
        android.view.ViewGroup menu = (android.view.ViewGroup) in(tab(hk.m4s.healthRecords.channel.carbusiness.ChannelCarBusinessFragment.class).getView(), "id_menulayout");
        for (int i = 0; i < menu.getChildCount(); i++)
            if (withText(menu.getChildAt(i), label)) { tap(menu.getChildAt(i)); return; }
        throw new IllegalArgumentException("no entry " + label);
    }

    private static boolean withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (withText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The user taps the personal centre's row with this label. */
    protected void openPersonal(String label) throws Exception {
        openTab("M4S_UserManagerView");
        View list = in(tab(hk.m4s.healthRecords.channel.user.ChannelUserFragment.class).getView(), "listview");
        for (int i = 0; i < rows(list); i++)
            if (withText(row(list, i), label)) { tap(row(list, i)); return; }
        throw new IllegalArgumentException("no row " + label);
    }

    /** The user taps row i of a list inside a root (a popup's list). */
    protected void itemIn(View root, String listId, int i) throws Exception {
        AdapterView<?> list = (AdapterView<?>) in(root, listId);
        list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
        app.settle();
    }

    /** The open popup window's content (a picker shown over the screen). */
    protected View popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The user picks a day on the month calendar (com.view.timerselect.DatePicker), turning to its month first. */
    protected void pickDay(View calendar, java.util.Calendar day) throws Exception {
        android.view.ViewGroup c = (android.view.ViewGroup) calendar;
        java.util.Calendar now = java.util.Calendar.getInstance();
        int months = (day.get(java.util.Calendar.YEAR) - now.get(java.util.Calendar.YEAR)) * 12 + day.get(java.util.Calendar.MONTH) - now.get(java.util.Calendar.MONTH);
        for (int i = 0; i < months; i++) ((android.view.ViewGroup) c.getChildAt(0)).getChildAt(2).performClick();
        android.view.ViewGroup days = (android.view.ViewGroup) c.getChildAt(2);
        for (int r = 0; r < days.getChildCount(); r++) {
            android.view.ViewGroup w = (android.view.ViewGroup) days.getChildAt(r);
            for (int i = 0; i < w.getChildCount(); i++)
                if (((TextView) w.getChildAt(i)).getText().toString().equals(String.valueOf(day.get(java.util.Calendar.DAY_OF_MONTH)))) {
                    tap(w.getChildAt(i));
                    return;
                }
        }
        throw new IllegalArgumentException("no day " + day.getTime());
    }

    /** Whether a toast with this text was shown (a later screen's toast may cover it). */
    protected boolean toasted(String text) {
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    /** A view by id name inside a root (a tab shares its ids with others). */
    protected View in(View root, String id) {
        View v = root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
        if (v == null) throw new IllegalArgumentException("no view " + id);
        return v;
    }

    protected String textIn(View root, String id) {
        return ((TextView) in(root, id)).getText().toString();
    }

    protected void tap(View v) throws Exception {
        v.performClick();
        app.settle();
    }

    /** Row i of a list as its adapter draws it (a pull-to-refresh list's own rows, without header and footer). */
    protected View row(View list, int i) {
        AdapterView<?> l = (AdapterView<?>) list;
        return rowsOf(l).getView(i, null, l);
    }

    protected int rows(View list) {
        return ((AdapterView<?>) list).getAdapter() == null ? 0 : rowsOf((AdapterView<?>) list).getCount();
    }

    private static android.widget.Adapter rowsOf(AdapterView<?> l) {
        android.widget.Adapter a = l.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The user takes a photo: the camera app writes the file the app asked for and answers OK. */
    protected void takePhoto(int color) throws Exception {
        Activity asking = app.top();
        Intent camera = app.outside.get(app.outside.size() - 1);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "m4s4/B10003/tmp.jpg");
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(asking).receiveResult(camera, Activity.RESULT_OK, null);
        app.settle();
    }

    /** Adds a photo on a form: the add button, "拍照", the camera, then "use" on the crop screen. */
    protected void addPhoto(String addId) throws Exception {
        app.click(addId);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(row(choices, 1), 1, 1);
        app.settle();
        takePhoto(Color.RED);
        app.click("photoclip_use");
        app.settle();
    }
}
