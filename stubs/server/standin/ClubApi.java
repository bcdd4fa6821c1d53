package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * The stand-in backend's endpoints for car clubs, topics, articles and car friends.
 * This interface takes the bound phone as its token. A person here is named by his chat id ("keyCode"): a bound
 * user by his imusername, the other club members by the "club_people" of data.json (played by the stand-in).
 * Clubs, topics (with replies, likes and essence marks) and friendships are kept here, seeded from data.json
 * ("club_clubs", "club_topics"); club types, articles and experts are catalogue data ("club_subject_types",
 * "club_news", "club_experts"). The members the stand-in plays act on their own phones through member(...).
 */
public final class ClubApi {
    private ClubApi() {}

    private static final class Store {
        final Backend b;
        final Map<String, JSONObject> people = new LinkedHashMap<>();
        final List<JSONObject> clubs = new ArrayList<>();
        final List<JSONObject> topics = new ArrayList<>();
        final Map<String, Set<String>> friends = new HashMap<>();
        final Map<String, Integer> newsReads = new HashMap<>();
        static final Map<Backend, Store> of = Collections.synchronizedMap(new WeakHashMap<>());

        Store(Backend b) throws Exception {
            this.b = b;
            JSONArray p = b.catalogue("club_people");
            for (int i = 0; i < p.length(); i++) people.put(p.getJSONObject(i).getString("keyCode"), p.getJSONObject(i));
            JSONArray c = b.catalogue("club_clubs");
            for (int i = 0; i < c.length(); i++) clubs.add(c.getJSONObject(i));
            JSONArray t = b.catalogue("club_topics");
            for (int i = 0; i < t.length(); i++) topics.add(t.getJSONObject(i));
        }

        /** The caller's chat id; the token is the bound phone (or a user token). */
        String me(Backend.Call c) throws Exception {
            JSONObject u = b.userByPhone(c.form.getOrDefault("token", ""));
            if (u == null) u = c.user();
            String key = u.getString("imusername");
            if (!people.containsKey(key)) people.put(key, new JSONObject().put("keyCode", key));
            JSONObject person = people.get(key);
            String phone = u.optString("phone");
            person.put("userName", u.optString("nickname", u.optString("name", "车友" + phone.substring(Math.max(0, phone.length() - 4)))))
                    .put("logoUrl", u.optString("logo", ""));
            return key;
        }

        void post(JSONObject club, String author, String title, String imgUrl) throws Exception {
            topics.add(new JSONObject().put("keyCode", "T" + b.newId()).put("club", club.getString("keyCode")).put("author", author)
                    .put("title", title).put("imgUrl", imgUrl).put("createTime", now())
                    .put("goodNum", 0).put("isGood", "0").put("replies", new JSONArray()));
        }

        JSONObject person(String key) {
            JSONObject p = people.get(key);
            return p != null ? p : new JSONObject();
        }

        JSONObject club(String key) {
            for (JSONObject c : clubs) if (c.optString("keyCode").equals(key)) return c;
            throw new Backend.Fail("1", "该车友会不存在");
        }

        JSONObject topic(String key) {
            for (JSONObject t : topics) if (t.optString("keyCode").equals(key)) return t;
            throw new Backend.Fail("1", "该话题不存在");
        }

        JSONObject ownClub(String me, String key) {
            JSONObject c = club(key);
            if (!c.optString("owner").equals(me)) throw new Backend.Fail("1", "只有会长可以操作");
            return c;
        }

        boolean member(JSONObject club, String who) throws Exception {
            JSONArray m = Backend.listOf(club, "members");
            for (int i = 0; i < m.length(); i++) if (m.getString(i).equals(who)) return true;
            return false;
        }

        int topicCount(JSONObject club) {
            int n = 0;
            for (JSONObject t : topics) if (t.optString("club").equals(club.optString("keyCode"))) n++;
            return n;
        }

        /** A club as the club lists show it. */
        JSONObject clubRow(JSONObject c, String me) throws Exception {
            return new JSONObject().put("keyCode", c.getString("keyCode")).put("name", c.optString("name"))
                    .put("logoUrl", c.optString("logoUrl")).put("state", c.optString("state", "1"))
                    .put("peopleNum", String.valueOf(Backend.listOf(c, "members").length() + 1))
                    .put("subjectNum", String.valueOf(topicCount(c)))
                    .put("isCreate", c.optString("owner").equals(me) ? "1" : "0")
                    .put("isState", c.optString("owner").equals(me) || member(c, me) ? "1" : "0");
        }

