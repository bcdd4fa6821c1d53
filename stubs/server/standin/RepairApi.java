/*
 * Registers handlers on a Backend that answer repair-record, booking, shop-booking,
 * complaint-verdict and rescue calls by reading and changing JSON lists kept per user (through
 * Backend.listOf) and by reading catalogue arrays, with a failure reported as a Backend.Fail
 * carrying code "1" and a message. Most handlers first look up the caller's car by id or plate
 * through car(), so a call about a car the user lacks fails before anything is stored. The record
 * and order lists put later rows first and are cut into pages of PAGE rows by after(), which
 * resumes after the row whose key equals last_id. Maintenance screens round the km to a multiple
 * of STEP and list the catalogue items whose interval divides that milestone, each with the share
 * of records across users that include it. A booking is accepted only while the non-cancelled
 * orders of all users for that day and slot stay below the slot's number.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in backend's endpoints for repair records, bookings, shop orders and rescue.
 * Per user: `repair_records` (both record screens: by car id on backend A, by plate on backend B), `repair_orders`
 * (bookings, order/add), `shop_orders` (bookings at a shop, company/orderSubmit), `sos_alarms`; the cars are the
 * user's `cars`. Catalogue: `repair_items` (maintenance items with their interval and action), `repair_services`,
 * `repair_time_slots`, `repair_companies`.
 */
final class RepairApi {
    private RepairApi() {}

    /** Rows a list page holds. */
    static final int PAGE = 10;
    /** Maintenance milestones fall every this many km. */
    static final int STEP = 5000;

