package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The stand-in backend's endpoints for the personal centre: profile, vehicles, car types, wallet, score, reminders.
 * Per-user keys on the user object: the profile fields bindPhone returns (name, nickname,
 * birthday, address, logo, codeurl, phone); "cars" (rows with the fields car/getCarList answers); "score" and
 * "score_records" (rows {get_time,get_reason,get_score} for points gained, {consume_time,consume_reason,
 * consume_score} for points spent); "gift_records", "activity_records", "buy_records" (rows as the record
 * endpoints answer them); "reminds" (rows as remind/list answers them, optionally with "gift_list" and "reply");
 * "finance"; "push_set" (push_id -> val); "signed_activities" (sign-in code -> time); wallet data the shops write: "pay_records" (rows as wallet/getPayRecord
 * answers), "money_card" {shop, money_record_list, consume_record_list}, "count_cards" (rows {count_card_id, name/title,
 * get_time, begin_count, vaild_time, consume_list}), "tickets" (rows {ticket_id, title, get_time, vaild_time,
 * explain, state, consume_record?, present_record?}).
 */
final class UserApi {
    private UserApi() {}

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static void register(Backend b) {
        // ---- personal centre
        b.on("remind/unumber", c -> {
            JSONArray all = Backend.listOf(c.user(), "reminds");
            int n = 0;
            for (int i = 0; i < all.length(); i++) if (!"1".equals(all.getJSONObject(i).optString("is_read"))) n++;
            return new JSONObject().put("unread_count", String.valueOf(n));
        });
        b.on("user/getUserLevel", c -> {
            int score = score(c.user());
            return new JSONObject().put("level", score >= 5000 ? "金卡会员" : score >= 1000 ? "银卡会员" : "普通会员");
        });

        // ---- profile
        b.on("user/editUserInfo", c -> {
            JSONObject user = c.user();
            if (c.json.has("verify_code")) return changePhone(b, c, user);
            JSONObject answer = new JSONObject();
            for (String key : new String[]{"name", "nickname", "birthday", "address", "logo"}) {
                if (!c.json.has(key)) continue;
                String v = c.param(key).trim();
                if (v.isEmpty()) throw new Fail("1", "内容不能为空");
                user.put(key, v);
            }
            if (c.json.has("logo")) {
                // The user's QR card shows the new avatar: a new card image.
                String url = "http://img.example:20008/upload/qrcode/" + user.getString("client_key") + "_" + b.newId() + ".png";
                user.put("codeurl", url);
                answer.put("codeurl", url);
            }
            return answer;
        });

        // ---- vehicles and car types
        b.on("car/getCarList", c -> {
            JSONArray cars = Backend.listOf(c.user(), "cars");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < cars.length(); i++) {
                JSONObject car = new JSONObject(cars.getJSONObject(i).toString());
                car.put("car_type_name", typeName(b, car.optString("car_type_id")));
                rows.put(car);
            }
            return new JSONObject().put("car_list", rows);
        });
        b.on("car/addCar", c -> {
            JSONObject car = new JSONObject().put("car_id", b.newId());
            fillCar(b, c, car, true);
            Backend.listOf(c.user(), "cars").put(car);
            return new JSONObject().put("car_id", car.getString("car_id"));
        });
        b.on("car/editCar", c -> {
            JSONObject car = find(Backend.listOf(c.user(), "cars"), "car_id", c.param("car_id"));
            if (car == null) throw new Fail("1", "车辆不存在");
            fillCar(b, c, car, false);
            return new JSONObject();
        });
        b.on("car/delCar", c -> {
            JSONArray cars = Backend.listOf(c.user(), "cars");
            for (int i = 0; i < cars.length(); i++)
                if (cars.getJSONObject(i).optString("car_id").equals(c.param("car_id"))) { cars.remove(i); return new JSONObject(); }
            throw new Fail("1", "车辆不存在");
        });
        b.on("car/getCarType", c -> {
            JSONObject config = new JSONObject().put("value", b.data.getString("car_type_version"));
            if (!config.getString("value").equals(c.param("car_type"))) {
                List<JSONObject> brands = new ArrayList<>();
                JSONArray all = b.catalogue("car_brands");
                for (int i = 0; i < all.length(); i++) brands.add(all.getJSONObject(i));
                brands.sort((x, y) -> x.optString("abc").compareTo(y.optString("abc")));
                config.put("data", new JSONArray(brands));
            }
            return new JSONObject().put("cartype_config", config);
        });
        b.on("car/getCarStyle", c -> {
            List<JSONObject> styles = new ArrayList<>();
            JSONArray all = b.catalogue("car_styles");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).optString("pid").equals(c.param("pid"))) styles.add(all.getJSONObject(i));
            if (styles.isEmpty()) throw new Fail("1", "该车系暂无车款");
            styles.sort((x, y) -> y.optString("carstype_year").compareTo(x.optString("carstype_year")));
            return new JSONObject().put("carstyle_list", new JSONArray(styles));
        });

        // ---- wallet
        b.on("wallet/getPayRecord", c -> new JSONObject().put("pay_list", Backend.listOf(c.user(), "pay_records")));
        b.on("wallet/getMoneyCardRecord", c -> {
            JSONObject card = c.user().optJSONObject("money_card");
            if (card == null) card = new JSONObject();
            return new JSONObject().put("left_money", String.format("%.2f", balance(card)))
                    .put("money_record_list", Backend.listOf(card, "money_record_list"))
                    .put("consume_record_list", Backend.listOf(card, "consume_record_list"));
        });
        b.on("wallet/getCountCardRecord", c -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray cards = Backend.listOf(c.user(), "count_cards");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                rows.add(new JSONObject().put("count_card_id", card.getString("count_card_id")).put("name", card.optString("name"))
                        .put("left_count", String.valueOf(leftCount(card))).put("vaild_time", card.optString("vaild_time")));
            }
            rows.sort((x, y) -> x.optString("vaild_time").compareTo(y.optString("vaild_time")));
            return new JSONObject().put("count_card_list", new JSONArray(rows));
        });
        b.on("wallet/getCountCardDetail", c -> {
            JSONObject card = find(Backend.listOf(c.user(), "count_cards"), "count_card_id", c.param("count_card_id"));
            if (card == null) throw new Fail("1", "次卡不存在");
            JSONObject detail = new JSONObject().put("title", card.optString("name")).put("get_time", card.optString("get_time"))
                    .put("begin_count", card.optString("begin_count")).put("left_count", String.valueOf(leftCount(card)))
                    .put("vaild_time", card.optString("vaild_time"));
            return new JSONObject().put("count_card_detail", detail).put("consume_list", Backend.listOf(card, "consume_list"));
        });
        b.on("wallet/getTicketRecord", c -> {
            JSONArray tickets = Backend.listOf(c.user(), "tickets");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject t = tickets.getJSONObject(i);
                rows.add(new JSONObject().put("ticket_id", t.getString("ticket_id")).put("title", t.optString("title"))
                        .put("state", ticketState(t)).put("vaild_time", t.optString("vaild_time")));
            }
            rows.sort((x, y) -> x.optString("vaild_time").compareTo(y.optString("vaild_time")));
            return new JSONObject().put("ticket_list", new JSONArray(rows));
        });
        b.on("wallet/getTicketDetail", c -> {
            JSONObject t = find(Backend.listOf(c.user(), "tickets"), "ticket_id", c.param("ticket_id"));
            if (t == null) throw new Fail("1", "卡券不存在");
            JSONObject answer = new JSONObject().put("ticket_detail", new JSONObject().put("title", t.optString("title"))
                    .put("get_time", t.optString("get_time")).put("vaild_time", t.optString("vaild_time")).put("explain", t.optString("explain")));
            if (t.has("consume_record")) answer.put("consume_record", t.getJSONObject("consume_record"));
            if (t.has("present_record")) answer.put("present_record", t.getJSONObject("present_record"));
            return answer;
        });
        // What the ticket's share page (card_share_url?comid=B10003&card_id=..) calls when the friend it was sent to
        // takes the ticket: the giver's ticket is given away, and a bound friend finds it in his own wallet.
        b.on("wallet/receiveTicket", c -> {
            JSONObject t = null;
            for (JSONObject u : b.users.values()) if (t == null) t = find(Backend.listOf(u, "tickets"), "ticket_id", c.param("card_id"));
            if (t == null) throw new Fail("1", "卡券不存在");
            if (!"0".equals(ticketState(t))) throw new Fail("1", "卡券已不能领取");
            if (!c.param("getter_tel").matches("1\\d{10}")) throw new Fail("1", "手机号码格式不正确");
            t.put("state", "2").put("present_record", new JSONObject().put("present_time", now())
                    .put("getter_tel", c.param("getter_tel")).put("getter_name", c.param("getter_name")));
            JSONObject getter = b.userByPhone(c.param("getter_tel"));
            if (getter != null) {
                JSONObject copy = new JSONObject(t.toString()).put("ticket_id", b.newId()).put("state", "0").put("get_time", today());
                copy.remove("present_record");
                Backend.listOf(getter, "tickets").put(copy);
            }
            return new JSONObject();
        });

        // ---- score and records
        b.on("score/getScoreInfo", c -> {
            JSONObject user = c.user();
            return new JSONObject().put("left_score", String.valueOf(score(user)))
                    .put("consume_score_list", records(user, "consume_time"));
        });
        b.on("score/getScoreRecord", c -> new JSONObject().put("get_score_list", records(c.user(), "get_time")));
        b.on("gift/getConvertList", c -> rowsOrNone(c.user(), "gift_records", "gift_list"));
        b.on("activity/getActivityRecord", c -> new JSONObject().put("activity_list", Backend.listOf(c.user(), "activity_records")));
        b.on("shop/goodsList", c -> rowsOrNone(c.user(), "buy_records", "goods_list"));

        // ---- finance
        b.on("finance/getFinanceSetting", c -> {
            JSONObject f = c.user().optJSONObject("finance");
            return f == null ? new JSONObject() : new JSONObject(f.toString());
        });
        b.on("finance/submitFinanceSetting", c -> {
            JSONObject user = c.user();
            JSONObject f = user.optJSONObject("finance");
            if (!c.param("finance_id").isEmpty() && (f == null || !f.getString("finance_id").equals(c.param("finance_id"))))
                throw new Fail("1", "金融设置不存在");
            if (!c.param("loan_money").matches("\\d+(\\.\\d+)?")) throw new Fail("1", "贷款金额不正确");
            if (!c.param("count").matches("[1-9]\\d*")) throw new Fail("1", "还款期数不正确");
            if (!c.param("start_time").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new Fail("1", "请选择起始还款日期");
            if (f == null) user.put("finance", f = new JSONObject().put("finance_id", b.newId()));
            f.put("loan_money", c.param("loan_money")).put("start_time", c.param("start_time")).put("count", c.param("count"));
            return new JSONObject().put("finance_id", f.getString("finance_id"));
        });

        // ---- push categories
        b.on("push/list", c -> {
            JSONObject set = c.user().optJSONObject("push_set");
            JSONArray rows = b.catalogue("push_categories");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                r.put("val", set == null ? "0" : set.optString(r.getString("push_id"), "0"));
            }
            return new JSONObject().put("push_list", rows);
        });
        b.on("push/set", c -> {
            if (find(b.data.getJSONArray("push_categories"), "push_id", c.param("push_id")) == null) throw new Fail("1", "推送类别不存在");
            String val = c.param("val");
            if (!val.equals("0") && !val.equals("1")) throw new Fail("1", "设置值不正确");
            JSONObject user = c.user();
            JSONObject set = user.optJSONObject("push_set");
            if (set == null) user.put("push_set", set = new JSONObject());
            set.put(c.param("push_id"), val);
            return new JSONObject();
        });

        // ---- reminders
        b.on("remind/list", c -> {
            List<JSONObject> all = new ArrayList<>();
            JSONArray reminds = Backend.listOf(c.user(), "reminds");
            for (int i = 0; i < reminds.length(); i++) all.add(reminds.getJSONObject(i));
            all.sort((x, y) -> y.optString("notice_time").compareTo(x.optString("notice_time")));
            String last = c.param("last_id");
            int from = 0;
            if (!last.isEmpty() && !last.equals("0"))
                for (int i = 0; i < all.size(); i++) if (all.get(i).optString("notice_id").equals(last)) from = i + 1;
            JSONArray rows = new JSONArray();
            for (int i = from; i < Math.min(all.size(), from + 10); i++) {
                JSONObject r = all.get(i);
                rows.put(new JSONObject().put("notice_id", r.getString("notice_id")).put("title", r.optString("title"))
                        .put("content", r.optString("content")).put("notice_time", r.optString("notice_time"))
                        .put("notice_type", r.optString("notice_type")).put("is_read", r.optString("is_read", "0")));
            }
            return new JSONObject().put("notice_list", rows);
        });
        b.on("remind/info", c -> {
            JSONObject r = find(Backend.listOf(c.user(), "reminds"), "notice_id", c.param("notice_id"));
            if (r == null) throw new Fail("1", "提醒不存在");
            r.put("is_read", "1");
            JSONObject answer = new JSONObject().put("content", r.optString("content"));
            if (r.has("gift_list")) answer.put("gift_list", r.getJSONArray("gift_list"));
            return answer;
        });
        // A pushed item (info_id, plugin_name) resolved to its page: an activity, or one of the user's reminders.
        b.on("push/pushPosition", c -> {
            if (c.param("plugin_name").equals("M4S_ActivityView")) {
                JSONObject a = find(b.data.getJSONArray("activity_list"), "activity_id", c.param("info_id"));
                if (a == null) throw new Fail("1", "活动不存在");
                return ChannelsApi.activityFor(a, c.user());
            }
            JSONObject r = find(Backend.listOf(c.user(), "reminds"), "notice_id", c.param("info_id"));
            if (r == null) throw new Fail("1", "消息不存在");
            return new JSONObject().put("url", "http://img.example:20008/server/B10003/web/notice.html?notice_id=" + r.getString("notice_id"));
        });
        // The share link, logo and text set for a result type ("0" a booking, "1" a chat payment, "2" an appraisal, "3" a notice).
        b.on("share/shareResult", c -> {
            JSONObject share = b.data.getJSONObject("share_results").optJSONObject(c.param("type"));
            if (share == null) throw new Fail("1", "没有该分享");
            return share;
        });
        b.on("remind/submit", c -> {
            JSONObject r = find(Backend.listOf(c.user(), "reminds"), "notice_id", c.param("notice_id"));
            if (r == null) throw new Fail("1", "提醒不存在");
            String type = c.param("type");
            if (!type.equals("1") && !type.equals("2")) throw new Fail("1", "回复类型不正确");
            r.put("is_read", "1").put("reply", type).put("reply_time", now());
            throw new Fail("0", type.equals("1") ? "已记录，我们会尽快与您联系" : "已记录您的意向");
        });

        // ---- QR-scan targets
        b.on("activity/signActivity", c -> {
            JSONObject user = c.user();
            JSONObject code = find(b.data.getJSONArray("sign_activities"), "keycode", c.param("keycode"));
            if (code == null) throw new Fail("1", "无效的签到码");
            JSONObject signed = user.optJSONObject("signed_activities");
            if (signed == null) user.put("signed_activities", signed = new JSONObject());
            if (signed.has(code.getString("keycode"))) throw new Fail("1", "您已签到");
            signed.put(code.getString("keycode"), now());
            JSONArray records = Backend.listOf(user, "activity_records");
            if (find(records, "activity_id", code.getString("activity_id")) == null)
                records.put(new JSONObject().put("activity_id", code.getString("activity_id")).put("image_url", code.optString("image_url"))
                        .put("title", code.optString("title")).put("join_time", now()).put("type", code.optString("type")));
            return new JSONObject();
        });
        b.on("im/adviserInfo", c -> {
            JSONObject a = adviser(b, c.param("adviser_id"));
            if (a == null) throw new Fail("1", "顾问不存在");
            return new JSONObject().put("username", a.getString("username")).put("telphone", a.optString("tel")).put("img", a.optString("logo"));
        });
        b.on("im/bindAdviser", c -> {
            JSONObject a = adviser(b, c.param("adviser_id"));
            if (a == null) throw new Fail("1", "顾问不存在");
            JSONObject user = c.user();
            JSONObject bound = user.optJSONObject("advisers");
            if (bound == null) user.put("advisers", bound = new JSONObject());
            bound.put(a.getString("type"), a.getString("adviser_id"));
            return new JSONObject().put("codeurl", user.optString("codeurl"));
        });
    }

    // ---- helpers

    private static JSONObject changePhone(Backend b, Backend.Call c, JSONObject user) throws Exception {
        String phone = c.param("phone");
        String code = b.smsCodes.get(phone);
        if (code == null || !code.equals(c.param("verify_code"))) throw new Fail("1", "验证码错误");
        if (b.tokenOfPhone.containsKey(phone)) throw new Fail("1", "该手机号已绑定其他账号");
        b.smsCodes.remove(phone);
        synchronized (b) {
            String old = user.getString("phone");
            String oldToken = b.tokenOfPhone.remove(old);
            b.users.remove(oldToken);
            String token = UUID.randomUUID().toString().replace("-", "");
            user.put("phone", phone);
            b.users.put(token, user);
            b.tokenOfPhone.put(phone, token);
            JSONObject answer = new JSONObject().put("token", token).put("phone", phone);
            for (String k : new String[]{"name", "birthday", "address", "logo", "codeurl"}) if (user.has(k)) answer.put(k, user.get(k));
            return answer;
        }
    }

    private static void fillCar(Backend b, Backend.Call c, JSONObject car, boolean adding) throws Exception {
        String plate = c.param("car_plate");
        if (plate.length() != 7) throw new Fail("1", "车牌号格式不正确");
        if (!c.param("buy_time").matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) throw new Fail("1", "请选择购买日期");
        JSONObject style = find(b.data.getJSONArray("car_styles"), "id", c.param("car_type_id"));
        if (style == null) throw new Fail("1", "车型不存在");
        JSONArray cars = Backend.listOf(c.user(), "cars");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject other = cars.getJSONObject(i);
            if (other != car && other.optString("car_plate").equals(plate)) throw new Fail("1", "该车牌已添加");
        }
        car.put("car_plate", plate).put("buy_time", c.param("buy_time")).put("car_type_id", c.param("car_type_id"));
        for (String k : new String[]{"insurance_time", "plate_time", "average_km", "car_price", "vin", "sn"}) car.put(k, c.param(k));
        if (c.json.has("logo")) car.put("logo", c.param("logo"));
        else if (adding || !car.has("logo")) car.put("logo", brandOfSeries(b, style.getString("pid")).optString("logo"));
        car.put("car_type_name", typeName(b, c.param("car_type_id")));
    }

    /** "brand/series/style" of a style id, as the picker shows it. */
    static String typeName(Backend b, String styleId) throws Exception {
        JSONObject style = find(b.data.getJSONArray("car_styles"), "id", styleId);
        if (style == null) return "";
        JSONObject brand = brandOfSeries(b, style.getString("pid"));
        return brand.optString("name") + "/" + brand.optString("series") + "/" + style.getString("carstype_name");
    }

    /** The brand holding a series (its name and logo), with the series' name under "series". */
    private static JSONObject brandOfSeries(Backend b, String seriesId) throws Exception {
        JSONArray brands = b.data.getJSONArray("car_brands");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject brand = brands.getJSONObject(i);
            List<JSONArray> groups = new ArrayList<>();
            if (brand.has("cs")) groups.add(brand.getJSONArray("cs"));
            JSONArray cb = brand.optJSONArray("cb");
            for (int j = 0; cb != null && j < cb.length(); j++) groups.add(cb.getJSONObject(j).getJSONArray("cs"));
            for (JSONArray cs : groups) {
                JSONObject s = find(cs, "id", seriesId);
                if (s != null) return new JSONObject().put("name", brand.getString("name")).put("logo", brand.getString("logo")).put("series", s.getString("name"));
            }
        }
        return new JSONObject();
    }

    static int score(JSONObject user) throws Exception {
        if (user.has("score")) return user.getInt("score");
        int n = 0;
        JSONArray all = Backend.listOf(user, "score_records");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            n += r.has("get_time") ? r.optInt("get_score") : -r.optInt("consume_score");
        }
        return n;
    }

    /** The score records of one kind (those with "get_time" or with "consume_time"), newest first. */
    private static JSONArray records(JSONObject user, String timeKey) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = Backend.listOf(user, "score_records");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).has(timeKey)) rows.add(all.getJSONObject(i));
        rows.sort((x, y) -> y.optString(timeKey).compareTo(x.optString(timeKey)));
        return new JSONArray(rows);
    }

    /** What is left on a value card: its money records less its consume records (0 for no card). */
    static double balance(JSONObject card) throws Exception {
        if (card == null) return 0;
        JSONArray in = Backend.listOf(card, "money_record_list"), out = Backend.listOf(card, "consume_record_list");
        double left = 0;
        for (int i = 0; i < in.length(); i++) left += in.getJSONObject(i).optDouble("money", 0);
        for (int i = 0; i < out.length(); i++) left -= out.getJSONObject(i).optDouble("consume_money", 0);
        return left;
    }

    private static int leftCount(JSONObject card) throws Exception {
        int n = card.optInt("begin_count");
        JSONArray used = Backend.listOf(card, "consume_list");
        for (int i = 0; i < used.length(); i++) n -= used.getJSONObject(i).optInt("consume_count");
        return n;
    }

    /** "0" unused, "1" used, "2" given away, "3" expired (an unused ticket past its valid date). */
    private static String ticketState(JSONObject t) {
        String state = t.optString("state", "0");
        if (state.equals("0") && t.optString("vaild_time").compareTo(today()) < 0) return "3";
        return state;
    }

    /** The user's KEY rows under NAME; an answer without NAME when he has none (the app then shows "暂无记录"). */
    private static JSONObject rowsOrNone(JSONObject user, String key, String name) throws Exception {
        JSONArray rows = user.optJSONArray(key);
        return rows == null || rows.length() == 0 ? new JSONObject() : new JSONObject().put(name, rows);
    }

    static JSONObject adviser(Backend b, String id) throws Exception {
        JSONArray groups = b.data.getJSONArray("adviser_list");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray advisers = groups.getJSONObject(i).getJSONArray("advisers");
            for (int j = 0; j < advisers.length(); j++) {
                JSONObject a = advisers.getJSONObject(j);
                if (a.optString("im_id").equals(id) || a.optString("adviser_id").equals(id))
                    return new JSONObject(a.toString()).put("type", groups.getJSONObject(i).getString("type"));
            }
        }
        return null;
    }

    static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).optString(key).equals(value)) return rows.getJSONObject(i);
        return null;
    }

    private static final class Fail extends Backend.Fail {
        Fail(String code, String info) { super(code, info); }
    }
}
