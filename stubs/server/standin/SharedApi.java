package standin;

import org.json.JSONObject;

/** The stand-in backend's endpoints for the shared jobs: share results, call-backs, pushes. */
final class SharedApi {
    private SharedApi() {}

    static void register(Backend b) {
        // E9: a phone-call lead from a detail page (insurance, lease, used car); the app dials on "0".
        b.on("wheelLife/callTel", c -> {
            JSONObject user = c.user();
            String phone = c.param("phone");
            if (!phone.matches("[0-9+\\-]{3,20}")) throw new Backend.Fail("1", "电话号码不正确");
            Backend.listOf(user, "callbacks").put(new JSONObject().put("phone", phone)
                    .put("html_key", c.param("html_key")).put("html_type", c.param("html_type"))
                    .put("time", System.currentTimeMillis()));
            return new JSONObject();
        });
        // E10: a share the user made on a platform (source type, item id, platform).
        b.on("share/shareActivity", c -> {
            JSONObject user = c.user();
            Backend.listOf(user, "shares").put(new JSONObject().put("source", c.param("source"))
                    .put("keycode", c.param("keycode")).put("share_type", c.param("share_type"))
                    .put("skey", c.param("skey")).put("time", System.currentTimeMillis()));
            return new JSONObject();
        });
    }
}