    static void register(Backend b) {
        // ---- repair records ----
        b.on("repair/addRepair", c -> addRecord(b, c, car(c, "car_id", c.param("car_id"))));
        b.on("repair/addRepairData", c -> addRecord(b, c, car(c, "car_plate", c.param("car_plate"))));
        b.on("repair/getRepairList", c -> {
            JSONArray rows = new JSONArray();
            for (JSONObject r : records(c.user(), "car_id", c.param("car_id")))
                rows.put(new JSONObject().put("repair_id", r.getString("repair_id")).put("repair_time", r.getString("repair_time"))
                        .put("repair_km", r.optString("repair_km")));
            return new JSONObject().put("repair_list", after(rows, "repair_id", c.param("last_id")));
        });
        b.on("repair/getRepairListData", c -> {
            JSONObject user = c.user();
            JSONArray rows = new JSONArray();
            for (JSONObject r : records(user, "car_plate", c.param("car_plate"))) {
                String id = r.getString("repair_id");
                rows.put(new JSONObject().put("repair_id", id).put("repair_time", r.getString("repair_time"))
                        .put("repair_km", r.optString("repair_km"))
                        .put("commentNum", String.valueOf(count(user, "appraisals", "repair_id", id)))
                        .put("complainNum", String.valueOf(count(user, "complains", "repair_id", id))));
            }
            return new JSONObject().put("repair_list", after(rows, "repair_id", c.param("last_id")));
        });
        b.on("repair/getRepairDetail", c -> {
            JSONObject r = record(c);
            JSONObject d = detail(r);
            if (r.optString("repair_source", "0").equals("0")) {
                JSONArray ids = new JSONArray();
                for (JSONObject i : items(b, r)) ids.put(new JSONObject().put("item_id", i.getString("item_id")));
                d.put("item_list", ids);
            } else {
                StringBuilder names = new StringBuilder();
                for (JSONObject i : items(b, r)) names.append(names.length() > 0 ? "," : "").append(i.getString("item_name"));
                d.put("item_list", names.toString());
            }
            return d;
        });
        b.on("repair/getRepairDetailData", c -> {
            JSONObject r = record(c);
            JSONObject d = detail(r);
            JSONArray names = new JSONArray();
            for (JSONObject i : items(b, r)) names.put(new JSONObject().put("item_name", i.getString("item_name")));
            d.put("item_list", names).put("other_list", r.optJSONArray("other_list") == null ? new JSONArray() : r.getJSONArray("other_list"));
            for (String k : new String[]{"address", "video_url"}) if (r.has(k)) d.put(k, r.getString(k));
            return d;
        });
        b.on("repair/getCareCycle", c -> {
            car(c, "car_id", c.param("car_id"));
            return cycle(b, km(c.param("repair_km")), true);
        });
        b.on("repair/searchCareCycle", c -> cycle(b, km(c.param("repair_km")), false));

        // ---- bookings (backend A) ----
        b.on("order/serverList", c -> new JSONObject().put("server_list", b.catalogue("repair_services")));
        b.on("order/getTime", c -> {
            String day = c.param("time");
            Date date = parse("yyyy-MM-dd", day);
            if (date == null) throw new Backend.Fail("1", "日期格式不正确");
            if (date.before(parse("yyyy-MM-dd", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))))
                throw new Backend.Fail("1", "只能预约今天及以后的日期");
            JSONArray slots = b.catalogue("repair_time_slots");
            for (int i = 0; i < slots.length(); i++) {
                JSONObject s = slots.getJSONObject(i);
                s.put("about_number", String.valueOf(booked(b, day, s.getString("time"))));
            }
            return new JSONObject().put("time_list", slots);
        });
        b.on("order/upkeepList", c -> {
            car(c, "car_id", c.param("car_id"));
            return upkeep(b, km(c.param("km")), true);
        });
        b.on("order/add", c -> {
            JSONObject user = c.user();
            JSONObject car = car(c, "car_id", c.param("car_id"));
            String day = c.param("data"), time = c.param("time");
            JSONObject slot = null;
            JSONArray slots = b.catalogue("repair_time_slots");
            for (int i = 0; i < slots.length(); i++) if (slots.getJSONObject(i).getString("time").equals(time)) slot = slots.getJSONObject(i);
            if (slot == null || parse("yyyy-MM-dd", day) == null) throw new Backend.Fail("1", "请选择预约时间");
            if (booked(b, day, time) >= Integer.parseInt(slot.getString("number"))) throw new Backend.Fail("1", "该时段已约满，请选择其他时段");
            String tagName = "";
            JSONArray tags = b.catalogue("repair_services");
            for (int i = 0; i < tags.length(); i++)
                if (tags.getJSONObject(i).getString("tag_id").equals(c.param("tag_id"))) tagName = tags.getJSONObject(i).getString("tag_name");
            String items = c.param("item_name");
            JSONArray list = new JSONArray(c.param("item_list").isEmpty() ? "[]" : c.param("item_list")), all = b.catalogue("repair_items"); // the other booking forms: ids or names
            for (int i = 0; i < list.length(); i++)
                items += (list.get(i) instanceof JSONObject ? find(all, "item_id", list.getJSONObject(i).getString("item_id")).getString("item_name") : list.getString(i)) + ",";
            if (items.endsWith(",")) items = items.substring(0, items.length() - 1);
            String id = b.newId();
            Backend.listOf(user, "repair_orders").put(new JSONObject().put("keycode", id).put("car_id", car.getString("car_id"))
                    .put("km", c.param("km")).put("info", c.param("info")).put("data", day).put("time", time)
                    .put("tag_id", c.param("tag_id")).put("tag_name", tagName).put("item_list", items).put("state", "0"));
            return new JSONObject().put("order_id", id).put("info", "您已预约" + day + " " + time + "，请等待审核")
                    .put("url", "http://img.example:20008/server/B10003/web/order.html?order_id=" + id)
                    .put("logo", "http://img.example:20008/server/B10003/upload/config/m4s_orderrepairview.png")
                    .put("remark", "我在车主俱乐部预约了" + car.getString("car_plate") + "的" + (tagName.isEmpty() ? "维修保养" : tagName));
        });
        b.on("order/orderList", c -> {
            JSONArray rows = new JSONArray();
            JSONArray all = Backend.listOf(c.user(), "repair_orders");
            for (int i = all.length() - 1; i >= 0; i--)
                if (all.getJSONObject(i).getString("car_id").equals(c.param("car_id"))) rows.put(all.getJSONObject(i));
            return new JSONObject().put("order_list", after(rows, "keycode", c.param("last_id")));
        });
        b.on("order/edit", c -> {
            JSONObject o = find(Backend.listOf(c.user(), "repair_orders"), "keycode", c.param("order_id"));
            if (!o.getString("state").equals("0") && !o.getString("state").equals("1")) throw new Backend.Fail("1", "该预约不能撤销");
            o.put("state", "3");
            return new JSONObject();
        });

