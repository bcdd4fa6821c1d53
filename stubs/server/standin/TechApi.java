/*
 * Serves technician Q&A, follows, paid online chats and on-door tasks from the backend's in-memory
 * JSON. A task moves from unpaid or waiting, through accepted and paid, to finished, driven by the
 * handlers and by technician. Payment is settled locally in payInfo rather than by a provider's
 * notice.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The stand-in backend's endpoints for technician Q&A and paid services.
 * These calls carry the bound phone as their token. Questions and replies are kept for everybody; a user's
 * follows ("tech_follows"), free chats used ("tech_free_talks"), tasks ("tech_tasks") and complaints
 * ("tech_complaints") are kept on the user. Technicians, brands, work types, knowledge items, page texts and
 * complaint types are catalogue data (data.json "technicians", "tech_*").
 * The people outside the app are played through the public members: the payment provider's notice
 * (providerPaysNext) and the technician's steps on a task (technician).
 */
public final class TechApi {
    private TechApi() {}

    private static final String SIZE = "20";

    static void register(Backend b) {
        JSONArray technicians;
        try {
            technicians = b.catalogue("technicians");
            b.data.put("tech_questions", new JSONArray());
        } catch (Exception e) { throw new IllegalStateException(e); }

        b.on("PhoneByData/brandList", c -> { user(b, c); return items(b.catalogue("tech_brands")); });
        b.on("PhoneByData/workTypeList", c -> { user(b, c); return items(b.catalogue("tech_work_types")); });
        b.on("PhoneByData/complaintList", c -> { user(b, c); return items(b.catalogue("tech_complaint_types")); });
        b.on("CarPhoneByData/getSysConfig", c -> {
            String text = b.data.getJSONObject("tech_sys_config").optString(c.param("configType"), null);
            if (text == null) throw new Backend.Fail("1", "没有该配置");
            return new JSONObject().put("content", text);
        });

        // ---- questions and answers ----
        b.on("CarPhoneByData/carUserInfo", c -> {
            JSONObject u = user(b, c);
            int asked = 0, replies = 0;
            for (JSONObject q : questions(b)) {
                if (q.getString("phone").equals(u.getString("phone"))) asked++;
                JSONArray rs = q.getJSONArray("replies");
                for (int i = 0; i < rs.length(); i++) if (rs.getJSONObject(i).getString("phone").equals(u.getString("phone"))) replies++;
            }
            return new JSONObject().put("replyNum", String.valueOf(replies)).put("questionNum", String.valueOf(asked));
        });
        b.on("CarPhoneByData/questionQuick", c -> { ask(b, c, user(b, c)); return null; });
        b.on("CarPhoneByData/questionList", c -> {
            JSONObject u = user(b, c);
            JSONArray rows = new JSONArray();
            for (JSONObject q : newestFirst(b)) {
                if (!q.getString("intro").contains(c.param("title"))) continue;
                if (c.param("type").equals("1") && !q.getString("phone").equals(u.getString("phone"))) continue;
                rows.put(questionRow(q));
            }
            return paged(rows, c.param("pageIndex"));
        });
        b.on("CarPhoneByData/questionRead", c -> {
            user(b, c);
            JSONObject q = question(b, c.param("keyCode"));
            q.put("lookNum", q.getInt("lookNum") + 1);
            return new JSONObject().put("lookNum", String.valueOf(q.getInt("lookNum")));
        });
        // Const names questionInfo "添加问题": without a question's keyCode it adds one (ClubAskingQuestionActivity).
        b.on("CarPhoneByData/questionInfo", c -> {
            JSONObject u = user(b, c);
            if (c.param("keyCode").isEmpty()) { ask(b, c, u); return null; }
            JSONObject q = question(b, c.param("keyCode"));
            JSONArray rs = q.getJSONArray("replies"), rows = new JSONArray();
            for (int i = 0; i < rs.length(); i++) {
                JSONObject r = rs.getJSONObject(i);
                rows.put(new JSONObject().put("key_code", r.getString("keyCode")).put("introFilter", r.getString("intro"))
                        .put("userName", r.getString("userName")).put("logoUrl", r.getString("logoUrl"))
                        .put("createTime", r.getString("createTime"))
                        .put("owner", r.getString("phone").equals(q.getString("phone")) ? "1" : "0")
                        .put("istalk", u.optBoolean("tech_muted") ? "2" : "1"));
            }
            return paged(rows, c.param("pageIndex"));
        });
        b.on("CarPhoneByData/questionReply", c -> {
            JSONObject u = user(b, c);
            JSONObject q = question(b, c.param("questionKey"));
            if (c.param("intro").trim().isEmpty()) throw new Backend.Fail("1", "请输入回复内容");
            if (u.optBoolean("tech_muted")) throw new Backend.Fail("1", "您已被禁言");
            q.getJSONArray("replies").put(new JSONObject().put("keyCode", b.newId()).put("phone", u.getString("phone"))
                    .put("userName", name(u)).put("logoUrl", u.optString("logo")).put("intro", c.param("intro").trim())
                    .put("createTime", now()).put("time", System.currentTimeMillis()));
            return new JSONObject().put("lookNum", String.valueOf(q.getInt("lookNum")))
                    .put("replayNum", String.valueOf(q.getJSONArray("replies").length()));
        });
        b.on("CarPhoneByData/questionReplyList", c -> {
            JSONObject u = user(b, c);
            long days = c.param("type").equals("0") ? 7 : c.param("type").equals("1") ? 30 : 365;
            long since = System.currentTimeMillis() - days * 24 * 3600 * 1000L;
            JSONArray rows = new JSONArray();
            for (JSONObject q : newestFirst(b)) {
                if (!q.getString("intro").contains(c.param("title"))) continue;
                JSONArray rs = q.getJSONArray("replies");
                for (int i = 0; i < rs.length(); i++) {
                    JSONObject r = rs.getJSONObject(i);
                    if (r.getString("phone").equals(u.getString("phone")) && r.getLong("time") >= since) { rows.put(questionRow(q)); break; }
                }
            }
            return paged(rows, "1");
        });
        b.on("CarPhoneByData/questionReplyDel", c -> {
            JSONObject u = user(b, c);
            for (JSONObject q : questions(b)) {
                JSONArray rs = q.getJSONArray("replies");
                for (int i = 0; i < rs.length(); i++)
                    if (rs.getJSONObject(i).getString("keyCode").equals(c.param("keyCode")) && rs.getJSONObject(i).getString("phone").equals(u.getString("phone"))) {
                        rs.remove(i);
                        return null;
                    }
            }
            throw new Backend.Fail("1", "回复不存在");
        });
        b.on("CarPhoneByData/loreList", c -> {
            user(b, c);
            JSONArray all = b.catalogue("tech_lore"), rows = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject l = all.getJSONObject(i);
                if (l.getString("intro").contains(c.param("title")))
                    rows.put(new JSONObject().put("key_code", l.getString("keyCode")).put("intro", l.getString("intro")).put("createTime", l.getString("createTime")));
            }
            return paged(rows, "1");
        });
        b.on("CarPhoneByData/loreInfo", c -> {
            user(b, c);
            JSONArray all = b.catalogue("tech_lore");
            for (int i = 0; i < all.length(); i++) {
                JSONObject l = all.getJSONObject(i);
                if (!l.getString("keyCode").equals(c.param("keyCode"))) continue;
                JSONArray as = l.getJSONArray("answers"), rows = new JSONArray();
                for (int j = 0; j < as.length(); j++) {
                    JSONObject a = as.getJSONObject(j), t = technician(technicians, a.getString("technician"));
                    rows.put(new JSONObject().put("key_code", a.getString("keyCode")).put("introFilter", a.getString("introFilter"))
                            .put("userName", t.getString("nickName")).put("createTime", a.getString("createTime")).put("replyType", "1")
                            .put("logoUrl", t.getString("logoUrl")).put("workName", t.getString("workName")).put("type", t.getString("type"))
                            .put("brandName", t.getString("brandName")).put("levelName", t.getString("levelName")));
                }
                return paged(rows, "1");
            }
            throw new Backend.Fail("1", "课程不存在");
        });

