package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The host's part of running the app under Robolectric, as Android would do it: it starts the activities and
 * services the app asks for, keeps the back stack, hands results back to the activity that asked for them,
 * lets the main looper and the app's worker threads (Volley) finish, and reads the screen back.
 */
public class Driver {
    public final Backend backend;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    private Activity resumed;
    /** Intents the app sent outside itself (dialer, gallery, camera...). */
    public final List<Intent> outside = new ArrayList<>();
    /** The start sets it: the host then answers picture requests as the phone's gallery, camera and crop do; tests answer them themselves. */
    public boolean answersPhotos;
    /** The start sets it: click then presses only a shown view (scrolling a list to a row or footer off the screen), as a user can; tests press what they need. */
    public boolean onlyShown;

    public Driver(Backend backend) {
        this.backend = backend;
        backend.useAsProxy();
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) return a;
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts an activity as the launcher (or another app) would, then lets the app settle. */
    public Activity launch(Intent intent) throws Exception {
        open(intent, -1);
        settle();
        return top();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        if (resumed != null && !resumed.isFinishing()) controllerOf(resumed).pause();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        startIntents.add(intent);
        c.setup();
        resumed = c.get();
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) if (c.get() == a) return c;
        return null;
    }

    /** Turns the phone to the other orientation: the top activity gets the new configuration as the system gives it. */
    public void rotate() throws Exception {
        ActivityController<? extends Activity> c = controllerOf(top());
        Configuration config = new Configuration(top().getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(config);
        resumed = c.get();
        settle();
    }

    /** Runs the main looper (advancing its clock) and waits for worker threads until nothing more happens. */
    public void settle() throws Exception { settle(400, 10000); }

    public void settle(long quietMillis, long maxMillis) throws Exception {
        long quietSince = System.currentTimeMillis(), end = quietSince + maxMillis;
        int calls = backend.log.size() + backend.answered.get();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            boolean changed = follow() | (top() != null && frame(top().getWindow().getDecorView()));
            int now = backend.log.size() + backend.answered.get();
            if (now != calls) { calls = now; changed = true; }
            if (changed) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince >= quietMillis) return;
            Thread.sleep(20);
        }
    }

    /** Starts what the app asked for and closes what it finished; true when anything changed. */
    private boolean follow() throws Exception {
        boolean changed = false;
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            changed = true;
            startService(service);
        }
        while (true) {
            ShadowActivity.IntentForResult next = null;
            Activity any = top();
            if (any != null) next = shadowOf(any).getNextStartedActivityForResult();
            else {
                Intent i = app.getNextStartedActivity();
                if (i != null) next = new ShadowActivity.IntentForResult(i, -1, null);
            }
            if (next == null) break;
            changed = true;
            Intent intent = next.intent;
            ComponentName cn = intent.getComponent();
            if (cn == null || classOf(cn) == null) {
                if (any != null && answersPhotos && photo(any, next)) continue;
                outside.add(intent);
                System.out.println("OUTSIDE THE APP: " + intent);
                continue;
            }
            open(intent, next.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (!a.isFinishing()) continue;
            changed = true;
            int requestCode = requestCodes.get(i);
            Intent asked = startIntents.get(i);
            stack.remove(i);
            requestCodes.remove(i);
            startIntents.remove(i);
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
            Activity caller = i > 0 && i - 1 < stack.size() ? stack.get(i - 1).get() : null;
            if (caller != null && requestCode >= 0) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(caller).receiveResult(asked, sa.getResultCode(), sa.getResultIntent());
            }
        }
        Activity t = top();
        if (t != null && t != resumed && !t.isFinishing()) {
            controllerOf(t).resume();
            resumed = t;
        }
        return changed;
    }

    private static Class<?> classOf(ComponentName cn) {
        try { return Class.forName(cn.getClassName()); } catch (ClassNotFoundException e) { return null; }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) { outside.add(intent); return; }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    // ---- the user's actions ----

    /** The view with this id on the screen (in an open popup or dialog first), else the one findViewById gives. */
    public View view(String idName) {
        if (idName.contains("#")) return nth(idName.split("#")[0], Integer.parseInt(idName.split("#")[1]));
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = null;
        for (View w : windows()) {
            List<View> all = new ArrayList<>();
            if (id != 0) collect(w, x -> x.getId() == id, all);
            for (View x : all) if (v == null && seen(x)) v = x;
            if (v == null && id != 0) v = w.findViewById(id);
        }
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + a.getClass().getName());
        return v;
    }

    public void click(String id) throws Exception {
        View v = view(id);
        if (onlyShown && !v.isShown()) reach(v);
        if (onlyShown && !v.isShown()) throw new IllegalArgumentException("view " + id + " is hidden on " + top().getClass().getName());
        v.performClick();
        settle();
    }

    public void type(String id, String text) throws Exception { ((TextView) view(id)).setText(text); settle(); }

    /** Taps row POSITION of the list, scrolled onto the screen first: the row's own click, else the list's item click. */
    public void item(String listId, int position) throws Exception {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        View row = rowOnScreen(list, position);
        if (row != null && row.hasOnClickListeners()) row.performClick();
        else list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    public void back() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.onBackPressed();
        else top().onBackPressed();
        settle();
    }

    /** Presses a button of the open dialog: positive, negative, neutral, or the text it shows. */
    public void dialog(String button) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new IllegalStateException("no dialog open");
        View target = null;
        if (d instanceof AlertDialog) {
            int which = button.equals("positive") ? AlertDialog.BUTTON_POSITIVE : button.equals("negative")
                    ? AlertDialog.BUTTON_NEGATIVE : button.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
            if (which != 0) target = ((AlertDialog) d).getButton(which);
        }
        if (target == null) target = withText(d.getWindow().getDecorView(), button);
        if (target == null) throw new IllegalArgumentException("no button " + button);
        target.performClick();
        settle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- reading the screen ----

    /** The screen as text: the activity, each shown view's id and text, the latest toast, an open dialog. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("SCREEN ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        if (a != null) dump(a.getWindow().getDecorView(), sb, "  ");
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("TOAST ").append(toast).append('\n');
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) {
            sb.append("POPUP\n");
            dump(p.getContentView(), sb, "  ");
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("DIALOG");
            if (d instanceof AlertDialog) {
                ShadowAlertDialog s = shadowOf((AlertDialog) d);
                sb.append(" title=").append(s.getTitle()).append(" message=").append(s.getMessage());
                for (int w : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    View b = ((AlertDialog) d).getButton(w);
                    if (b != null && b.isShown()) sb.append(" [").append(((TextView) b).getText()).append(']');
                }
                if (((AlertDialog) d).getListView() != null) for (CharSequence item : s.getItems()) sb.append(" <").append(item).append('>'); // its list, for choose
                sb.append('\n');
            } else {
                sb.append('\n');
                dump(d.getWindow().getDecorView(), sb, "  ");
            }
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        if (!v.isShown()) return;
        String name = null;
        if (v.getId() != View.NO_ID) {
            try { name = v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : v instanceof android.webkit.WebView ? "url " + ((android.webkit.WebView) v).getUrl() : null;
        if (name != null && !name.equals("content") || text != null && !text.isEmpty()) {
            sb.append(indent).append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent);
        }
    }

    // ---- pushes (the push server is outside; XGPushManager.deliver plays it) ----

    /** Pushes a message to the app: JSON with "title", "content" and the custom keys (type, keyCode, info_id...). */
    public void push(String json) throws Exception {
        org.json.JSONObject m = new org.json.JSONObject(json);
        com.tencent.android.tpush.XGPushManager.deliver(RuntimeEnvironment.getApplication(), m.optString("title"),
                m.optString("content"), json);
        settle();
    }

    /** Taps the latest notification in the status bar (it goes away, as auto-cancel ones do). */
    public void notification() throws Exception {
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification latest = null;
        for (android.service.notification.StatusBarNotification sbn : nm.getActiveNotifications())
            if (latest == null || sbn.getPostTime() >= latest.getPostTime()) latest = sbn;
        if (latest == null) throw new IllegalStateException("no notification");
        android.app.Notification n = latest.getNotification();
        System.out.println("NOTIFICATION " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(latest.getTag(), latest.getId());
        // The system starts what the notification's PendingIntent holds.
        Intent saved = shadowOf(n.contentIntent).getSavedIntent();
        if (top() != null) top().startActivity(saved);
        else RuntimeEnvironment.getApplication().startActivity(saved);
        settle();
    }

    // ---- tapping what the screen shows by its text (list rows and tabs that carry no id of their own) ----

    /**
     * Taps the view on the screen with this text (in an open popup or dialog first), or its nearest clickable parent;
     * a cell of a list or grid without a click of its own gets the list's item click.
     */
    public void tap(String text) throws Exception {
        View v = null;
        for (View w : windows()) if (v == null) v = onScreenWith(w, text);
        if (v == null) throw new IllegalArgumentException("nothing shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int p = list.getPositionForView(v);
                list.performItemClick(v, p, list.getItemIdAtPosition(p));
                settle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    // ---- the technician (on his own phone) and drop-down menus ----

    /**
     * The technician of the bound user's latest service task, on his own phone: a step of standin.TechApi.technician
     * (accept, depart, finish with a report), then for accept and finish the chat CMD message his app sends
     * ("task1" to pay, "judge" to rate), which the chat stand-in passes to the app.
     */
    public void technician(String step, String report) throws Exception {
        String phone = RuntimeEnvironment.getApplication().getSharedPreferences("B10003_m4s4_sp", 0).getString("phone", null);
        org.json.JSONObject task = standin.TechApi.lastTask(backend, phone);
        standin.TechApi.technician(backend, phone, task.getString("keyCode"), step, report);
        String type = step.equals("accept") ? "task1" : step.equals("finish") ? "judge" : null;
        if (type != null) {
            com.easemob.chat.EMMessage m = com.easemob.chat.EMMessage.createReceiveMessage(com.easemob.chat.EMMessage.Type.CMD, task.getString("im_key"));
            m.setAttribute("keyCode", task.getString("keyCode"));
            m.setAttribute("type", type);
            m.setAttribute("price", task.getString("price"));
            com.easemob.chat.EMChatManager.getInstance().receive(RuntimeEnvironment.getApplication(), m);
        }
        settle();
    }

    /** Picks an item (from 0) of the drop-down menu (a PopupWindow holding a list) that is open. */
    public void menu(int position) throws Exception {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) throw new IllegalStateException("no menu open");
        android.widget.ListView list = withList(popup.getContentView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static android.widget.ListView withList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = withList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    // ---- the phone's gallery, camera and crop; a dialog's list; long presses ----

    private int photos;
    /** The media store's rows of the pictures handed out: content Uri to file path (_data). */
    private static final java.util.Map<String, String> media = new java.util.HashMap<>();

    /**
     * Answers a request for a picture (pick, get content, capture, crop, alone or in a chooser) as the phone's apps do:
     * a small picture written to EXTRA_OUTPUT when the app gives one (the camera then returns no data), else a
     * content://media Uri whose _data is the picture's file (the camera adds the small bitmap as its "data" extra).
     */
    private boolean photo(Activity caller, ShadowActivity.IntentForResult next) throws Exception {
        Intent i = Intent.ACTION_CHOOSER.equals(next.intent.getAction()) ? (Intent) next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
        String a = i == null ? "" : String.valueOf(i.getAction()), type = i == null ? null : i.getType();
        if (!a.equals(Intent.ACTION_PICK) && !a.equals(Intent.ACTION_GET_CONTENT) && !a.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                && !a.equals("com.android.camera.action.CROP") || type != null && !type.startsWith("image")) return false;
        android.net.Uri out = i.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), u = out;
        java.io.File f = out != null ? new java.io.File(out.getPath()) : new java.io.File(caller.getExternalCacheDir(), "picked" + ++photos + ".jpg");
        f.getParentFile().mkdirs();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3060c0 + photos * 0x2010);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o); }
        if (out == null) {
            u = android.net.Uri.parse("content://media/external/images/media/" + photos);
            if (media.isEmpty()) org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new Media());
            media.put(u.toString(), f.getPath());
        }
        System.out.println("PHOTO " + a + " -> " + u);
        boolean camera = a.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), shot = camera && out != null;
        Intent result = shot ? null : new Intent().setData(u);
        if (camera && out == null) result.putExtra("data", b);
        shadowOf(caller).receiveResult(next.intent, Activity.RESULT_OK, result);
        return true;
    }

    /** The phone's media store, as far as the pictures handed out go: a row with their _data. */
    public static class Media extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{media.get(u.toString())});
            return c;
        }
        public String getType(android.net.Uri u) { return "image/jpeg"; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Picks the item with this text from the open dialog's list (AlertDialog items, AlertView rows). */
    public void choose(String text) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) throw new IllegalStateException("no dialog list open");
        CharSequence[] items = shadowOf((AlertDialog) d).getItems();
        for (int i = 0; items != null && i < items.length; i++)
            if (text.equals(String.valueOf(items[i]))) { shadowOf((AlertDialog) d).clickOnItem(i); settle(); return; }
        throw new IllegalArgumentException("no item " + text);
    }

    /** Long-presses row POSITION of a list (its own long-click, else the list's), or with position -1 the view with this id. */
    public void hold(String id, int position) throws Exception {
        View v = view(id);
        if (position < 0) v.performLongClick();
        else {
            AdapterView<?> list = (AdapterView<?>) v;
            View row = rowOnScreen(list, position);
            if (row == null) row = list.getAdapter().getView(position, null, list);
            if (row.isLongClickable()) row.performLongClick();
            else list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        }
        settle();
    }

    /** The Nth (from 1) shown view with this id, in the screen print's order (e.g. the second tab's repair_add#2). */
    private View nth(String idName, int n) {
        List<View> found = new ArrayList<>();
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        collect(top().getWindow().getDecorView(), v -> v.getId() == id && v.isShown(), found);
        if (found.size() < n) throw new IllegalArgumentException("no view " + idName + "#" + n);
        return found.get(n - 1);
    }

    // ---- the other people of a job: a club member and the bound adviser, each on his own phone ----

    private static String phone() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("B10003_m4s4_sp", 0).getString("phone", null);
    }

    /** A member the stand-in plays, in the bound user's own club (standin.ClubApi.member): join, or topic TITLE. */
    public void member(String step, String title) throws Exception {
        standin.ClubApi.member(backend, phone(), step, title);
        settle();
    }

    /**
     * The bound adviser: pay MONEY (a pay request, chat message im_type 1) or cancel (his latest unpaid request is
     * withdrawn, im_type -2), made on standin.ChannelsApi; the chat stand-in passes his message to the app.
     */
    public void adviser(String step, String money) throws Exception {
        org.json.JSONObject r = standin.ChannelsApi.adviser(backend, phone(), step, money);
        com.easemob.chat.EMMessage m = com.easemob.chat.EMMessage.createReceiveMessage(com.easemob.chat.EMMessage.Type.TXT, r.getString("im_id"));
        m.addBody(new com.easemob.chat.TextMessageBody(step.equals("pay") ? "请支付本次保养费用" : "支付请求已撤销"));
        m.setAttribute("im_type", step.equals("pay") ? "1" : "-2");
        for (String k : new String[]{"pay_key", "money", "info", "type", "time"}) m.setAttribute(k, r.getString(k));
        com.easemob.chat.EMChatManager.getInstance().receive(RuntimeEnvironment.getApplication(), m);
        settle();
    }

    // ---- only what the user sees: the screen's views, rows below it, popups; wheels and range bars ----

    /** The windows on the screen, the top one first: an open popup, an open dialog, the activity. */
    private List<View> windows() {
        List<View> w = new ArrayList<>();
        android.widget.PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) w.add(p.getContentView());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) w.add(d.getWindow().getDecorView());
        w.add(top().getWindow().getDecorView());
        return w;
    }

    private static void collect(View v, java.util.function.Predicate<View> p, List<View> out) {
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
    }

    /** On the screen: shown and inside the window, not on a neighbour page of a pager nor scrolled away. */
    private static boolean seen(View v) { return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()); }

    /** The view showing this text on the screen; else one a swipe of its strip or scroll view brings on, or of a list. */
    private View onScreenWith(View root, String text) {
        List<View> all = new ArrayList<>();
        collect(root, v -> v.isShown() && shows(v, text), all);
        for (View v : all) if (seen(v)) return v;
        for (View v : all) {
            scrollTo(v);
            if (seen(v)) return v;
        }
        List<View> lists = new ArrayList<>();
        collect(root, v -> v instanceof android.widget.AbsListView && seen(v), lists);
        for (View l : lists) {
            android.widget.AbsListView list = (android.widget.AbsListView) l;
            for (int p = 0; list.getChildCount() > 0 && p < list.getCount(); p++) { // above the screen too
                View row = rowOnScreen(list, p);
                all.clear();
                if (row != null) collect(row, v -> seen(v) && shows(v, text), all);
                if (!all.isEmpty()) return all.get(0);
            }
        }
        return null;
    }

    /** Scrolls the scroll views and strips on the screen that hold v so that v comes on, as a swipe does. */
    private static void scrollTo(View v) {
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup g = (ViewGroup) c.getParent();
            if (!(g instanceof android.widget.ScrollView || g instanceof android.widget.HorizontalScrollView) || !seen(g)) continue;
            android.graphics.Rect r = new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight());
            g.offsetDescendantRectToMyCoords(v, r);
            if (g instanceof android.widget.ScrollView) g.scrollTo(0, r.top); else g.scrollTo(r.left, 0);
        }
    }

    /** Scrolls the lists on the screen down, half a list at a time as a swipe does, until v (a list's footer below the screen) comes on. */
    private void reach(View v) {
        List<View> lists = new ArrayList<>();
        for (View w : windows()) collect(w, x -> x instanceof android.widget.AbsListView && seen(x), lists);
        for (View l : lists)
            for (int i = 0; !v.isAttachedToWindow() && l.canScrollVertically(1) && i < 100; i++) {
                ((android.widget.AbsListView) l).scrollListBy(l.getHeight() / 2);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
    }

    /** Row POSITION of the list, scrolled to the top when it is off the screen; null when the list lays out no rows. */
    private static View rowOnScreen(AdapterView<?> list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A drawn frame's scrolling: each view's computeScroll, so a pager or strip that smooth-scrolls gets there; true while one moves. */
    private static boolean frame(View v) {
        int x = v.getScrollX(), y = v.getScrollY();
        v.computeScroll();
        boolean moved = x != v.getScrollX() || y != v.getScrollY();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) moved |= frame(((ViewGroup) v).getChildAt(i));
        return moved;
    }

    /** Turns the wheel item by item to the one showing this text (the province, city and district wheels), or a NumberPicker. */
    public void wheel(String id, String text) throws Exception {
        if (!(view(id) instanceof kankan.wheel.widget.WheelView)) { picker(id, text); return; }
        kankan.wheel.widget.WheelView w = (kankan.wheel.widget.WheelView) view(id);
        int i = 0, n = w.getViewAdapter().getItemsCount();
        while (i < n && !hasText(w.getViewAdapter().getItem(i, null, w), text)) i++;
        if (i == n) throw new IllegalArgumentException("no item " + text + " on " + id);
        while (w.getCurrentItem() != i) w.setCurrentItem(w.getCurrentItem() + Integer.signum(i - w.getCurrentItem()));
        settle();
    }

    /**
     * Turns a NumberPicker (the view with this id, or the first one in it that offers TEXT: the hour before the minute)
     * item by item to TEXT, or with +N N items on (days that change with the date), each step as a finger's turn reports it.
     */
    private void picker(String id, String text) throws Exception {
        List<View> all = new ArrayList<>();
        collect(view(id), v -> v instanceof android.widget.NumberPicker && v.isShown(), all);
        for (View v : all) {
            android.widget.NumberPicker p = (android.widget.NumberPicker) v;
            int i = text.startsWith("+") ? p.getValue() + Integer.parseInt(text.substring(1)) : p.getMinValue();
            while (!text.startsWith("+") && i <= p.getMaxValue() && !text.equals(label(p, i))) i++;
            if (i > p.getMaxValue()) continue;
            while (p.getValue() != i)
                ReflectionHelpers.callInstanceMethod(p, "setValueInternal", from(int.class, p.getValue() + Integer.signum(i - p.getValue())), from(boolean.class, true));
            settle();
            return;
        }
        throw new IllegalArgumentException("no item " + text + " on " + id);
    }

    private static String label(android.widget.NumberPicker p, int value) {
        return p.getDisplayedValues() != null ? p.getDisplayedValues()[value - p.getMinValue()]
                : ReflectionHelpers.callInstanceMethod(p, "formatNumber", from(int.class, value));
    }

    /** A finger's swipe to the left on a pager: it turns to its next page (the home carousel's promotions). */
    public void swipe(String id) throws Exception {
        android.support.v4.view.ViewPager p = (android.support.v4.view.ViewPager) view(id);
        p.setCurrentItem(p.getCurrentItem() + 1, true);
        settle();
    }

    private static boolean hasText(View v, String text) {
        List<View> all = new ArrayList<>();
        collect(v, x -> shows(x, text), all);
        return !all.isEmpty();
    }

    private static boolean shows(View v, String text) {
        return v instanceof TextView && text.equals(((TextView) v).getText().toString().trim());
    }

    /** A finger's drag along the view from FROM to TO (fractions of its width: 0 the left end, 1 the right), as on a range bar. */
    public void drag(String id, float from, float to) throws Exception {
        View v = view(id);
        float y = v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from * v.getWidth(), y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, to * v.getWidth(), y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, to * v.getWidth(), y, 0));
        settle();
    }
}
