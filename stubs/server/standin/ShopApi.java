/*
 * Serves the app's new and used car lists, car orders, shop, server cart, goods orders and store
 * lists from the backend's catalogue and per-user JSON, and builds the Alipay and WeChat pay
 * strings itself instead of getting them from the payment providers.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The stand-in backend's endpoints for new and used cars, car orders, the shop and the stores.
 * Catalogue (data.json): newcar_params (by form type 0 new / 1 used / 2 order), newcar_list, usedcar_list, shop_tags, shop_goods,
 * alliance_shops, alliance_menus, rank_companies. Per user: cart (the server cart), goods_orders (state "0" unpaid, "1" paid),
 * buy_records (written when an order is paid), car_orders, sale_cars.
 */
final class ShopApi {
    private ShopApi() {}

    /** Rows per page of the car lists and of a goods category. */
    static final int CAR_PAGE = 5, GOODS_PAGE = 4;

    static void register(Backend b) {
        b.on("newcar/params", c -> {
            JSONObject p = b.data.getJSONObject("newcar_params").optJSONObject(c.param("type"));
            if (p == null) throw new Backend.Fail("1", "参数类型错误");
            return new JSONObject(p.toString());
        });
        b.on("newcar/list", c -> carPage(b.catalogue("newcar_list"), c, "newcar_id", "new_price", "year", "newcar_list", null));
        b.on("usedcar/list", c -> carPage(b.catalogue("usedcar_list"), c, "usedcar_id", "car_price", "buy_time", "usedcar_list", "newcar_list"));
        b.on("newcar/search", c -> {
            boolean used = "1".equals(c.param("type"));
            JSONArray all = b.catalogue(used ? "usedcar_list" : "newcar_list");
            JSONArray hits = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject car = all.getJSONObject(i);
                if (matches(car, c, used)) hits.put(car);
            }
            return used ? page(hits, c.param("last_id"), "usedcar_id", CAR_PAGE, "usedcar_list", "newcar_list")
                    : page(hits, c.param("last_id"), "newcar_id", CAR_PAGE, "newcar_list", null);
        });
        b.on("ordercar/add", c -> {
            JSONObject order = new JSONObject(c.json.toString()).put("order_id", b.newId()).put("add_time", now());
            if (!order.has("car_type_id") && order.has("car_type")) order.put("car_type_id", order.get("car_type"));
            Backend.listOf(c.user(), "car_orders").put(order);
            return new JSONObject();
        });
        b.on("secondCar/addCar", c -> {
            if (c.param("car_plate").length() < 7) throw new Backend.Fail("1", "请填写车牌号");
            JSONObject offer = new JSONObject(c.json.toString()).put("sale_id", b.newId()).put("add_time", now());
            Backend.listOf(c.user(), "sale_cars").put(offer);
            return new JSONObject();
        });