        /** A topic as the topic lists show it. */
        JSONObject topicRow(JSONObject t) throws Exception {
            JSONObject author = person(t.optString("author"));
            return new JSONObject().put("keyCode", t.getString("keyCode")).put("userName", author.optString("userName"))
                    .put("title", t.optString("title")).put("carLogoUrl", author.optString("logoUrl"))
                    .put("createTime", t.optString("createTime")).put("goodNum", String.valueOf(t.optInt("goodNum")))
                    .put("replyNum", String.valueOf(Backend.listOf(t, "replies").length()))
                    .put("isGood", t.optString("isGood", "0")).put("isTop", t.optString("isTop", "1"))
                    .put("carUserInfoKey", t.optString("author")).put("istalk", "1");
        }

        /** {page:{totalCount}, totalCount, data_items} of one page of rows. */
        static JSONObject page(Backend.Call c, List<JSONObject> rows) throws Exception {
            JSONArray all = new JSONArray(rows);
            return new JSONObject().put("page", new JSONObject().put("totalCount", all.length())).put("totalCount", all.length())
                    .put("data_items", Backend.page(all, c.param("pageIndex"), c.param("pageSize")));
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static void register(Backend b) {
        final Store s;
        try { s = new Store(b); } catch (Exception e) { throw new IllegalStateException(e); }
        Store.of.put(b, s);

        on(b, s, "CarPhoneByData/carFriendAndSubjectList", c -> {
            String me = s.me(c);
            JSONArray own = new JSONArray(), joined = new JSONArray();
            for (JSONObject club : s.clubs) {
                if (club.optString("owner").equals(me)) own.put(s.clubRow(club, me));
                else if (s.member(club, me)) joined.put(s.clubRow(club, me));
            }
            return new JSONObject().put("friendInfoList", own).put("myFriendInfoList", joined);
        });
        on(b, s, "CarPhoneByData/carSubjectTypeList", c -> {
            JSONArray types = b.catalogue("club_subject_types");
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                int n = 0;
                for (JSONObject club : s.clubs) if (club.optString("subjectTypeKey").equals(t.getString("keyCode"))) n++;
                t.put("carFriendInfoNum", String.valueOf(n));
            }
            return new JSONObject().put("code", "0").put("info", "成功").put("data_items", types);
        });
        on(b, s, "CarPhoneByData/carFriendInfoList", c -> {
            String me = s.me(c);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject club : s.clubs)
                if (club.optString("subjectTypeKey").equals(c.param("subjectTypeKey")) && club.optString("name").contains(c.param("title")))
                    rows.add(s.clubRow(club, me));
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carFriendInfoAdd", c -> {
            String me = s.me(c);
            if (c.param("name").trim().isEmpty()) throw new Backend.Fail("1", "请输入名称");
            for (JSONObject club : s.clubs) if (club.optString("owner").equals(me)) throw new Backend.Fail("1", "您已创建过车友会");
            JSONObject club = new JSONObject().put("keyCode", "CF" + b.newId()).put("owner", me).put("state", "1")
                    .put("members", new JSONArray()).put("createTime", now());
            edit(club, c);
            s.clubs.add(club);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carFriendInfoByKey", c -> {
            JSONObject club = s.club(c.param("friendInfoKey"));
            JSONObject d = new JSONObject().put("code", "0").put("info", "成功");
            for (String k : new String[]{"name", "logoUrl", "subjectTypeKey", "carTypeName", "carTypeKey", "cityKey", "provinceKey"})
                d.put(k, club.optString(k));
            d.put("provinceName", "").put("cityName", "").put("subjectTitle", "");
            JSONArray provinces = b.data.getJSONArray("province_list");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                if (!p.optString("key").equals(club.optString("provinceKey"))) continue;
                d.put("provinceName", p.getString("name"));
                JSONArray cities = p.getJSONArray("city_List");
                for (int j = 0; j < cities.length(); j++)
                    if (cities.getJSONObject(j).optString("key").equals(club.optString("cityKey"))) d.put("cityName", cities.getJSONObject(j).getString("name"));
            }
            JSONArray types = b.catalogue("club_subject_types");
            for (int i = 0; i < types.length(); i++)
                if (types.getJSONObject(i).getString("keyCode").equals(club.optString("subjectTypeKey"))) d.put("subjectTitle", types.getJSONObject(i).getString("name"));
            return d;
        });
        on(b, s, "CarPhoneByData/carFriendUserCenterEdit", c -> {
            JSONObject club = s.ownClub(s.me(c), c.param("friendInfoKey"));
            if (c.param("name").trim().isEmpty()) throw new Backend.Fail("1", "请输入名称");
            edit(club, c);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carFriendInfoDisband", c -> {
            JSONObject club = s.ownClub(s.me(c), c.param("friendInfoKey"));
            s.clubs.remove(club);
            s.topics.removeIf(t -> t.optString("club").equals(club.optString("keyCode")));
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carFriendInfoByCarUserInfo", c -> {
            String me = s.me(c);
            JSONObject club = s.club(c.param("friendInfoKey"));
            if (club.optString("owner").equals(me) || s.member(club, me)) throw new Backend.Fail("1", "您已加入该车友会");
            Backend.listOf(club, "members").put(me);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carFriendInfoByCarUserInfoDel", c -> {
            String me = s.me(c);
            JSONObject club = s.club(c.param("friendInfoKey"));
            if (!removeMember(club, me)) throw new Backend.Fail("1", "您还未加入该车友会");
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carFriendInfoPeopleList", c -> {
            s.me(c);
            JSONObject club = s.club(c.param("friendInfoKey"));
            JSONArray rows = new JSONArray();
            JSONArray members = Backend.listOf(club, "members");
            for (int i = 0; i < members.length(); i++) {
                JSONObject p = s.person(members.getString(i));
                rows.put(new JSONObject().put("carUserInfoKey", members.getString(i)).put("userName", p.optString("userName"))
                        .put("carLogoUrl", p.optString("logoUrl")));
            }
            return new JSONObject().put("code", "0").put("info", "成功").put("data_items", rows);
        });
        on(b, s, "CarPhoneByData/carFriendInfoPeopleDel", c -> {
            JSONObject club = s.ownClub(s.me(c), c.param("friendInfoKey"));
            if (c.param("delKey").equals("all")) club.put("members", new JSONArray());
            else if (!removeMember(club, c.param("delKey"))) throw new Backend.Fail("1", "该车友不在车友会中");
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carUserFriendTransfer", c -> {
            String me = s.me(c);
            JSONObject club = s.ownClub(me, c.param("friendInfoKey"));
            String to = c.param("userInfoKey");
            if (!removeMember(club, to)) throw new Backend.Fail("1", "请选择车友会中的车友");
            club.put("owner", to);
            Backend.listOf(club, "members").put(me);
            return new JSONObject().put("info", "车友会已转让给" + s.person(to).optString("userName"));
        });
        on(b, s, "CarPhoneByData/carSubjectList", c -> {
            s.me(c);
            String club = s.club(c.param("friendInfoKey")).getString("keyCode");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newestFirst(s.topics))
                if (t.optString("club").equals(club) && t.optString("title").contains(c.param("title"))) rows.add(s.topicRow(t));
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carCreateSubject", c -> {
            String me = s.me(c);
            JSONObject club = s.club(c.param("friendInfoKey"));
            if (!club.optString("owner").equals(me) && !s.member(club, me)) throw new Backend.Fail("1", "请先加入该车友会");
            if (c.param("title").trim().isEmpty()) throw new Backend.Fail("1", "请输入帖子内容");
            s.post(club, me, c.param("title"), c.param("imgUrl"));
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carSubjectDel", c -> {
            String me = s.me(c);
            JSONObject t = s.topic(c.param("delKey"));
            if (!t.optString("author").equals(me) && !s.club(t.optString("club")).optString("owner").equals(me))
                throw new Backend.Fail("1", "只能删除自己车友会的话题");
            s.topics.remove(t);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carSubjectGoodList", c -> {
            s.me(c);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newestFirst(s.topics))
                if (t.optString("isGood").equals("1") && t.optString("title").contains(c.param("title"))) rows.add(s.topicRow(t));
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carSubjectIsGood", c -> {
            s.me(c);
            JSONObject t = s.topic(c.param("subjectKey"));
            t.put("goodNum", t.optInt("goodNum") + 1);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carSubjectReplyList", c -> {
            s.me(c);
            JSONObject t = s.topic(c.param("subjectKey"));
            List<JSONObject> rows = new ArrayList<>();
            JSONArray replies = Backend.listOf(t, "replies");
            for (int i = 0; i < replies.length(); i++) {
                JSONObject r = replies.getJSONObject(i);
                JSONObject p = s.person(r.getString("author"));
                rows.add(new JSONObject().put("keyCode", r.getString("keyCode")).put("contentFilter", r.getString("content"))
                        .put("userName", p.optString("userName")).put("logoUrl", p.optString("logoUrl"))
                        .put("createTime", r.getString("createTime")).put("carUserInfoKey", r.getString("author"))
                        .put("owner", r.getString("author").equals(t.optString("author")) ? "1" : "0").put("istalk", "1"));
            }
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carSubjectReply", c -> {
            String me = s.me(c);
            JSONObject t = s.topic(c.param("subjectKey"));
            if (c.param("content").isEmpty()) throw new Backend.Fail("1", "请填写要回复内容");
            JSONArray replies = Backend.listOf(t, "replies");
            replies.put(new JSONObject().put("keyCode", "R" + b.newId()).put("author", me).put("content", c.param("content")).put("createTime", now()));
            return new JSONObject().put("replayNum", String.valueOf(replies.length()));
        });
        on(b, s, "CarPhoneByData/carMySubjectList", c -> {
            String me = s.me(c);
            List<JSONObject> rows = new ArrayList<>();
            int replies = 0;
            for (JSONObject t : newestFirst(s.topics)) {
                if (t.optString("author").equals(me) && t.optString("title").contains(c.param("title"))) rows.add(s.topicRow(t));
                JSONArray r = Backend.listOf(t, "replies");
                for (int i = 0; i < r.length(); i++) if (r.getJSONObject(i).optString("author").equals(me)) replies++;
            }
            JSONObject p = s.person(me);
            int mine = 0;
            for (JSONObject t : s.topics) if (t.optString("author").equals(me)) mine++;
            return Store.page(c, rows).put("user", new JSONObject().put("name", p.optString("userName")).put("logoUrl", p.optString("logoUrl"))
                    .put("friendSubjectNum", String.valueOf(mine)).put("friendReplyNum", String.valueOf(replies)));
        });
        on(b, s, "CarPhoneByData/carMySubjectReplyList", c -> {
            String me = s.me(c);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : newestFirst(s.topics)) {
                JSONArray r = Backend.listOf(t, "replies");
                for (int i = 0; i < r.length(); i++)
                    if (r.getJSONObject(i).optString("author").equals(me) && t.optString("title").contains(c.param("title"))) {
                        rows.add(s.topicRow(t));
                        break;
                    }
            }
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carMySubjectReplyDel", c -> {
            String me = s.me(c);
            for (JSONObject t : s.topics) {
                JSONArray r = Backend.listOf(t, "replies");
                for (int i = 0; i < r.length(); i++)
                    if (r.getJSONObject(i).optString("keyCode").equals(c.param("delKey")) && r.getJSONObject(i).optString("author").equals(me)) {
                        r.remove(i);
                        return new JSONObject();
                    }
            }
            throw new Backend.Fail("1", "该回复不存在");
        });
        on(b, s, "CarPhoneByData/carNewsList", c -> {
            JSONArray news = b.catalogue("club_news");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < news.length(); i++)
                if (news.getJSONObject(i).optString("type").equals(c.param("type"))) {
                    JSONObject n = news.getJSONObject(i);
                    rows.add(n.put("lookNum", String.valueOf(s.newsReads.getOrDefault(n.getString("keyCode"), 0))));
                }
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carReadNews", c -> {
            s.newsReads.merge(c.param("keyCode"), 1, Integer::sum);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carUserInfoFriendSubjectList", c -> {
            JSONArray experts = b.catalogue("club_experts");
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < experts.length(); i++)
                if (experts.getJSONObject(i).optString("userName").contains(c.param("searchUserName"))) rows.add(experts.getJSONObject(i));
            return Store.page(c, rows);
        });
        on(b, s, "CarPhoneByData/carCheckFriendLog", c -> {
            String me = s.me(c);
            String key = c.param("friend_username");
            if (!s.people.containsKey(key)) throw new Backend.Fail("1", "该车友不存在");
            JSONObject p = s.person(key);
            return new JSONObject().put("keyCode", key).put("userName", p.optString("userName")).put("logoUrl", p.optString("logoUrl"))
                    .put("address", p.optString("address")).put("carTypeName", p.optString("carTypeName"))
                    .put("userFriend", s.friends.getOrDefault(me, Collections.emptySet()).contains(key) ? "1" : "0");
        });
        on(b, s, "CarPhoneByData/userFriendLogAdd", c -> {
            String me = s.me(c);
            String key = c.param("friend_username");
            if (!s.people.containsKey(key)) throw new Backend.Fail("1", "该车友不存在");
            if (key.equals(me)) throw new Backend.Fail("1", "不能添加自己为好友");
            if (!s.friends.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(key)) throw new Backend.Fail("1", "你们已经是好友了");
            s.friends.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(me);
            return new JSONObject();
        });
        on(b, s, "CarPhoneByData/carUserFriendDel", c -> {
            String me = s.me(c);
            String key = c.param("friend_username");
            if (!s.friends.getOrDefault(me, new HashSet<>()).remove(key)) throw new Backend.Fail("1", "你们还不是好友");
            s.friends.getOrDefault(key, new HashSet<>()).remove(me);
            return new JSONObject();
        });
        // Car friends: the caller's friends, then the people who share a club with him.
        on(b, s, "CarPhoneByData/carUserFriendLogList", c -> {
            String me = s.me(c);
            Set<String> keys = new LinkedHashSet<>(s.friends.getOrDefault(me, Collections.emptySet()));
            for (JSONObject club : s.clubs) {
                if (!club.optString("owner").equals(me) && !s.member(club, me)) continue;
                keys.add(club.optString("owner"));
                JSONArray m = Backend.listOf(club, "members");
                for (int i = 0; i < m.length(); i++) keys.add(m.getString(i));
            }
            keys.remove(me);
            JSONArray rows = new JSONArray();
            for (String k : keys) {
                JSONObject p = s.person(k);
                rows.put(new JSONObject().put("keyCode", k).put("userName", p.optString("userName")).put("logoUrl", p.optString("logoUrl")));
            }
            return new JSONObject().put("data_items", rows);
        });
    }

    /**
     * A member the stand-in plays ("club_people"), on his own phone, in the club the bound user owns: "join" (the
     * first of them not in it joins), "topic" (the member who joined last posts a topic with this title).
     */
    public static void member(Backend b, String phone, String step, String title) throws Exception {
        Store s = Store.of.get(b);
        synchronized (s) {
            String me = b.userByPhone(phone).getString("imusername");
            JSONObject club = null;
            for (JSONObject c : s.clubs) if (c.optString("owner").equals(me)) club = c;
            if (club == null) throw new IllegalStateException(phone + " owns no club");
            JSONArray members = Backend.listOf(club, "members"), people = b.catalogue("club_people");
            for (int i = 0; step.equals("join") && i < people.length(); i++)
                if (!s.member(club, people.getJSONObject(i).getString("keyCode"))) { members.put(people.getJSONObject(i).getString("keyCode")); return; }
            if (step.equals("join") || members.length() == 0) throw new IllegalStateException("nobody to " + step);
            s.post(club, members.getString(members.length() - 1), title, "");
        }
    }

    /** Registers an endpoint that works on the store alone (the server answers on several threads). */
    private static void on(Backend b, Store s, String endpoint, Backend.Endpoint e) {
        b.on(endpoint, c -> {
            synchronized (s) { return e.answer(c); }
        });
    }

    /** The club fields the create and edit forms send. */
    private static void edit(JSONObject club, Backend.Call c) throws Exception {
        for (String k : new String[]{"name", "logoUrl", "subjectTypeKey", "provinceKey", "cityKey", "carTypeKey", "carTypeName"})
            if (c.json.has(k)) club.put(k, k.equals("name") ? c.param(k).trim() : c.param(k));
    }

    private static boolean removeMember(JSONObject club, String who) throws Exception {
        JSONArray members = Backend.listOf(club, "members");
        for (int i = 0; i < members.length(); i++) if (members.getString(i).equals(who)) { members.remove(i); return true; }
        return false;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> topics) {
        List<JSONObject> l = new ArrayList<>(topics);
        Collections.reverse(l);
        return l;
    }
}
