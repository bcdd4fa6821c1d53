package hk.m4s.healthRecords;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import host.Driver;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.Backend;

/** Each test: the stand-in backend on loopback, and the app driven as its host drives it (stubs/host). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected Backend backend;
    protected Driver app;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend().start();
        app = new Driver(backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    protected Activity start() throws Exception {
        return app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), "hk.m4s.healthRecords.main.EntranceActivity")));
    }

    /** First start up to the bound phone: welcome pages, verify code, agreement ticked, bind. */
    protected void bindThroughTheApp(String phone) throws Exception {
        start();
        app.click("welcome_enter");
        app.type("bindphone_phone", phone);
        app.click("bindphone_getcode");
        app.type("bindphone_code", backend.smsCode(phone));
        app.click("bindphone_checkbox");
        app.click("bindphone_bind");
        app.settle(1500, 20000);
    }

    /** The main screen's tab fragment of a class (the field MainActivity keeps it in). */
    protected <T extends android.support.v4.app.Fragment> T tab(Class<T> c) throws Exception {
        Activity main = app.top();
        for (java.lang.reflect.Field f : main.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (c.isInstance(f.get(main))) return c.cast(f.get(main));
        }
        throw new AssertionError("no tab " + c.getSimpleName());
    }

    protected SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("B10003_m4s4_sp", 0);
    }

    protected String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    protected int calls(String endpoint) {
        int n = 0;
        synchronized (backend.log) {
            for (String c : backend.log) if (c.startsWith(endpoint + " ")) n++;
        }
        return n;
    }
}
