// Stand-in for the game platform's server: the web pages (pay, orders, gifts, messages) and images it serves.
package sdkserver;

import java.util.Map;

/** HTML pages opened in the SDK's WebViews. The pay page never reports a payment by itself. */
final class Pages {
    static final String CLOSE_URL = SdkServer.HOST + "uuuo_close";
    static final String[] GIFTS = {"新手礼包", "每日礼包"};

    private Pages() {
    }

    /** Returns an HTML string, PNG bytes, or null for an unknown path. */
    static Object page(SdkServer s, String path, Map<String, String> p) {
        if ((path.startsWith("icons/") || path.startsWith("images/")) && path.endsWith(".png")) {
            return s.png();
        }
        switch (path) {
            case "page/forgetPassword":
                return html("重置密码", "<p>请使用手机验证码登录后在账号中心修改密码，或联系客服找回。</p>");
            case "activity/index":
                return html("活动", "<p>当前暂无活动。</p>");
            case "pay/index":
            case "order/orderList":
            case "gifts/index":
            case "message/index":
                break;
            default:
                return null;
        }
        Account a = s.user(p);
        if (a == null) {
            return html("提示", "<p>登录已失效，请重新登录</p>");
        }
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "pay/index":
                return pay(s, a, p);
            case "order/orderList":
                for (Map<String, String> o : s.orders(a)) {
                    b.append("<tr><td>").append(h(o.get("order_sn"))).append("</td><td>").append(h(o.get("subject")))
                            .append("</td><td>").append(yuan(o.get("total_fee"))).append("</td><td>")
                            .append(h(o.get("status"))).append("</td></tr>");
                }
                return html("订单", b.length() == 0 ? "<p>暂无订单</p>"
                        : "<table><tr><th>订单号</th><th>商品</th><th>金额</th><th>状态</th></tr>" + b + "</table>");
            case "gifts/index":
                for (String g : GIFTS) {
                    String code = Integer.toHexString((a.id + g).hashCode()).toUpperCase();
                    b.append("<p>").append(g).append("：").append(code).append(" <button onclick=\"AndroidObject.copyText('")
                            .append(code).append("')\">复制</button></p>");
                }
                return html("礼包", b.toString());
            default:
                a.unreadMessages = 0;
                return html("消息", "<p>欢迎来到游戏平台，祝您游戏愉快！</p>");
        }
    }

    private static Object pay(SdkServer s, Account a, Map<String, String> p) {
        String fee = yuan(SdkServer.p(p, "total_fee"));
        if (fee == null || SdkServer.p(p, "game_sn").isEmpty() || SdkServer.p(p, "subject").isEmpty()) {
            return html("支付", "<p>订单参数错误</p>");
        }
        Map<String, String> o = s.newOrder(a, p);
        return html("支付", "<p>商品：" + h(o.get("subject")) + "</p><p>金额：￥" + fee + "</p><p>订单号："
                + h(o.get("order_sn")) + "</p><p>游戏订单号：" + h(o.get("game_sn")) + "</p>"
                + "<button id=\"pay\" onclick=\"AndroidObject.paySuccess()\">确认支付</button>");
    }

    /** total_fee is in fen (e.g. "600.0"); null when it is not a positive number. */
    private static String yuan(String fen) {
        try {
            double v = Double.parseDouble(fen);
            return v > 0 ? String.format(java.util.Locale.ROOT, "%.2f", v / 100) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "<p><a href=\"" + CLOSE_URL + "\">关闭</a></p></body></html>");
    }

    private static String h(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
