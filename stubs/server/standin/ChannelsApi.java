package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The stand-in backend's endpoints for advisers, complaints, gifts, home, insurance, lease, activities, albums.
 * Per user: `complains`, `appraisals`, `pay_orders`, `insurance_requests`,
 * `lease_offers`, `common_requests`, `signups` (activity ids signed up), and the shared `gift_records`,
 * `activity_records`, `score`, `score_records`. Catalogue data (gifts' stock, activities' join counts) is kept
 * in this server's copy of data.json. The bound adviser's pay requests are made through adviser(...).
 */
public final class ChannelsApi {
    private ChannelsApi() {}

    /** Rows of a list page: the app asks for the rows after the last id it holds ("0" for the first page). */
    static final int PAGE = 10;

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()); }

    /** The rows of `all` after the row whose `idKey` is `lastId` (all rows for "0" or an unknown id), at most `size`. */
    static JSONArray after(JSONArray all, String idKey, String lastId, int size) throws Exception {
        int start = 0;
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString(idKey).equals(lastId)) start = i + 1;
        JSONArray rows = new JSONArray();
        for (int i = start; i < all.length() && rows.length() < size; i++) rows.put(all.get(i));
        return rows;
    }

    static JSONObject pageInfo(int n) throws Exception { return new JSONObject().put("total_count", n); }

    static JSONObject find(JSONArray all, String key, String value) throws Exception {
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        return null;
    }

    static JSONArray where(JSONArray all, String key, String value) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).optString(key).equals(value)) rows.put(all.getJSONObject(i));
        return rows;
    }

    /** An activity as the lists show it to this user (join count and whether the user joined). */
    static JSONObject activityFor(JSONObject a, JSONObject user) throws Exception {
        JSONObject r = new JSONObject(a.toString());
        r.remove("goods");
        boolean joined = false;
        JSONArray records = Backend.listOf(user, "activity_records");
        for (int i = 0; i < records.length(); i++)
            if (records.getJSONObject(i).optString("activity_id").equals(a.getString("activity_id"))) joined = true;
        return r.put("is_join", joined ? "1" : "0");
    }

    static boolean expired(String vaildTime) {
        String t = vaildTime.length() == 10 ? vaildTime + " 23:59:59" : vaildTime;
        return t.compareTo(now()) < 0;
    }

    static void register(Backend b) {
        // ---- advisers' chat: payment requests ----
        b.on("pay/submitOrder", c -> {
            JSONObject user = c.user();
            String source = c.param("goods_source"), goods = c.param("goods_id"), payment = c.param("payment");
            int count = c.param("goods_count").isEmpty() ? 1 : Integer.parseInt(c.param("goods_count"));
            double money;
            String name;
            if (source.equals("0")) {
                JSONObject a = null;
                JSONArray acts = b.data.getJSONArray("activity_list");
                for (int i = 0; i < acts.length(); i++) {
                    JSONObject g = acts.getJSONObject(i).optJSONObject("goods");
                    if (g != null && g.getString("goods_id").equals(goods)) a = g;
                }
                if (a == null) throw new Backend.Fail("1", "商品不存在");
                if (count < 1 || count > a.getInt("max_count")) throw new Backend.Fail("1", "购买数量不正确");
                money = a.getDouble("goods_price") * count;
                name = a.optString("goods_name");
            } else if (source.equals("2")) {
                JSONObject req = payRequest(user, goods);
                if (req == null) throw new Backend.Fail("1", "支付请求不存在");
                if (req.getString("state").equals("-1")) throw new Backend.Fail("1", "该支付已撤销");
                if (req.getString("state").equals("1")) throw new Backend.Fail("1", "该支付已完成");
                money = req.getDouble("money");
                name = req.optString("info");
            } else throw new Backend.Fail("1", "商品来源不正确");
            JSONObject card = user.optJSONObject("money_card");
            if (payment.equals("2") && Math.round(UserApi.balance(card) * 100) < Math.round(money * 100))
                throw new Backend.Fail("1", "储值卡余额不足");
            String sn = "P" + b.newId();
            JSONObject order = new JSONObject().put("pay_sn", sn).put("goods_id", goods).put("goods_source", source)
                    .put("goods_count", String.valueOf(count)).put("payment", payment)
                    .put("money", String.format(Locale.US, "%.2f", money)).put("time", now()).put("state", "0");
            Backend.listOf(user, "pay_orders").put(order);
            JSONObject d = new JSONObject();
            if (payment.equals("0")) {
                d.put("payinfo", "partner=\"2088000000000000\"&out_trade_no=\"" + sn + "\"&subject=\"" + goods
                        + "\"&total_fee=\"" + order.getString("money") + "\"");
            } else if (payment.equals("1")) {
                d.put("payinfo", new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1900000000")
                        .put("prepayid", "wx" + sn).put("package", "Sign=WXPay").put("noncestr", sn)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "SIGN" + sn).toString());
            } else if (payment.equals("2")) {
                order.put("state", "1"); // stored value: charged to the value card at once
                Backend.listOf(card, "consume_record_list").put(new JSONObject().put("consume_time", now())
                        .put("consume_content", name).put("consume_money", order.getString("money")).put("consume_shop", card.optString("shop")));
                JSONObject req = payRequest(user, goods);
                if (req != null) req.put("state", "1");
            } else throw new Backend.Fail("1", "支付方式不正确");
            return d;
        });
        b.on("im/payResult", c -> {
            JSONObject req = payRequest(c.user(), c.param("pay_key"));
            if (req == null) throw new Backend.Fail("1", "支付请求不存在");
            if (req.optString("state").equals("-1")) throw new Backend.Fail("1", "该支付已撤销");
            return new JSONObject().put("state", req.optString("state", "0"));
        });

        // ---- complaints and appraisals ----
        b.on("complain/tagList", c -> new JSONObject().put("tag_list", b.catalogue("complain_tag_list")));
        b.on("complain/add", c -> {
            JSONObject user = c.user();
            if (c.param("info").trim().isEmpty()) throw new Backend.Fail("1", "请填写投诉内容");
            if (c.param("car_plate").isEmpty()) throw new Backend.Fail("1", "请选择车辆");
            JSONArray imgs = c.json.optJSONArray("img_list");
            JSONObject row = new JSONObject().put("complain_id", b.newId()).put("complain_state", "0")
                    .put("phone_num", c.param("phone_num").isEmpty() ? user.optString("phone") : c.param("phone_num"))
                    .put("car_plate", c.param("car_plate")).put("repair_id", c.param("repair_id"))
                    .put("repair_time", c.param("repair_time")).put("complain_type", c.param("complain_type"))
                    .put("info", c.param("info")).put("img_list", imgs == null ? new JSONArray() : imgs)
                    .put("video_url", c.param("video_url")).put("complain_time", now()).put("dispose_time", "")
                    .put("complete_time", "").put("dispose_info", new JSONArray());
            Backend.listOf(user, "complains").put(row);
            return new JSONObject().put("complain_id", row.getString("complain_id"));
        });
        b.on("complain/list", c -> {
            JSONObject user = c.user();
            JSONArray all = new JSONArray(), mine = Backend.listOf(user, "complains");
            for (int i = mine.length() - 1; i >= 0; i--) { // newest first
                JSONObject r = mine.getJSONObject(i);
                if (r.getString("car_plate").equals(c.param("car_plate"))) all.put(r);
            }
            return new JSONObject().put("complain_list", after(all, "complain_id", c.param("last_id"), PAGE))
                    .put("page_info", pageInfo(all.length()));
        });
        b.on("appraise/params", c -> {
            JSONObject user = c.user();
            JSONObject q = new JSONObject(b.data.getJSONObject("appraise").toString());
            String month = now().substring(0, 7);
            int appraised = 0;
            JSONArray mine = Backend.listOf(user, "appraisals");
            for (int i = 0; i < mine.length(); i++)
                if (mine.getJSONObject(i).getString("time").startsWith(month)) appraised++;
            JSONArray repairs = user.optJSONArray("repairs");
            // month_count is the month's repairs, month_comment_count the appraisals.
            return q.put("questionId", "q1").put("month_comment_count", String.valueOf(appraised))
                    .put("month_count", String.valueOf(Math.max(appraised, repairs == null ? 0 : repairs.length())));
        });
        b.on("appraise/add", c -> {
            JSONObject user = c.user();
            JSONArray answers;
            try { answers = new JSONArray(c.param("arrayJSONString")); }
            catch (Exception e) { throw new Backend.Fail("1", "评价内容格式错误"); }
            if (answers.length() == 0) throw new Backend.Fail("1", "请选择评价");
            JSONArray mine = Backend.listOf(user, "appraisals");
            if (find(mine, "repair_id", c.param("objectKey")) != null) throw new Backend.Fail("1", "该维修已评价");
            mine.put(new JSONObject().put("repair_id", c.param("objectKey")).put("questionId", c.param("questionId"))
                    .put("answers", answers).put("time", now()));
            return new JSONObject().put("info", b.data.getJSONObject("appraise").getString("comment_info"));
        });

        // ---- gifts ----
        b.on("gift/getGiftList", c -> {
            c.user();
            JSONArray all = b.catalogue("gift_list");
            int pages = (all.length() + PAGE - 1) / PAGE;
            return new JSONObject().put("gift_list", after(all, "gift_id", c.param("last_id"), PAGE))
                    .put("page_info", new JSONObject().put("total_count", String.valueOf(pages)));
        });
        b.on("gift/convertGift", c -> {
            JSONObject user = c.user();
            synchronized (b) {
                JSONObject gift = find(b.data.getJSONArray("gift_list"), "gift_id", c.param("gift_id"));
                if (gift == null) throw new Backend.Fail("1", "礼品不存在");
                int left = gift.getInt("left"), cost = gift.getInt("score"), score = UserApi.score(user);
                if (left <= 0) throw new Backend.Fail("1", "礼品已兑完");
                if (score < cost) throw new Backend.Fail("1", "积分不足");
                gift.put("left", String.valueOf(left - 1));
                if (user.has("score")) user.put("score", score - cost); // else the consumption record below lowers it
                String time = now();
                Backend.listOf(user, "score_records").put(new JSONObject().put("consume_time", time)
                        .put("consume_reason", "兑换礼品：" + gift.getString("gift_name")).put("consume_score", String.valueOf(cost)));
                Backend.listOf(user, "gift_records").put(new JSONObject().put("gift_id", gift.getString("gift_id"))
                        .put("image_url", gift.getString("image_url")).put("gift_name", gift.getString("gift_name"))
                        .put("get_time", time).put("is_get", "0"));
            }
            return new JSONObject();
        });

        // ---- home and activities ----
        b.on("wheelLife/getMainPage", c -> {
            JSONObject user = c.user();
            JSONObject d = new JSONObject(b.data.getJSONObject("weather").toString());
            JSONArray acts = b.data.getJSONArray("activity_list"), shown = new JSONArray();
            for (int i = 0; i < acts.length() && shown.length() < 4; i++)
                if (!expired(acts.getJSONObject(i).getString("vaild_time"))) shown.put(activityFor(acts.getJSONObject(i), user));
            return d.put("activity_list", shown);
        });
        b.on("activity/getActivityList", c -> {
            JSONObject user = c.user();
            JSONArray acts = b.data.getJSONArray("activity_list"), all = new JSONArray();
            for (int i = 0; i < acts.length(); i++) all.put(activityFor(acts.getJSONObject(i), user));
            int pages = (all.length() + PAGE - 1) / PAGE;
            return new JSONObject().put("activity_list", after(all, "activity_id", c.param("last_id"), PAGE))
                    .put("page_info", new JSONObject().put("total_count", String.valueOf(pages)));
        });
        b.on("activity/joinGetActivity", c -> join(b, c, "1"));
        b.on("activity/joinSignUpActivity", c -> join(b, c, "3"));
        b.on("activity/joinPayActivity", c -> {
            c.user();
            JSONObject a = activity(b, c.param("activity_id"), "2");
            return new JSONObject(a.getJSONObject("goods").toString());
        });

        // ---- insurance ----
        b.on("insurance/tagList", c -> new JSONObject().put("tag_list", b.catalogue("insurance_tag_list")));
        b.on("insurance/insuranceList", c -> {
            c.user();
            JSONArray all = where(b.data.getJSONArray("insurance_list"), "tag_id", c.param("tag_id"));
            return new JSONObject().put("new_list", new JSONArray(after(all, "insurance_id", c.param("last_id"), PAGE).toString()))
                    .put("page_info", pageInfo(all.length()));
        });
        b.on("insurance/add", c -> {
            JSONObject user = c.user();
            JSONObject p = find(b.data.getJSONArray("insurance_list"), "insurance_id", c.param("insurance_id"));
            if (p == null) throw new Backend.Fail("1", "保险产品不存在");
            JSONArray mine = Backend.listOf(user, "insurance_requests");
            if (find(mine, "insurance_id", c.param("insurance_id")) != null) throw new Backend.Fail("1", "您已提交过申请，请等待顾问联系");
            mine.put(new JSONObject().put("insurance_id", p.getString("insurance_id")).put("title", p.getString("title"))
                    .put("insurance_type_id", c.param("insurance_type_id")).put("time", now()));
            p.put("count", String.valueOf(p.getInt("count") + 1));
            return new JSONObject();
        });

        // ---- lease and finance ----
        b.on("lease/tag", c -> new JSONObject().put("tag_list", b.catalogue("lease_tag_list")));
        b.on("lease/list", c -> {
            c.user();
            String tag = c.param("tag_id");
            JSONArray all = where(b.data.getJSONArray("lease_list"), "tag_id", tag);
            if (tag.equals("2")) // the cars users offer for rent (lease/out)
                for (JSONObject u : b.users.values()) {
                    JSONArray offers = u.optJSONArray("lease_offers");
                    for (int i = 0; offers != null && i < offers.length(); i++) all.put(offers.get(i));
                }
            JSONArray rows = new JSONArray(after(all, "id", c.param("last_id"), PAGE).toString());
            for (int i = 0; i < rows.length(); i++) rows.getJSONObject(i).put("keycode", rows.getJSONObject(i).getString("id"));
            return new JSONObject().put("lease_list", rows).put("page_info", pageInfo(all.length()));
        });
        b.on("lease/out", c -> {
            JSONObject user = c.user();
            String plate = c.param("car_plate");
            if (plate.length() != 7) throw new Backend.Fail("1", "车牌号码不正确");
            if (c.param("out_price").isEmpty() || c.param("km").isEmpty()) throw new Backend.Fail("1", "请填写完整信息");
            String id = "lo" + b.newId();
            Backend.listOf(user, "lease_offers").put(new JSONObject().put("id", id).put("tag_id", "2").put("car_plate", plate)
                    .put("title", c.param("car_type_name").isEmpty() ? "车主出租" : c.param("car_type_name"))
                    .put("car_type_id", c.param("car_type_id")).put("buy_time", c.param("buy_time")).put("km", c.param("km"))
                    .put("gear", "0").put("time", c.param("out_price")).put("count", "0")
                    .put("logo", c.param("logo")).put("tel", user.optString("phone"))
                    .put("url", "http://img.example:20008/server/B10003/web/lease_out.html?keycode=" + id));
            return new JSONObject();
        });
        b.on("common/add", c -> {
            JSONObject user = c.user();
            if (c.param("id").isEmpty() || c.param("type").isEmpty()) throw new Backend.Fail("1", "参数不完整");
            JSONArray mine = Backend.listOf(user, "common_requests");
            for (int i = 0; i < mine.length(); i++) {
                JSONObject r = mine.getJSONObject(i);
                if (r.getString("id").equals(c.param("id")) && r.getString("type").equals(c.param("type")))
                    throw new Backend.Fail("1", "您已提交过申请，请等待顾问联系");
            }
            mine.put(new JSONObject().put("id", c.param("id")).put("type", c.param("type")).put("time", now()));
            JSONObject p = find(b.data.getJSONArray("lease_list"), "id", c.param("id"));
            if (p != null) p.put("count", String.valueOf(p.getInt("count") + 1));
            return new JSONObject();
        });

        // ---- albums ----
        b.on("photo/tagList", c -> {
            JSONArray tags = b.catalogue("photo_tag_list");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject t = tags.getJSONObject(i);
                JSONArray photos = (JSONArray) t.remove("photos"), imgs = new JSONArray();
                for (int j = 0; j < photos.length() && j < 5; j++)
                    imgs.put(new JSONObject().put("url", photos.getJSONObject(j).getString("image_url")));
                t.put("img_list", imgs);
            }
            return new JSONObject().put("tag_list", tags);
        });
        b.on("photo/photoList", c -> {
            JSONObject t = find(b.catalogue("photo_tag_list"), "tag_id", c.param("tag_id"));
            if (t == null) throw new Backend.Fail("1", "相册不存在");
            return new JSONObject().put("img_list", t.getJSONArray("photos")).put("title", t.getString("title"));
        });
    }

    /**
     * The user's bound adviser (the first one bound), on his own side of the chat: "pay" asks the user to pay
     * MONEY for a service (a new unpaid request), "cancel" withdraws his latest unpaid request ("-1"). Answers the
     * request with the attributes of its chat message and the adviser's chat id (im_id).
     */
    public static synchronized JSONObject adviser(Backend b, String phone, String step, String money) throws Exception {
        JSONObject user = b.userByPhone(phone), bound = user.optJSONObject("advisers");
        if (bound == null || bound.length() == 0) throw new IllegalStateException(phone + " has bound no adviser");
        JSONArray all = Backend.listOf(user, "pay_requests");
        String im = UserApi.adviser(b, bound.getString(bound.keys().next())).getString("im_id");
        if (step.equals("pay")) {
            JSONObject r = new JSONObject().put("pay_key", "PK" + b.newId()).put("money", money).put("state", "0")
                    .put("info", "保养").put("type", "1").put("time", now());
            all.put(r);
            return new JSONObject(r.toString()).put("im_id", im);
        }
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("state").equals("0"))
                return new JSONObject(all.getJSONObject(i).put("state", "-1").toString()).put("im_id", im);
        throw new IllegalStateException("no unpaid pay request to cancel");
    }

    /** A chat payment request the adviser sent to this user (kept under `pay_requests`, written by the chat's stand-in side). */
    static JSONObject payRequest(JSONObject user, String payKey) throws Exception {
        JSONArray all = user.optJSONArray("pay_requests");
        return all == null ? null : find(all, "pay_key", payKey);
    }

    static JSONObject activity(Backend b, String id, String type) throws Exception {
        JSONObject a = find(b.data.getJSONArray("activity_list"), "activity_id", id);
        if (a == null || !(a.getString("type").equals(type) || type.equals("1") && a.getString("type").equals("4"))) throw new Backend.Fail("1", "活动不存在");
        if (expired(a.getString("vaild_time"))) throw new Backend.Fail("1", "活动已过期");
        return a;
    }

    /** Type 1 (receive) and 4 (care) record the join once; type 3 (sign up) adds the join for action "1" and removes it for "0". */
    static JSONObject join(Backend b, Backend.Call c, String type) throws Exception {
        JSONObject user = c.user();
        synchronized (b) {
            JSONObject a = activity(b, c.param("activity_id"), type);
            JSONArray records = Backend.listOf(user, "activity_records");
            int at = -1;
            for (int i = 0; i < records.length(); i++)
                if (records.getJSONObject(i).optString("activity_id").equals(a.getString("activity_id"))) at = i;
            int count = a.getInt("join_count");
            boolean cancel = type.equals("3") && c.param("action").equals("0");
            if (cancel) {
                if (at < 0) throw new Backend.Fail("1", "您还没有报名");
                records.remove(at);
                a.put("join_count", String.valueOf(count - 1));
                return new JSONObject();
            }
            if (at >= 0) throw new Backend.Fail("1", type.equals("1") ? "您已领取过了" : "您已报名");
            records.put(new JSONObject().put("activity_id", a.getString("activity_id")).put("image_url", a.getString("image_url"))
                    .put("title", a.getString("title")).put("join_time", now()).put("type", a.getString("type")));
            a.put("join_count", String.valueOf(count + 1));
        }
        return new JSONObject();
    }
}