        b.on("shop/index", c -> {
            JSONArray goods = b.catalogue("shop_goods"), hot = new JSONArray(), groom = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if ("1".equals(g.optString("hot"))) hot.put(g);
                if ("1".equals(g.optString("groom"))) groom.put(g);
            }
            return new JSONObject().put("tag_list", b.catalogue("shop_tags")).put("hot_list", hot).put("groom_list", groom);
        });
        b.on("shop/tagList", c -> {
            String tag = c.param("tag_id");
            JSONArray goods = b.catalogue("shop_goods"), hits = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if (tag.equals("-1") ? "1".equals(g.optString("hot")) : tag.equals("-2") ? "1".equals(g.optString("groom"))
                        : tag.equals(g.getString("tag_id"))) hits.put(g);
            }
            if (hits.length() == 0) throw new Backend.Fail("1", "该分类暂无商品");
            return page(hits, c.param("last_id"), "shop_id", GOODS_PAGE, "shop_list", null);
        });
        b.on("shop/cartEdit", c -> {
            JSONObject user = c.user();
            String info = c.param("cart_info");
            JSONArray pairs = info.isEmpty() ? new JSONArray() : new JSONArray(info), cart = new JSONArray();
            for (int i = 0; i < pairs.length(); i++) {
                JSONArray pair = pairs.getJSONArray(i);
                goods(b, pair.getString(0));
                int n = Integer.parseInt(pair.optString(1, "1"));
                if (n < 1) throw new Backend.Fail("1", "商品数量错误");
                cart.put(new JSONObject().put("shop_id", pair.getString(0)).put("number", String.valueOf(n)));
            }
            user.put("cart", cart);
            return new JSONObject();
        });
        b.on("shop/cartList", c -> {
            JSONArray cart = Backend.listOf(c.user(), "cart"), rows = new JSONArray();
            for (int i = 0; i < cart.length(); i++) {
                JSONObject item = cart.getJSONObject(i), g = goods(b, item.getString("shop_id"));
                rows.put(new JSONObject().put("shop_id", g.getString("shop_id")).put("title", g.getString("title"))
                        .put("price", g.getString("discount_price")).put("number", item.getString("number"))
                        .put("logo", g.getString("logo")).put("web_url", g.getString("web_url")));
            }
            JSONObject d = new JSONObject();
            if (rows.length() > 0) d.put("cart_list", rows);
            return d;
        });
        b.on("pay/submitOrderList", c -> {
            JSONObject user = c.user();
            JSONArray list = c.json.optJSONArray("goods_list");
            if (list == null || list.length() == 0) throw new Backend.Fail("1", "请选择要购买的商品");
            String payment = c.param("payment");
            if (!payment.equals("0") && !payment.equals("1")) throw new Backend.Fail("1", "请选择支付方式");
            JSONArray items = new JSONArray();
            double total = 0;
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.getJSONObject(i), g = goods(b, row.getString("goods_id"));
                int n = Integer.parseInt(row.getString("goods_count"));
                total += n * Double.parseDouble(g.getString("discount_price"));
                items.put(new JSONObject().put("goods_id", g.getString("shop_id")).put("goods_name", g.getString("title"))
                        .put("logo", g.getString("logo")).put("goods_count", String.valueOf(n)).put("price", g.getString("discount_price")));
            }
            String id = "GO" + b.newId(), fee = String.format("%.2f", total);
            Backend.listOf(user, "goods_orders").put(new JSONObject().put("order_id", id).put("goods_list", items)
                    .put("total", fee).put("payment", payment).put("goods_source", c.param("goods_source"))
                    .put("state", "0").put("add_time", now()));
            String notify = "http://api.example:20008/server/B10003/pay/notifyOrderList";
            // Neither pay string is signed the way the providers require. For payment "0",
            // Alipay's mobile.securitypay order string needs an RSA signature over its parameters;
            // here sign is the hex hashCode of id plus fee, although sign_type says RSA, and
            // partner and seller_id are fixed. For payment "1", WeChat Pay takes prepayid from its
            // unified-order call and expects an MD5 or HMAC-SHA256 digest of the parameters as
            // sign; here prepayid is the local order id and sign is the uppercased hashCode of id
            // plus fee.
            String payinfo = payment.equals("0")
                    ? "partner=\"2088000000000000\"&seller_id=\"shop@example.com\"&out_trade_no=\"" + id + "\"&subject=\"商城订单\"&body=\"" + items.length()
                      + "件商品\"&total_fee=\"" + fee + "\"&notify_url=\"" + notify + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&sign=\"" + Integer.toHexString((id + fee).hashCode()) + "\"&sign_type=\"RSA\""
                    : new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1300000000").put("prepayid", id)
                      .put("package", "Sign=WXPay").put("noncestr", Integer.toHexString(id.hashCode())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                      .put("sign", Integer.toHexString((id + fee).hashCode()).toUpperCase()).toString();
            return new JSONObject().put("payinfo", payinfo);
        });
        // The payment provider's notice to the merchant server (server to server, as Alipay's notify_url and WeChat's
        // notify do): the order is paid; its goods go to the user's purchase records and leave the server cart.
        b.on("pay/notifyOrderList", c -> {
            // Alipay and WeChat payment notices must be checked by the merchant against the
            // provider's signature and the paid amount. This handler checks only the order id and
            // trade_status (Alipay's field name), and it finds the order by scanning every user.
            String id = c.param("out_trade_no");
            if (!"TRADE_SUCCESS".equals(c.param("trade_status"))) throw new Backend.Fail("1", "未支付");
            for (JSONObject user : b.users.values()) {
                JSONArray orders = Backend.listOf(user, "goods_orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (!o.getString("order_id").equals(id)) continue;
                    if (o.getString("state").equals("1")) return new JSONObject();
                    o.put("state", "1").put("pay_time", now());
                    JSONArray items = o.getJSONArray("goods_list"), records = Backend.listOf(user, "buy_records"), cart = Backend.listOf(user, "cart");
                    for (int k = 0; k < items.length(); k++) {
                        JSONObject g = items.getJSONObject(k);
                        records.put(new JSONObject().put("good_id", g.getString("goods_id")).put("image_url", g.getString("logo"))
                                .put("good_name", g.getString("goods_name")).put("get_time", o.getString("pay_time"))
                                .put("good_number", g.getString("goods_count")).put("is_get", "0"));
                        for (int j = cart.length() - 1; j >= 0; j--)
                            if (cart.getJSONObject(j).getString("shop_id").equals(g.getString("goods_id"))) cart.remove(j);
                    }
                    return new JSONObject();
                }
            }
            throw new Backend.Fail("1", "订单不存在");
        });

        b.on("alliance/getAllianceList", c -> {
            String type = c.param("type");
            JSONArray all = b.catalogue("alliance_shops"), shops = new JSONArray();
            for (int i = 0; i < all.length(); i++)
                if (type.isEmpty() || type.equals(all.getJSONObject(i).getString("type"))) shops.put(all.getJSONObject(i));
            return new JSONObject().put("shop_list", shops).put("menu_list", b.catalogue("alliance_menus"));
        });
        b.on("company/ranklist", c -> {
            JSONArray all = b.catalogue("rank_companies"), inCity = new JSONArray(), inProvince = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject co = all.getJSONObject(i);
                if (!co.getString("province").equals(c.param("province"))) continue;
                inProvince.put(co);
                if (co.getString("city").equals(c.param("city"))) inCity.put(co);
            }
            return new JSONObject().put("complain_list", inCity.length() > 0 ? inCity : inProvince);
        });
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static JSONObject goods(Backend b, String id) throws Exception {
        JSONArray goods = b.data.getJSONArray("shop_goods");
        for (int i = 0; i < goods.length(); i++) if (goods.getJSONObject(i).getString("shop_id").equals(id)) return goods.getJSONObject(i);
        throw new Backend.Fail("1", "商品不存在");
    }

    /** A sorted car list page: type 0 by price, 1 by year, 2 by displacement; order 0 ascending, 1 descending. */
    private static JSONObject carPage(JSONArray all, Backend.Call c, String idKey, String priceKey, String yearKey, String key, String alsoKey) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) rows.add(all.getJSONObject(i));
        String type = c.param("type");
        Comparator<JSONObject> by = type.equals("1") ? Comparator.comparingDouble(o -> yearOf(o.optString(yearKey)))
                : type.equals("2") ? Comparator.comparingDouble(o -> number(o.optString("disp")))
                : Comparator.comparingDouble(o -> number(o.optString(priceKey)));
        rows.sort(c.param("order").equals("1") ? by.reversed() : by);
        return page(new JSONArray(rows), c.param("last_id"), idKey, CAR_PAGE, key, alsoKey);
    }

    /** Rows after the one whose id is lastId ("0" or unknown: from the start), with page_info.total_count. */
    private static JSONObject page(JSONArray all, String lastId, String idKey, int size, String key, String alsoKey) throws Exception {
        int from = 0;
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString(idKey).equals(lastId)) from = i + 1;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + size); i++) rows.put(all.get(i));
        JSONObject d = new JSONObject().put(key, rows).put("page_info", new JSONObject().put("total_count", all.length()));
        if (alsoKey != null) d.put(alsoKey, rows);
        return d;
    }

    private static boolean matches(JSONObject car, Backend.Call c, boolean used) {
        String year = c.param("year"), body = c.param("car_body"), disp = c.param("disp"), name = c.param("car_type_name"), id = c.param("car_type_id");
        if (!body.isEmpty() && !body.equals(car.optString("car_body"))) return false;
        if (!disp.isEmpty() && !disp.equals(car.optString("disp_id"))) return false;
        if (!id.isEmpty() && !id.equals(car.optString("car_type_id"))) return false;
        if (!name.isEmpty() && !name.equals(car.optString(used ? "car_type" : "car_type_name"))) return false;
        if (!used) return (year.isEmpty() || year.equals(car.optString("year"))) && in(c.param("price"), number(car.optString("new_price")));
        String color = c.param("color");
        if (!color.isEmpty() && !color.equals(car.optString("color"))) return false;
        return in(year, yearOf(car.optString("buy_time"))) && in(c.param("km"), number(car.optString("buy_time_km")) / 10000)
                && in(c.param("price"), number(car.optString("car_price")) / 10000);
    }

    /** "from;to" holds v (both ends inclusive); an empty range holds everything. */
    private static boolean in(String range, double v) {
        if (range.isEmpty()) return true;
        String[] p = range.split(";");
        return v >= number(p[0]) && (p.length < 2 || p[1].isEmpty() || v <= number(p[1]));
    }

    private static double yearOf(String s) { return number(s.length() >= 4 ? s.substring(0, 4) : s); }

    private static double number(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(s);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }
}
