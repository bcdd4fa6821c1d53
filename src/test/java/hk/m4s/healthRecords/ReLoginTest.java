package hk.m4s.healthRecords;

import hk.m4s.healthRecords.main.BindPhoneActivity;
import hk.m4s.healthRecords.main.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class ReLoginTest extends AppRun {

    @Test
    public void aTokenTheBackendNoLongerKnowsSendsTheUserBackToBind() throws Exception {
        bindThroughTheApp("13800138000");
        assertTrue(app.top() instanceof MainActivity);
        backend.bind("13800138000"); // bound again on another device: this token is dropped
        start();
        app.settle(1500, 20000); // the ad shows for a second before the main screen
        assertTrue(ShadowToast.showedToast("账号在别处登录，请重新绑定"));
        assertNull(sp().getString("token", null));
        assertTrue(app.top() instanceof BindPhoneActivity);
    }
}
