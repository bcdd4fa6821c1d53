/*
 * Checks a first start from a clean app. The welcome pager leads to the bind screen, and leaving
 * it registers the client with the backend and stores the version. The bind screen rejects phone
 * numbers that are not eleven digits, debounces its code button and enforces a one-minute resend
 * limit. Binding needs the agreement ticked and the right code, after which credentials land in
 * shared preferences and MainActivity opens. The agreement link loads its page in a WebView.
 */
package hk.m4s.healthRecords;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import hk.m4s.healthRecords.main.AgreementActivity;
import hk.m4s.healthRecords.main.BindPhoneActivity;
import hk.m4s.healthRecords.main.MainActivity;
import hk.m4s.healthRecords.main.WelcomeActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppRun {

    @Test
    public void firstStartShowsTheWelcomePagesThenTheBindScreen() throws Exception {
        assertTrue(start() instanceof WelcomeActivity);
        assertEquals(3, ((ViewPager) app.view("welcome_viewpager")).getAdapter().getCount());
        app.click("welcome_enter");
        // Entering stores version "4.0" and sends the same value as system_version in exactly one
        // client registration.
        assertEquals("4.0", sp().getString("ver", null));
        assertEquals(1, backend.clients.size());
        assertEquals("4.0", backend.clients.get(0).getString("system_version"));
        assertTrue(app.top() instanceof BindPhoneActivity);
    }

    @Test
    public void aVerifyCodeIsSentOnlyToElevenDigitsAndTheButtonCountsDown() throws Exception {
        start();
        app.click("welcome_enter");
        // Ten digits are refused locally, with no call to the backend.
        app.type("bindphone_phone", "1380013800");
        app.click("bindphone_getcode");
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("user/getVerifyCode"));

        Thread.sleep(2100); // the button ignores a second tap within two seconds
        app.type("bindphone_phone", "13800138000");
        app.click("bindphone_getcode");
        assertNotNull(backend.smsCode("13800138000"));
        assertEquals("短信发送成功，请稍候", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1500);
        app.settle();
        // About 1.5 s after sending, the countdown reads fifty-some seconds, so it counts down
        // from roughly a minute.
        assertTrue(text("bindphone_getcode"), text("bindphone_getcode").matches("5\\d秒后重新获取"));

        String sent = backend.smsCode("13800138000");
        Thread.sleep(2100);
        // Past the two-second debounce but still inside the minute, a tap only toasts, and the
        // stored code stays the one already sent.
        app.click("bindphone_getcode");
        assertEquals("1分钟内不能重复发送", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.smsCode("13800138000"));
    }

    @Test
    public void bindingNeedsTheAgreementAndTheRightCode() throws Exception {
        start();
        app.click("welcome_enter");
        app.type("bindphone_phone", "13800138000");
        app.click("bindphone_getcode");
        String code = backend.smsCode("13800138000");
        app.type("bindphone_code", code);
        app.click("bindphone_bind");
        // Even with the right code, binding sends nothing while the agreement box is unticked.
        assertEquals(0, calls("user/bindPhone"));

        app.click("bindphone_checkbox");
        // Chooses a code that cannot equal the one sent: 111111 when the real code is 000000,
        // otherwise 000000.
        app.type("bindphone_code", code.equals("000000") ? "111111" : "000000");
        app.click("bindphone_bind");
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        assertNull(sp().getString("token", null));

        app.type("bindphone_code", code);
        app.click("bindphone_bind");
        app.settle(1500, 20000);
        JSONObject user = backend.userByPhone("13800138000");
        assertEquals("13800138000", sp().getString("phone", null));
        // After binding, shared preferences hold the phone, the backend's client_key under "key",
        // the IM user name and a token.
        assertEquals(user.getString("client_key"), sp().getString("key", null));
        assertEquals(user.getString("imusername"), sp().getString("imusername", null));
        assertNotNull(sp().getString("token", null));
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void theAgreementOpensTheConfiguredPage() throws Exception {
        start();
        app.click("welcome_enter");
        app.click("bindphone_agreement");
        assertTrue(app.top() instanceof AgreementActivity);
        WebView page = (WebView) app.view("webview");
        assertEquals("http://img.example:20008/server/B10003/web/agreement.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("用户协议", text("web_title"));
    }
}