        // ---- bookings at a chosen shop (backend B) ----
        b.on("company/orderService", c -> {
            JSONArray tags = new JSONArray(), all = b.catalogue("repair_services");
            for (int i = 0; i < all.length(); i++)
                tags.put(new JSONObject().put("id", all.getJSONObject(i).getString("tag_id")).put("name", all.getJSONObject(i).getString("tag_name")));
            // the booking screen reads tag_list {id, name}, the booking tab server_list {tag_id, tag_name}
            return new JSONObject().put("tag_list", tags).put("server_list", all);
        });
        b.on("company/orderParts", c -> upkeep(b, km(c.param("repair_km")), false));
        b.on("company/orderSubmit", c -> {
            JSONObject user = c.user();
            car(c, "car_plate", c.param("car_plate"));
            if (parse("yyyy-MM-dd HH:mm", c.param("reserve_time")) == null) throw new Backend.Fail("1", "请选择预约时间");
            JSONObject company = c.param("company_id").isEmpty() ? null : company(b, c.param("company_id"));
            String service = "";
            JSONArray tags = b.catalogue("repair_services");
            for (int i = 0; i < tags.length(); i++)
                if (tags.getJSONObject(i).getString("tag_id").equals(c.param("service_type_id"))) service = tags.getJSONObject(i).getString("tag_name");
            StringBuilder items = new StringBuilder();
            String repairItem = c.param("repair_item");
            JSONArray picked = repairItem.isEmpty() ? new JSONArray() : new JSONArray(repairItem);
            for (int i = 0; i < picked.length(); i++)
                items.append(items.length() > 0 ? "," : "").append(picked.getJSONObject(i).optString("item_name"));
            String id = b.newId();
            Backend.listOf(user, "shop_orders").put(new JSONObject().put("keyCode", id).put("car_plate", c.param("car_plate"))
                    .put("car_type_id", c.param("car_type_id")).put("kmNum", c.param("km_num")).put("remark", c.param("remark"))
                    .put("user_name", c.param("user_name")).put("company_id", c.param("company_id"))
                    .put("company_name", company == null ? "" : company.getString("company_name"))
                    .put("reserveTime", c.param("reserve_time")).put("service_type_id", c.param("service_type_id"))
                    .put("service_name", service).put("repairItem", items.toString())
                    .put("subtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())).put("state", "0"));
            return new JSONObject().put("successInfo", "预约已提交" + (company == null ? "" : "至" + company.getString("company_name")) + "，请等待审核");
        });
        b.on("company/myOrderList", c -> {
            JSONArray rows = new JSONArray();
            JSONArray all = Backend.listOf(c.user(), "shop_orders");
            for (int i = all.length() - 1; i >= 0; i--)
                if (all.getJSONObject(i).getString("car_plate").equals(c.param("car_plate"))) rows.put(all.getJSONObject(i));
            return new JSONObject().put("order_list", after(rows, "keyCode", c.param("last_id")));
        });
        b.on("company/orderCancel", c -> {
            JSONObject o = find(Backend.listOf(c.user(), "shop_orders"), "keyCode", c.param("keyCode"));
            if (!o.getString("state").equals("0")) throw new Backend.Fail("1", "该预约不能撤销");
            o.put("state", "3");
            return new JSONObject();
        });
        b.on("repair/searchCompanyList", c -> {
            // the shops of the city (by id or name), else of the province, else all
            JSONArray inCity = new JSONArray(), inProvince = new JSONArray(), all = b.catalogue("repair_companies");
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.getJSONObject(i);
                boolean province = c.param("province_id").equals(s.getString("province_id")) || c.param("province_id").equals(s.getString("province"));
                if (province && (c.param("city_id").equals(s.getString("city_id")) || c.param("city_id").equals(s.getString("city")))) inCity.put(s);
                if (province) inProvince.put(s);
            }
            return new JSONObject().put("company_list", inCity.length() > 0 ? inCity : inProvince.length() > 0 ? inProvince : all);
        });

        // ---- a closed complaint's verdict (the complaints are the channels area's `complains` rows) ----
        b.on("complain/result", c -> {
            JSONObject row = find(Backend.listOf(c.user(), "complains"), "complain_id", c.param("complain_id"));
            String state = c.param("state");
            if (state.equals("-1")) {
                if (!row.optString("complain_state").equals("0")) throw new Backend.Fail("1", "投诉已受理，不能撤销");
                row.put("complain_state", "-1");
                return new JSONObject();
            }
            if (!state.equals("0") && !state.equals("1")) throw new Backend.Fail("1", "请选择是否满意");
            if (!row.optString("complain_state").equals("5")) throw new Backend.Fail("1", "投诉尚未结案");
            if (!row.optString("appraise_info", "-1").equals("-1")) throw new Backend.Fail("1", "您已评价过该投诉");
            row.put("appraise_info", state);
            return new JSONObject();
        });

        // ---- rescue ----
        b.on("sos/submitSOSInfo", c -> {
            JSONObject user = c.user();
            if (c.param("addr").isEmpty()) throw new Backend.Fail("1", "请先选择您的位置");
            String images = c.param("image_list");
            String id = b.newId();
            Backend.listOf(user, "sos_alarms").put(new JSONObject().put("sos_id", id).put("phone", user.getString("phone"))
                    .put("longitude", c.param("longitude")).put("latitude", c.param("latitude")).put("addr", c.param("addr"))
                    .put("image_list", images.isEmpty() ? new JSONArray() : new JSONArray(images))
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
            return new JSONObject().put("sos_id", id);
        });
    }

    /** The caller's car whose field has that value; code "1" when the user has no such car. */
    static JSONObject car(Backend.Call c, String field, String value) throws Exception {
        JSONArray cars = Backend.listOf(c.user(), "cars");
        for (int i = 0; i < cars.length(); i++)
            if (cars.getJSONObject(i).optString(field).equals(value)) return cars.getJSONObject(i);
        throw new Backend.Fail("1", "请先选择车辆");
    }

    /** Stores a record of either backend: car, date, km, the items and photos (embedded JSON strings), remark. */
    static JSONObject addRecord(Backend b, Backend.Call c, JSONObject car) throws Exception {
        if (c.param("repair_km").isEmpty()) throw new Backend.Fail("1", "公里数不能为空");
        if (parse("yyyy-M-d", c.param("repair_time")) == null) throw new Backend.Fail("1", "日期格式不正确");
        JSONArray ids = new JSONArray(), posted = new JSONArray(c.param("item_list").isEmpty() ? "[]" : c.param("item_list"));
        for (int i = 0; i < posted.length(); i++) ids.put(posted.getJSONObject(i).getString("item_id"));
        if (ids.length() == 0) throw new Backend.Fail("1", "维修项目未选择");
        JSONArray images = new JSONArray(), sent = new JSONArray(c.param("image_list").isEmpty() ? "[]" : c.param("image_list"));
        for (int i = 0; i < sent.length(); i++)
            if (!sent.getJSONObject(i).optString("image_url").isEmpty()) images.put(new JSONObject().put("image_url", sent.getJSONObject(i).getString("image_url")));
        String id = b.newId();
        Backend.listOf(c.user(), "repair_records").put(new JSONObject().put("repair_id", id).put("car_id", car.getString("car_id"))
                .put("car_plate", car.getString("car_plate")).put("car_type_id", car.optString("car_type_id"))
                .put("repair_time", c.param("repair_time")).put("repair_km", c.param("repair_km")).put("remark", c.param("remark"))
                .put("item_ids", ids).put("image_list", images).put("repair_source", "0"));
        return new JSONObject().put("repair_id", id);
    }

    /** The caller's records of a car (by id or plate), the latest repair date first. */
    static List<JSONObject> records(JSONObject user, String field, String value) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = Backend.listOf(user, "repair_records");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString(field).equals(value)) rows.add(all.getJSONObject(i));
        rows.sort((x, y) -> {
            int d = dateOf(y).compareTo(dateOf(x));
            return d != 0 ? d : Integer.compare(Integer.parseInt(y.optString("repair_id")), Integer.parseInt(x.optString("repair_id")));
        });
        return rows;
    }

    static Date dateOf(JSONObject record) {
        Date d = parse("yyyy-M-d", record.optString("repair_time").split(" ")[0]);
        return d == null ? new Date(0) : d;
    }

    static JSONObject record(Backend.Call c) throws Exception {
        return find(Backend.listOf(c.user(), "repair_records"), "repair_id", c.param("repair_id"));
    }

    /** The fields both detail answers share. */
    static JSONObject detail(JSONObject r) throws Exception {
        JSONObject d = new JSONObject().put("repair_time", r.getString("repair_time")).put("repair_km", r.optString("repair_km"))
                .put("repair_source", r.optString("repair_source", "0"));
        // the screens show a section for each list they get, so an empty one stays out
        for (String k : new String[]{"part_list", "image_list"}) if (r.optJSONArray(k) != null && r.getJSONArray(k).length() > 0) d.put(k, r.getJSONArray(k));
        if (!r.optString("remark").isEmpty()) d.put("remark", r.getString("remark"));
        return d;
    }

    /** The catalogue items a record names (by id). */
    static List<JSONObject> items(Backend b, JSONObject record) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = record.getJSONArray("item_ids"), all = b.catalogue("repair_items");
        for (int i = 0; i < ids.length(); i++)
            for (int j = 0; j < all.length(); j++)
                if (all.getJSONObject(j).getString("item_id").equals(ids.getString(i))) out.add(all.getJSONObject(j));
        return out;
    }

    /** How many of a user's rows (appraisals, complaints) name a repair. */
    static int count(JSONObject user, String key, String field, String repairId) {
        JSONArray rows = user.optJSONArray(key);
        int n = 0;
        for (int i = 0; rows != null && i < rows.length(); i++)
            if (repairId.equals(rows.optJSONObject(i) == null ? null : rows.optJSONObject(i).optString(field))) n++;
        return n;
    }

    static int km(String text) {
        try { return Integer.parseInt(text.trim()); } catch (NumberFormatException e) { throw new Backend.Fail("1", "请输入正确的公里数"); }
    }

    /** The items of the milestone at km (a multiple of STEP): those whose interval divides it, with their action. */
    static JSONArray milestone(Backend b, int km) throws Exception {
        JSONArray out = new JSONArray(), all = b.catalogue("repair_items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (km % item.getInt("interval_km") != 0) continue;
            JSONObject row = new JSONObject().put("id", item.getString("item_id")).put("name", item.getString("item_name"))
                    .put("type", item.getString("type")).put("img", item.getString("img"));
            String rate = userRate(b, item.getString("item_id"));
            if (rate != null) row.put("user_rate", rate);
            out.put(row);
        }
        return out;
    }

    /** The share of all stored records (every user) that include the item, as a whole percentage; null when none. */
    static String userRate(Backend b, String itemId) {
        int all = 0, with = 0;
        for (JSONObject u : b.users.values()) {
            JSONArray rs = u.optJSONArray("repair_records");
            for (int i = 0; rs != null && i < rs.length(); i++) {
                all++;
                JSONArray ids = rs.optJSONObject(i).optJSONArray("item_ids");
                for (int j = 0; ids != null && j < ids.length(); j++) if (itemId.equals(ids.optString(j))) { with++; break; }
            }
        }
        return all == 0 ? null : String.valueOf(Math.round(100f * with / all));
    }

    /** The maintenance just passed and the next one; backend A's titles carry "/" and the screen shows what comes before it. */
    static JSONObject cycle(Backend b, int km, boolean slashTitles) throws Exception {
        int prev = km / STEP * STEP, next = prev + STEP;
        JSONObject d = new JSONObject();
        if (prev > 0) d.put("prev_title", prev + "公里" + (slashTitles ? "/第" + prev / STEP + "次保养" : "")).put("prev_list", milestone(b, prev));
        d.put("next_title", next + "公里" + (slashTitles ? "/第" + next / STEP + "次保养" : "")).put("next_list", milestone(b, next));
        return d;
    }

    /** The items due at the first milestone not below km, each flagged "0" (not yet done). */
    static JSONObject upkeep(Backend b, int km, boolean slashTitle) throws Exception {
        int due = Math.max(STEP, (km + STEP - 1) / STEP * STEP);
        JSONArray list = milestone(b, due);
        for (int i = 0; i < list.length(); i++) list.getJSONObject(i).put("flag", "0");
        return new JSONObject().put("upkeep_title", slashTitle ? due + "/第" + due / STEP + "次保养" : String.valueOf(due)).put("upkeep_list", list);
    }

    /** Bookings of every user on that day and slot that still stand (not cancelled). */
    static int booked(Backend b, String day, String time) {
        int n = 0;
        for (JSONObject u : b.users.values()) {
            JSONArray os = u.optJSONArray("repair_orders");
            for (int i = 0; os != null && i < os.length(); i++) {
                JSONObject o = os.optJSONObject(i);
                if (day.equals(o.optString("data")) && time.equals(o.optString("time")) && !o.optString("state").equals("3")) n++;
            }
        }
        return n;
    }

    /** A shop by id: this area's companies, or the ranked companies of the store map (companyKey, companyName). */
    static JSONObject company(Backend b, String id) throws Exception {
        JSONArray all = b.catalogue("repair_companies");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("company_id").equals(id)) return all.getJSONObject(i);
        JSONArray ranked = b.data.has("rank_companies") ? b.catalogue("rank_companies") : new JSONArray();
        for (int i = 0; i < ranked.length(); i++)
            if (ranked.getJSONObject(i).optString("companyKey").equals(id))
                return new JSONObject().put("company_id", id).put("company_name", ranked.getJSONObject(i).optString("companyName"));
        throw new Backend.Fail("1", "该企业不存在");
    }

    static JSONObject find(JSONArray rows, String field, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        throw new Backend.Fail("1", "记录不存在");
    }

    /** One page of rows: those after the row whose key is lastId ("0" or absent: from the start). */
    static JSONArray after(JSONArray rows, String key, String lastId) throws Exception {
        int start = 0;
        if (!lastId.isEmpty() && !lastId.equals("0"))
            for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).optString(key).equals(lastId)) start = i + 1;
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(rows.length(), start + PAGE); i++) page.put(rows.get(i));
        return page;
    }

    static Date parse(String pattern, String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
            f.setLenient(false);
            return f.parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
