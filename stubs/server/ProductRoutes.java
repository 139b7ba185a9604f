/*
 * Stand-in back-end (see StandInServer): the endpoints of the app's product screens (tools centre:
 * products on sale / in the warehouse, shelf, titles, prices, stock, sub-products) and promotion
 * screens (discounts, full-minus, gifts: lists, counts, end-date filter, detail, cancel).
 *
 * Data: "products" — one record per product, in the fields of the app's ProductForApp (productId,
 * merchantId, productName, brandName, productSubTitle, productCode, categoryId, canSale 1 on sale /
 * 0 in the warehouse, verifyFlg, isSubmit, failReason, productStatusStr, productType 0 single / 1
 * series, productNonMemberPrice = 1号店 price, productListPrice = market price, defWarStoNum stock,
 * defWarFroStoNum frozen stock, warehouseNum, pmInfoId, optional isGift); a series product has
 * "subProducts" (SubProductPropertiesInfo: subProductId, outerId, mainProduct, yhdPrice, marketPrice,
 * stock, stockType, attributeList[label, productCode, value]) and is listed with its main
 * sub-product's prices and the sum of their stock.
 * "promotions" — {"discounts": [InshopPromPriceVo fields + status, promDetailList],
 * "fullMinus": [FullMinusDetail fields + merchantId], "gifts": [FullGiftDetail fields + merchantId]};
 * status 1 = running, 2 = cancelled (no longer listed). Dates are "yyyy-MM-dd HH:mm:ss".
 *
 * Every request must carry a ticket this server issued and a valid signature, else
 * {"code":-999}; it acts on the ticket user's merchant only. Refusals: {"code":1,"codeMsg":...}.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class ProductRoutes {
    private final Store store;

    ProductRoutes(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("/app/product/findProductList", req -> signed(req, this::productList));
        s.route("/app/product/findCountOfProductMainPage", req -> signed(req, this::productCount));
        s.route("/app/product/updownShelfProduct", req -> signed(req, this::shelf));
        s.route("/app/product/updateMainTitle", req -> signed(req, this::mainTitle));
        s.route("/app/product/updateSubtitle", req -> signed(req, this::subTitle));
        s.route("/app/product/findSubProductDetail", req -> signed(req, this::subProducts));
        s.route("/app/product/updateProductSalePrice", req -> signed(req, this::salePrice));
        s.route("/app/product/updateProductStock", req -> signed(req, this::stock));
        s.route("/app/product/updateMainProduct", req -> signed(req, this::mainProduct));
        s.route("/app/product/batchSetProductPrice", req -> signed(req, this::batchPrice));
        s.route("/app/promotion/findPromList", req -> signed(req, (r, m) -> promList(r, m, "discounts", "promEndDate", "productName")));
        s.route("/app/promotion/countPromNumber", req -> signed(req, (r, m) -> promCount(r, m, "discounts", "promEndDate", "productName")));
        s.route("/app/promotion/findMljList", req -> signed(req, (r, m) -> promList(r, m, "fullMinus", "endDate", "promotionTitle")));
        s.route("/app/promotion/countMljNumber", req -> signed(req, (r, m) -> promCount(r, m, "fullMinus", "endDate", "promotionTitle")));
        s.route("/app/promotion/findGiftList", req -> signed(req, (r, m) -> promList(r, m, "gifts", "endDate", "promotionTitle")));
        s.route("/app/promotion/countGiftNumber", req -> signed(req, (r, m) -> promCount(r, m, "gifts", "endDate", "promotionTitle")));
        s.route("/app/promotion/findPromDetail", req -> signed(req, this::discountDetail));
        s.route("/app/promotion/findMljDetail", req -> signed(req, (r, m) -> promDetail(r, m, "fullMinus")));
        s.route("/app/promotion/findGiftDetail", req -> signed(req, (r, m) -> promDetail(r, m, "gifts")));
        s.route("/app/promotion/cancelPromRule", req -> signed(req, (r, m) -> cancel(r, m, "discounts")));
        s.route("/app/promotion/cancelMljRule", req -> signed(req, (r, m) -> cancel(r, m, "fullMinus")));
        s.route("/app/promotion/cancelGiftRule", req -> signed(req, (r, m) -> cancel(r, m, "gifts")));
    }

    interface Handler { JSONObject handle(StandInServer.Request req, long merchantId); }

    /** Runs the handler for the ticket user's merchant; a stale ticket or bad signature gets -999. */
    StandInServer.Response signed(StandInServer.Request req, Handler h) {
        if (!store.signedAndLoggedIn(req)) return StandInServer.Response.of(answer(-999, "登录已失效,请重新登录"));
        return StandInServer.Response.of(h.handle(req, store.userOf(req).getLongValue("merchantId")));
    }

    static JSONObject answer(int code, String codeMsg) {
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("codeMsg", codeMsg);
        return r;
    }

    static JSONObject ok(Object result) {
        JSONObject r = answer(0, "");
        if (result != null) r.put("result", result);
        return r;
    }

    static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase().contains(keyword.toLowerCase());
    }

    /** The page asked for (pageStartNumber from 1, pageSize) of the list. */
    static JSONArray page(List<JSONObject> all, StandInServer.Request req) {
        int size = Integer.parseInt(req.get("pageSize"));
        int from = (Integer.parseInt(req.get("pageStartNumber")) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) out.add(all.get(i));
        return out;
    }

    // ---- products ----

    JSONObject product(long merchantId, String id) {
        JSONObject p = store.findBy("products", "productId", id);
        return p != null && p.getLongValue("merchantId") == merchantId ? p : null;
    }

    /** A product or, for a series, one of its sub-products, by the id the app sends as tempProductId. */
    JSONObject priced(long merchantId, String id) {
        JSONObject p = product(merchantId, id);
        if (p != null) return p.getIntValue("productType") == 1 ? null : p;
        for (Object o : store.list("products")) {
            JSONObject q = (JSONObject) o;
            if (q.getLongValue("merchantId") != merchantId || q.getJSONArray("subProducts") == null) continue;
            for (Object so : q.getJSONArray("subProducts")) {
                if (String.valueOf(((JSONObject) so).get("subProductId")).equals(id)) return (JSONObject) so;
            }
        }
        return null;
    }

    /** The product as the list shows it; a series shows its main sub-product's prices and total stock. */
    static JSONObject listed(JSONObject p) {
        JSONObject r = new JSONObject(true);
        r.putAll(p);
        r.remove("merchantId");
        r.remove("subProducts");
        JSONArray subs = p.getJSONArray("subProducts");
        if (subs != null) {
            long stock = 0;
            for (Object o : subs) {
                JSONObject s = (JSONObject) o;
                stock += s.getLongValue("stock");
                if (s.getBooleanValue("mainProduct")) {
                    r.put("productNonMemberPrice", s.get("yhdPrice"));
                    r.put("productListPrice", s.get("marketPrice"));
                }
            }
            r.put("defWarStoNum", stock);
        }
        return r;
    }

    /** The merchant's products matching the keyword (name, brand or code), newest first. */
    List<JSONObject> products(long merchantId, String condition) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.list("products")) {
            JSONObject p = (JSONObject) o;
            if (p.getLongValue("merchantId") != merchantId) continue;
            if (condition != null && !condition.isEmpty() && !contains(p.getString("productName"), condition)
                    && !contains(p.getString("brandName"), condition) && !contains(p.getString("productCode"), condition)) continue;
            out.add(p);
        }
        out.sort(Comparator.comparingLong((JSONObject p) -> p.getLongValue("productId")).reversed());
        return out;
    }

    /** searchType 4 = on sale (canSale 1), 5 = in the warehouse (canSale 0); productIsGift narrows by isGift. */
    JSONObject productList(StandInServer.Request req, long merchantId) {
        int onSale = "4".equals(req.get("searchType")) ? 1 : 0;
        String gift = req.get("productIsGift");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products(merchantId, req.get("condition"))) {
            if (p.getIntValue("canSale") != onSale) continue;
            if (gift != null && p.getIntValue("isGift") != Integer.parseInt(gift)) continue;
            found.add(p);
        }
        JSONArray rows = new JSONArray();
        for (Object o : page(found, req)) rows.add(listed((JSONObject) o));
        return ok(rows);
    }

    JSONObject productCount(StandInServer.Request req, long merchantId) {
        int onSale = 0, inWareHouse = 0;
        for (JSONObject p : products(merchantId, req.get("condition"))) {
            if (p.getIntValue("canSale") == 1) onSale++; else inWareHouse++;
        }
        JSONObject counts = new JSONObject(true);
        counts.put("countOfOnSale", onSale);
        counts.put("countOfInWareHouse", inWareHouse);
        return ok(counts);
    }

    JSONObject shelf(StandInServer.Request req, long merchantId) {
        JSONObject p = product(merchantId, req.get("tempProductId"));
        String canSale = req.get("canSale");
        if (p == null) return answer(1, "商品不存在");
        if (!"0".equals(canSale) && !"1".equals(canSale)) return answer(1, "参数错误");
        if (p.getIntValue("isSubmit") == 1) return answer(1, "商品更新中,暂不能上下架");
        p.put("canSale", Integer.parseInt(canSale));
        return ok(null);
    }

    JSONObject mainTitle(StandInServer.Request req, long merchantId) {
        JSONObject p = product(merchantId, req.get("tempProductId"));
        String title = req.get("mainTitle");
        if (p == null) return answer(1, "商品不存在");
        if (title == null || title.trim().isEmpty()) return answer(1, "商品主标题不能为空");
        String brand = p.getString("brandName");
        if (brand != null && !brand.isEmpty() && title.contains(brand)) return answer(1, "商品主标题不能包含品牌名称");
        if (title.contains("\\")) return answer(1, "商品主标题不能包含\\字符");
        if (title.length() > 100) return answer(1, "商品主标题不能超过100个字");
        p.put("productName", title);
        return ok(null);
    }

    JSONObject subTitle(StandInServer.Request req, long merchantId) {
        JSONObject p = product(merchantId, req.get("tempProductId"));
        String title = req.get("subTitle");
        if (p == null) return answer(1, "商品不存在");
        if (title != null && title.length() > 200) return answer(1, "商品副标题不能超过200个字");
        p.put("productSubTitle", title == null ? "" : title);
        return ok(null);
    }

    JSONObject subProducts(StandInServer.Request req, long merchantId) {
        JSONObject p = product(merchantId, req.get("tempProductId"));
        if (p == null) return answer(1, "商品不存在");
        return ok(p.getJSONArray("subProducts") == null ? new JSONArray() : p.getJSONArray("subProducts"));
    }

    static BigDecimal money(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A product's or sub-product's 1号店 and market price; the sale price may not exceed the market price. */
    JSONObject salePrice(StandInServer.Request req, long merchantId) {
        JSONObject p = priced(merchantId, req.get("tempProductId"));
        BigDecimal yhd = money(req.get("yhdPrice")), market = money(req.get("marketPrice"));
        if (p == null) return answer(1, "商品不存在");
        if (yhd == null || market == null || yhd.signum() <= 0 || market.signum() <= 0) return answer(1, "价格必须大于0");
        if (yhd.compareTo(market) > 0) return answer(1, "售价不能高于市场价");
        boolean sub = p.containsKey("subProductId");
        p.put(sub ? "yhdPrice" : "productNonMemberPrice", yhd.doubleValue());
        p.put(sub ? "marketPrice" : "productListPrice", market.doubleValue());
        return ok(null);
    }

    /** Stock of a product or sub-product; it may not go below the frozen stock. */
    JSONObject stock(StandInServer.Request req, long merchantId) {
        JSONObject p = priced(merchantId, req.get("tempProductId"));
        long num;
        try {
            num = Long.parseLong(req.get("virtualStockNum"));
        } catch (NumberFormatException e) {
            return answer(1, "库存数量不正确");
        }
        if (p == null) return answer(1, "商品不存在");
        boolean sub = p.containsKey("subProductId");
        if (num < 0 || num < p.getLongValue(sub ? "frozenStock" : "defWarFroStoNum")) return answer(1, "库存数量不能低于冻结库存数量");
        p.put(sub ? "stock" : "defWarStoNum", num);
        return ok(null);
    }

    JSONObject mainProduct(StandInServer.Request req, long merchantId) {
        JSONObject p = product(merchantId, req.get("tempProductId"));
        if (p == null || p.getJSONArray("subProducts") == null) return answer(1, "商品不存在");
        JSONObject next = null;
        for (Object o : p.getJSONArray("subProducts")) {
            JSONObject s = (JSONObject) o;
            if (String.valueOf(s.get("subProductId")).equals(req.get("newMainProductId"))) next = s;
        }
        if (next == null) return answer(1, "子商品不存在");
        for (Object o : p.getJSONArray("subProducts")) ((JSONObject) o).put("mainProduct", o == next);
        return ok(null);
    }

    /** One price for every sub-product: setType 1 = 1号店 price, 2 = market price. */
    JSONObject batchPrice(StandInServer.Request req, long merchantId) {
        JSONObject p = product(merchantId, req.get("tempProductId"));
        BigDecimal price = money(req.get("productPrice"));
        boolean yhd = "1".equals(req.get("setType"));
        if (p == null || p.getJSONArray("subProducts") == null) return answer(1, "商品不存在");
        if (price == null || price.signum() <= 0) return answer(1, "价格必须大于0");
        for (Object o : p.getJSONArray("subProducts")) {
            JSONObject s = (JSONObject) o;
            if (yhd ? price.compareTo(s.getBigDecimal("marketPrice")) > 0 : price.compareTo(s.getBigDecimal("yhdPrice")) < 0) {
                return answer(1, "售价不能高于市场价");
            }
        }
        for (Object o : p.getJSONArray("subProducts")) ((JSONObject) o).put(yhd ? "yhdPrice" : "marketPrice", price.doubleValue());
        return ok(null);
    }

    // ---- promotions ----

    JSONArray promotions(String kind) {
        JSONObject all = store.data.getJSONObject("promotions");
        if (all == null) { all = new JSONObject(true); store.data.put("promotions", all); }
        if (all.getJSONArray(kind) == null) all.put(kind, new JSONArray());
        return all.getJSONArray(kind);
    }

    /**
     * The merchant's running promotions of a kind, ending on or before endDate (yyyy-MM-dd) if given,
     * with the keyword in nameField if given; soonest ending first.
     */
    List<JSONObject> running(StandInServer.Request req, long merchantId, String kind, String endField, String nameField) {
        String endDate = req.get("endDate"), condition = req.get("condition");
        Predicate<JSONObject> keep = p -> p.getLongValue("merchantId") == merchantId && p.getIntValue("status") == 1
                && (endDate == null || endDate.isEmpty() || p.getString(endField).substring(0, 10).compareTo(endDate) <= 0)
                && (condition == null || condition.isEmpty() || contains(p.getString(nameField), condition));
        List<JSONObject> out = new ArrayList<>();
        for (Object o : promotions(kind)) if (keep.test((JSONObject) o)) out.add((JSONObject) o);
        out.sort(Comparator.comparing((JSONObject p) -> p.getString(endField)));
        return out;
    }

    JSONObject promList(StandInServer.Request req, long merchantId, String kind, String endField, String nameField) {
        return ok(page(running(req, merchantId, kind, endField, nameField), req));
    }

    JSONObject promCount(StandInServer.Request req, long merchantId, String kind, String endField, String nameField) {
        return ok(running(req, merchantId, kind, endField, nameField).size());
    }

    JSONObject promotion(String kind, long merchantId, String id) {
        for (Object o : promotions(kind)) {
            JSONObject p = (JSONObject) o;
            if (String.valueOf(p.get(kind.equals("discounts") ? "promId" : "id")).equals(id)
                    && p.getLongValue("merchantId") == merchantId) return p;
        }
        return null;
    }

    /** A discount's detail: its (sub-)products with their discount prices and purchase limits. */
    JSONObject discountDetail(StandInServer.Request req, long merchantId) {
        JSONObject p = promotion("discounts", merchantId, req.get("promId"));
        if (p == null) return answer(1, "活动不存在");
        return ok(p.getJSONArray("promDetailList"));
    }

    JSONObject promDetail(StandInServer.Request req, long merchantId, String kind) {
        JSONObject p = promotion(kind, merchantId, req.get("promId"));
        if (p == null) return answer(1, "活动不存在");
        return ok(p);
    }

    /** Stops a running promotion; a locked one, or a discount the platform set up, cannot be stopped. */
    JSONObject cancel(StandInServer.Request req, long merchantId, String kind) {
        JSONObject p = promotion(kind, merchantId, req.get("cancelId"));
        if (p == null || p.getIntValue("status") != 1) return answer(1, "活动不存在或已停止");
        if (p.getIntValue("isLocked") == 1) return answer(1, "活动已锁定,不能停止");
        if (kind.equals("discounts") && p.getIntValue("sourceType") != 1) return answer(1, "平台活动,不能停止");
        p.put("status", 2);
        return ok(null);
    }
}