        // ---- technicians ----
        b.on("CarPhoneByData/userRackingList", c -> {
            user(b, c);
            String[] gps = c.param("dynamicGps").split(";");
            JSONArray rows = new JSONArray();
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < technicians.length(); i++) sorted.add(technicians.getJSONObject(i));
            sorted.sort((x, y) -> y.optInt("score") - x.optInt("score"));
            for (JSONObject t : sorted) {
                if (!match(t, "brandKey", c.param("brandKey")) || !match(t, "workTypeKey", c.param("workTypeKey"))
                        || !match(t, "provinceKey", c.param("provinceKey")) || !match(t, "cityKey", c.param("cityKey"))
                        || !match(t, "areaKey", c.param("areaKey")) || !t.getString("nickName").contains(c.param("searchName"))) continue;
                JSONObject row = new JSONObject();
                for (String k : new String[]{"keyCode", "type", "levelName", "provinceName", "cityName", "brandName", "logoUrl", "intro"})
                    row.put(k, t.getString(k));
                row.put("name", t.getString("nickName")).put("workTypeName", t.getString("workName"));
                if (gps.length == 2) row.put("distance", String.valueOf(metres(gps, t)));
                rows.put(row);
            }
            return paged(rows, "1");
        });
        b.on("CarPhoneByData/userInfo", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("keyCode"));
            JSONObject d = new JSONObject();
            for (String k : new String[]{"keyCode", "im_key", "nickName", "type", "levelName", "logoUrl", "twoCodeUrl", "workName",
                    "provinceName", "cityName", "areaName", "brandName", "brandTwoName", "companyName", "intro", "isStatus",
                    "onlinePrice", "rewardCard", "qualifications"}) d.put(k, t.get(k));
            int follows = 0, recommends = 0;
            JSONArray served = new JSONArray();
            for (JSONObject other : b.users.values()) {
                if (contains(other.optJSONArray("tech_follows"), t.getString("keyCode"))) follows++;
                boolean listed = false;
                for (JSONObject task : tasks(other)) {
                    if (!task.getString("tech").equals(t.getString("keyCode"))) continue;
                    if (task.optString("recommend").equals("1")) recommends++;
                    if (!listed && task.getBoolean("paid")) {
                        served.put(new JSONObject().put("userName", name(other)).put("logoUrl", other.optString("logo")));
                        listed = true;
                    }
                }
            }
            return d.put("userFriend", contains(u.optJSONArray("tech_follows"), t.getString("keyCode")) ? "1" : "0")
                    .put("followNum", String.valueOf(follows)).put("recommendNum", String.valueOf(recommends)).put("serviceList", served);
        });
        b.on("CarPhoneByData/carFollowUserAdd", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("followKey"));
            JSONArray follows = Backend.listOf(u, "tech_follows");
            if (contains(follows, t.getString("keyCode"))) throw new Backend.Fail("1", "您已关注过此技师!");
            follows.put(t.getString("keyCode"));
            throw new Backend.Fail("0", "关注成功");
        });
        b.on("CarPhoneByData/userFollowLog", c -> {
            JSONObject u = user(b, c);
            JSONArray follows = Backend.listOf(u, "tech_follows"), rows = new JSONArray();
            for (int i = 0; i < follows.length(); i++) {
                JSONObject t = technician(technicians, follows.getString(i));
                if (t.getString("type").equals(c.param("type")))
                    rows.put(new JSONObject().put("keyCode", t.getString("keyCode")).put("nickName", t.getString("nickName"))
                            .put("userName", t.getString("nickName")).put("logoUrl", t.getString("logoUrl")));
            }
            return paged(rows, "1");
        });

        // ---- online paid chat ----
        b.on("CarPhoneByData/carOnlineCheckTask", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("userInfoKey"));
            JSONObject running = null;
            int sessions = 0;
            for (JSONObject task : tasks(u)) {
                if (!task.getString("taskType").equals("0") || !task.getString("tech").equals(t.getString("keyCode"))) continue;
                if (task.getBoolean("paid")) sessions++;
                if (task.getBoolean("paid") && task.getString("state").equals("paid")) running = task;
            }
            if (running != null)
                return new JSONObject().put("talkState", "1").put("talkCount", String.valueOf(sessions)).put("taskCodeKey", running.getString("keyCode"));
            boolean freeUsed = contains(u.optJSONArray("tech_free_talks"), t.getString("keyCode"));
            return new JSONObject().put("talkState", freeUsed || sessions > 0 ? "2" : "0");
        });
        b.on("CarPhoneByData/carOnlineCreateTask", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("userInfoKey"));
            JSONObject task = newTask(b, u, t, "0", t.getString("onlinePrice"));
            task.put("payType", c.param("payType")).put("state", "unpaid");
            return new JSONObject().put("payInfo", payInfo(task));
        });
        b.on("CarPhoneByData/carFreeTalkOver", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("userInfoKey"));
            if (!c.param("keyCode").isEmpty()) task(u, c.param("keyCode")).put("state", "finished");
            else if (!contains(u.optJSONArray("tech_free_talks"), t.getString("keyCode"))) Backend.listOf(u, "tech_free_talks").put(t.getString("keyCode"));
            throw new Backend.Fail("0", "本次在线服务已结束");
        });

        // ---- on-door service ----
        b.on("CarPhoneByData/carOnDoorCreateTask", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("userInfoKey"));
            if (openDoorTask(u, t) != null) throw new Backend.Fail("1", "您与该技师还有未完成的上门服务");
            if (c.param("address").isEmpty() || c.param("intro").isEmpty()) throw new Backend.Fail("1", "请填写服务地址和服务内容");
            newTask(b, u, t, "1", t.getString("doorPrice")).put("state", "waiting").put("address", c.param("address"))
                    .put("intro", c.param("intro")).put("imgUrl", c.param("imgUrl"));
            throw new Backend.Fail("0", "预约成功，请等待技师接单");
        });
        b.on("CarPhoneByData/carOnDoorCheckTask", c -> {
            JSONObject u = user(b, c);
            JSONObject t = technician(technicians, c.param("userInfoKey"));
            JSONObject task = openDoorTask(u, t);
            if (task == null) throw new Backend.Fail("1", "您还没有预约该技师的上门服务");
            String s = task.getString("state");
            String talkState = s.equals("waiting") ? "5" : s.equals("accepted") ? "6" : s.equals("paid") ? "0" : "2";
            return new JSONObject().put("talkState", talkState).put("price", task.getString("price")).put("taskCodeKey", task.getString("keyCode"));
        });
        b.on("CarPhoneByData/carOnDoorPayTask", c -> {
            JSONObject task = task(user(b, c), c.param("taskKey"));
            if (!task.getString("state").equals("accepted")) throw new Backend.Fail("1", "该服务当前无需支付");
            task.put("payType", c.param("payType"));
            return new JSONObject().put("payInfo", payInfo(task));
        });
        b.on("CarPhoneByData/showTaskLine", c -> {
            JSONObject task = task(user(b, c), c.param("taskKey"));
            if (!task.getBoolean("paid")) throw new Backend.Fail("1", "该服务尚未支付");
            JSONObject d = new JSONObject().put("isDisplay", task.optBoolean("departed") ? "0" : "1");
            if (task.optBoolean("departed")) d.put("phone", task.getString("phone"));
            return d;
        });
        b.on("CarPhoneByData/carOnDoorApplyRefund", c -> {
            JSONObject task = task(user(b, c), c.param("taskKey"));
            if (c.param("connect").trim().isEmpty()) throw new Backend.Fail("1", "请输入退款原因");
            if (!task.getString("state").equals("paid") || task.optBoolean("departed")) throw new Backend.Fail("1", "技师已出发，不能申请退款");
            task.put("refund", new JSONObject().put("reason", c.param("connect").trim()).put("state", "0").put("createTime", now()));
            throw new Backend.Fail("0", "退款申请已提交");
        });
        b.on("CarPhoneByData/carOnDoorTaskReach", c -> {
            JSONObject task = task(user(b, c), c.param("keyCode"));
            if (!task.getString("state").equals("paid")) throw new Backend.Fail("1", "该服务当前不能确认完成");
            task.put("state", "finished").put("finishTime", now());
            throw new Backend.Fail("0", "已确认服务完成");
        });
        b.on("CarPhoneByData/carOnDoorReadReport", c -> {
            JSONObject task = task(user(b, c), c.param("keyCode"));
            if (!task.has("report")) throw new Backend.Fail("1", "技师尚未提交服务报告");
            return new JSONObject().put("userName", task.getString("userName")).put("createTime", task.getString("reportTime"))
                    .put("content", task.getString("report"));
        });
        b.on("CarPhoneByData/carTaskOver", c -> {
            JSONObject task = task(user(b, c), c.param("keyCode"));
            if (!task.getBoolean("paid")) throw new Backend.Fail("1", "该服务尚未支付");
            task.put("state", "finished");
            throw new Backend.Fail("0", "服务已结束");
        });

        // ---- ratings, records, complaints ----
        b.on("CarPhoneByData/carTaskComplaint", c -> {
            JSONObject task = task(user(b, c), c.param("keyCode"));
            if (!task.getString("state").equals("finished")) throw new Backend.Fail("1", "服务完成后才能评价");
            if (!task.getString("judge").equals("0")) throw new Backend.Fail("1", "您已评价过该服务");
            if (!c.param("judge").matches("[123]")) throw new Backend.Fail("1", "请选择评价等级");
            task.put("judge", c.param("judge")).put("recommend", c.param("recommend").equals("1") ? "1" : "0");
            throw new Backend.Fail("0", "评价成功");
        });
        b.on("CarPhoneByData/carTaskList", c -> {
            JSONObject u = user(b, c);
            JSONArray rows = new JSONArray();
            java.util.List<JSONObject> all = tasks(u);
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject task = all.get(i);
                if (!task.getString("taskType").equals(c.param("taskType")) || task.getString("state").equals("unpaid")) continue;
                rows.put(new JSONObject().put("keyCode", task.getString("keyCode")).put("createTime", task.getString("createTime"))
                        .put("userName", task.getString("userName")).put("serviceMoney", task.getString("price"))
                        .put("judge", task.getString("judge")).put("payState", task.getBoolean("paid") ? "0" : "1")
                        .put("userInfoKey", task.getString("im_key")).put("userType", task.getString("userType"))
                        .put("complaintKey", task.optString("complaintKey")).put("intro", task.optString("intro")));
            }
            return paged(rows, c.param("pageIndex"));
        });
        b.on("CarPhoneByData/complaintAdd", c -> {
            JSONObject u = user(b, c);
            JSONObject task = task(u, c.param("taskKey"));
            if (!task.optString("complaintKey").isEmpty()) throw new Backend.Fail("1", "您已投诉过该服务");
            if (c.param("connect").trim().isEmpty()) throw new Backend.Fail("1", "请输入投诉内容");
            String typeName = null;
            JSONArray types = b.catalogue("tech_complaint_types");
            for (int i = 0; i < types.length(); i++)
                if (types.getJSONObject(i).getString("keyCode").equals(c.param("complaintTypeKey"))) typeName = types.getJSONObject(i).getString("name");
            if (typeName == null) throw new Backend.Fail("1", "请选择投诉类型");
            String key = "CP" + b.newId();
            Backend.listOf(u, "tech_complaints").put(new JSONObject().put("keyCode", key).put("createTime", now())
                    .put("userName", task.getString("userName")).put("type", task.getString("userType")).put("connect", c.param("connect").trim())
                    .put("state", "0").put("complaintTypeName", typeName).put("imgUrl", c.param("imgUrl")).put("taskKey", task.getString("keyCode"))
                    .put("complaintInfoList", new JSONArray()));
            task.put("complaintKey", key);
            throw new Backend.Fail("0", "投诉已提交");
        });
        b.on("CarPhoneByData/carComplaintList", c -> {
            JSONArray all = Backend.listOf(user(b, c), "tech_complaints"), rows = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject row = new JSONObject(all.getJSONObject(i).toString());
                row.remove("complaintInfoList");
                row.remove("taskKey");
                rows.put(row);
            }
            return paged(rows, c.param("pageIndex"));
        });
        b.on("CarPhoneByData/complaintInfo", c -> {
            JSONArray all = Backend.listOf(user(b, c), "tech_complaints");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("keyCode").equals(c.param("keyCode")))
                    return new JSONObject().put("complaintInfoList", all.getJSONObject(i).getJSONArray("complaintInfoList"));
            throw new Backend.Fail("1", "投诉不存在");
        });
    }

    // ---- the people outside the app ----

    /**
     * Test hook only, the payment provider's side of PayTask.nextResult / WXAPIFactory.nextPayErrCode: when
     * set, the provider confirms the next order handed out (its notice to the backend), so that task is paid:
     * an online task starts its chat session, an on-door task is then served. Cleared once used.
     */
    public static volatile boolean providerPaysNext;

    /**
     * A technician's step on a user's on-door task: "accept" (he takes it, the user is to pay), "depart" (he
     * is on his way: no refund, the user may call him), "finish" (he has served and writes his report, the
     * user is to rate). Answers the task.
     */
    public static synchronized JSONObject technician(Backend b, String phone, String taskKey, String step, String report) throws Exception {
        JSONObject task = task(b.userByPhone(phone), taskKey);
        String s = task.getString("state");
        if (step.equals("accept") && s.equals("waiting")) task.put("state", "accepted");
        else if (step.equals("depart") && s.equals("paid")) task.put("departed", true);
        else if (step.equals("finish") && (s.equals("paid") || s.equals("finished")))
            task.put("state", "finished").put("report", report).put("reportTime", now());
        else throw new IllegalStateException("task " + taskKey + " is " + s + ": cannot " + step);
        return task;
    }

    /** Every question asked, oldest first, each with its replies. */
    public static JSONArray allQuestions(Backend b) throws Exception {
        return b.data.getJSONArray("tech_questions");
    }

    /** The user's latest task, or null. */
    public static JSONObject lastTask(Backend b, String phone) throws Exception {
        java.util.List<JSONObject> all = tasks(b.userByPhone(phone));
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    // ---- helpers ----

    /** The caller: these calls carry the bound phone as token (brandList inside jsonText). */
    private static JSONObject user(Backend b, Backend.Call c) {
        JSONObject u = b.userByPhone(c.param("token"));
        if (u == null) throw new Backend.Fail("4", "账号在别处登录，请重新绑定");
        return u;
    }

    private static String name(JSONObject u) throws Exception {
        String n = u.optString("nickname");
        if (n.isEmpty()) n = u.optString("name");
        return n.isEmpty() ? u.getString("phone").substring(0, 3) + "****" + u.getString("phone").substring(7) : n;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject items(JSONArray rows) throws Exception {
        return new JSONObject().put("data_items", rows);
    }

    /** One page of rows, with the app's page size, and the record count. */
    private static JSONObject paged(JSONArray rows, String pageIndex) throws Exception {
        return new JSONObject().put("page", new JSONObject().put("totalCount", rows.length()))
                .put("data_items", Backend.page(rows, pageIndex.isEmpty() ? "1" : pageIndex, SIZE));
    }

    private static void ask(Backend b, Backend.Call c, JSONObject u) throws Exception {
        String intro = c.param("intro").trim();
        if (intro.isEmpty()) throw new Backend.Fail("1", "请输入您要提问的问题!");
        b.data.getJSONArray("tech_questions").put(new JSONObject().put("keyCode", "Q" + b.newId()).put("phone", u.getString("phone"))
                .put("userName", name(u)).put("logoUrl", u.optString("logo")).put("intro", intro)
                .put("provinceName", c.param("provinceName")).put("cityName", c.param("cityName")).put("areaName", c.param("areaName"))
                .put("imgUrl", c.param("imgUrl")).put("createTime", now()).put("lookNum", 0).put("replies", new JSONArray()));
        throw new Backend.Fail("0", "提问成功");
    }

    private static java.util.List<JSONObject> questions(Backend b) throws Exception {
        JSONArray all = b.data.getJSONArray("tech_questions");
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    private static java.util.List<JSONObject> newestFirst(Backend b) throws Exception {
        java.util.List<JSONObject> list = questions(b);
        java.util.Collections.reverse(list);
        return list;
    }

    private static JSONObject question(Backend b, String key) throws Exception {
        for (JSONObject q : questions(b)) if (q.getString("keyCode").equals(key)) return q;
        throw new Backend.Fail("1", "问题不存在");
    }

    private static JSONObject questionRow(JSONObject q) throws Exception {
        return new JSONObject().put("key_code", q.getString("keyCode")).put("introFilter", q.getString("intro"))
                .put("carUserName", q.getString("userName")).put("carLogoUrl", q.getString("logoUrl")).put("userKey", q.getString("phone"))
                .put("imgUrl", q.getString("imgUrl")).put("lookNum", String.valueOf(q.getInt("lookNum")))
                .put("replyNum", String.valueOf(q.getJSONArray("replies").length())).put("createTime", q.getString("createTime"));
    }

    /** A technician by keyCode or by his chat id (im_key). */
    private static JSONObject technician(JSONArray all, String key) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getString("keyCode").equals(key) || t.getString("im_key").equals(key)) return t;
        }
        throw new Backend.Fail("1", "技师不存在");
    }

    private static boolean match(JSONObject t, String field, String wanted) throws Exception {
        return wanted.isEmpty() || t.getString(field).equals(wanted);
    }

    private static boolean contains(JSONArray a, String value) {
        if (a == null) return false;
        for (int i = 0; i < a.length(); i++) if (value.equals(a.optString(i))) return true;
        return false;
    }

    /** Metres between "lng;lat" and the technician's place (haversine). */
    private static long metres(String[] gps, JSONObject t) throws Exception {
        double lng1 = Math.toRadians(Double.parseDouble(gps[0])), lat1 = Math.toRadians(Double.parseDouble(gps[1]));
        double lng2 = Math.toRadians(t.getDouble("lng")), lat2 = Math.toRadians(t.getDouble("lat"));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private static java.util.List<JSONObject> tasks(JSONObject u) throws Exception {
        JSONArray all = u.optJSONArray("tech_tasks");
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    private static JSONObject task(JSONObject u, String key) throws Exception {
        if (u == null) throw new Backend.Fail("4", "账号在别处登录，请重新绑定");
        for (JSONObject t : tasks(u)) if (t.getString("keyCode").equals(key)) return t;
        throw new Backend.Fail("1", "服务不存在");
    }

    /** The user's on-door task with the technician that is not yet rated, or null. */
    private static JSONObject openDoorTask(JSONObject u, JSONObject t) throws Exception {
        JSONObject open = null;
        for (JSONObject task : tasks(u))
            if (task.getString("taskType").equals("1") && task.getString("tech").equals(t.getString("keyCode"))
                    && task.getString("judge").equals("0") && !task.has("refund")) open = task;
        return open;
    }

    private static JSONObject newTask(Backend b, JSONObject u, JSONObject t, String type, String price) throws Exception {
        JSONObject task = new JSONObject().put("keyCode", "TK" + b.newId()).put("taskType", type).put("tech", t.getString("keyCode"))
                .put("im_key", t.getString("im_key")).put("userName", t.getString("nickName")).put("userType", t.getString("type"))
                .put("phone", t.getString("phone")).put("price", price).put("createTime", now()).put("paid", false).put("judge", "0");
        Backend.listOf(u, "tech_tasks").put(task);
        return task;
    }

    /** What the app hands to the pay SDK: Alipay's order string, or WeChat's request as a JSON string. */
    private static String payInfo(JSONObject task) throws Exception {
        // Payment is settled at the moment the pay string is built. With providerPaysNext set, the
        // task turns paid at once; without it, the task stays unpaid, since no other code here
        // marks a task paid. Alipay and WeChat instead confirm a payment afterwards through a
        // signed notice to the merchant server.
        if (providerPaysNext) {
            providerPaysNext = false;
            task.put("paid", true).put("state", "paid");
        }
        // For payType "0" this builds a WeChat-shaped request whose appid, partnerid and sign are
        // fixed strings and whose prepayid is the task key. WeChat Pay issues prepayid from its
        // unified-order call and expects a digest of the parameters as sign, so this request could
        // not be paid through WeChat.
        if (task.getString("payType").equals("0"))
            return new JSONObject().put("appid", "wx-standin").put("partnerid", "standin").put("prepayid", task.getString("keyCode"))
                    .put("package", "Sign=WXPay").put("noncestr", Long.toHexString(System.nanoTime()))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "standin").toString();
        // The Alipay string holds only out_trade_no, subject and total_fee. It lacks the partner,
        // seller_id, service, notify_url, sign and sign_type fields that an Alipay
        // mobile.securitypay order string carries.
        return "out_trade_no=\"" + task.getString("keyCode") + "\"&subject=\"" + (task.getString("taskType").equals("0") ? "在线服务" : "上门服务")
                + "\"&total_fee=\"" + task.getString("price") + "\"";
    }
}
