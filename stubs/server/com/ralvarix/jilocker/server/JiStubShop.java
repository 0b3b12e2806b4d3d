package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubProtocol.Req;
import com.ralvarix.jilocker.server.JiStubState.Address;
import com.ralvarix.jilocker.server.JiStubState.Order;
import com.ralvarix.jilocker.server.JiStubState.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.ralvarix.jilocker.server.JiStubProtocol.fail;
import static com.ralvarix.jilocker.server.JiStubProtocol.ok;
import static com.ralvarix.jilocker.server.JiStubState.money;

/**
 * The backend stand-in (not the real server): shop endpoints. Products (sy = quantity, yx = exchanged; ftype
 * 1 virtual, 2 goods, 3 recharge/cash-out, 4 none; "type" in replies is the goods type), banners, exchanges
 * and orders (state 0 submitted, 1 waiting, 2 processing, 3 done, -1 failed and refunded).
 */
class JiStubShop {

    static void register(final JiStubServer server) {
        final JiStubState s = server.state();

        // type = the shop tab (1..4), page from 1; without type (the older list) all products at once.
        server.on("/Listproduct.ashx", r -> {
            User u = s.user(r.i("uid"));
            List<Obj> list = new ArrayList<>();
            for (Obj p : s.products) {
                if (!r.has("type") || p.num("type") == r.i("type")) {
                    list.add(new Obj().with("pid", p.num("pid")).with("title", p.str("title"))
                            .with("subtitle", p.str("subtitle")).with("price", money(p.dbl("price")))
                            .with("sy", p.num("sy")).with("yx", p.num("yx")).with("logo", p.str("logo"))
                            .with("ftype", p.num("ftype")).with("type", p.num("gtype")));
                }
            }
            Obj reply = ok().with("bal", money(u == null ? 0 : u.balance));
            return r.has("type") ? JiStubEarn.page(reply, "pro", list, r.i("page")) : reply.with("pro", list);
        });

        server.on("/GetProcDetail.ashx", r -> {
            User u = s.user(r.i("uid"));
            Obj p = s.find(s.products, "pid", r.i("pid"));
            if (u == null || p == null) {
                return fail("No such gift");
            }
            int bought = bought(s, u, p.num("pid"));
            // The per-user limit is the app's own check (limit - pnum); canbuy is on sale and in stock.
            boolean canBuy = p.num("ftype") != 4 && p.num("sy") > p.num("yx");
            return ok().with("banner", p.str("banner")).with("title", p.str("title")).with("subtitle", p.str("subtitle"))
                    .with("price", p.dbl("price")).with("sy", p.num("sy")).with("yx", p.num("yx"))
                    .with("jieshao", p.str("jieshao")).with("shuoming", p.str("shuoming")).with("bal", u.balance)
                    .with("url", p.str("url")).with("limit", p.num("limit")).with("pnum", bought)
                    .with("canbuy", canBuy ? 1 : 0);
        });

        server.on("/GetRecommendProc.ashx", r -> {
            List<Obj> list = new ArrayList<>();
            for (Obj b : s.banners) {
                Obj p = s.find(s.products, "pid", b.num("pid"));
                list.add(new Obj().with("pid", b.num("pid")).with("banner", b.str("banner"))
                        .with("ftypeid", p == null ? 0 : p.num("ftype")).with("typeid", p == null ? 0 : p.num("gtype"))
                        .with("otherurl", b.str("otherurl")));
            }
            return ok().with("pro", list);
        });

        server.on("/exchange.ashx", r -> exchange(s, r));

        // type 0 all, 1 in progress, 2 finished; dt is the order's age in ms (the screens show now - dt).
        server.on("/GetExList.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            List<Obj> list = new ArrayList<>();
            for (Order o : s.orders.values()) {
                boolean finished = o.state == 3 || o.state == -1;
                if (o.uid == u.uid && (r.i("type") == 0 || (r.i("type") == 2) == finished)) {
                    Obj p = s.find(s.products, "pid", o.pid);
                    list.add(0, new Obj().with("oid", o.oid).with("pid", o.pid).with("logo", p.str("logo"))
                            .with("ftype", o.ftype).with("type", o.type).with("dt", System.currentTimeMillis() - o.time)
                            .with("title", p.str("title")).with("subtitle", p.str("subtitle"))
                            .with("price", money(o.price)).with("num", o.num).with("state", o.state)
                            .with("isprize", o.isprize));
                }
            }
            return JiStubEarn.page(ok().with("bal", money(u.balance)), "detail", list, r.i("page"));
        });

        server.on("/exDetails.ashx", r -> {
            User u = s.user(r.i("uid"));
            Order o = s.orders.get(r.i("oid"));
            if (u == null || o == null || o.uid != u.uid) {
                return fail("No such order");
            }
            Obj p = s.find(s.products, "pid", o.pid);
            String[] prompts = {"Your order has been submitted.", "Your order is waiting to be handled.",
                    "Your order is being handled.", "Done. Thank you."};
            return ok().with("rname", o.rname).with("addr", o.addr).with("mobile", o.mobile).with("excode", o.excode)
                    .with("account", o.zh).with("express", o.express).with("expnumber", o.expnumber)
                    .with("state", o.state).with("errcode", o.state == -1 ? 1 : 0).with("errmsg", o.errmsg)
                    .with("dt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.time)))
                    .with("price", money(o.price)).with("num", o.num).with("gourl", p.str("url"))
                    .with("ts", o.state >= 0 ? prompts[o.state] : "").with("bal", money(u.balance))
                    .with("isprize", o.isprize);
        });
    }

    static int bought(JiStubState s, User u, int pid) {
        int n = 0;
        for (Order o : s.orders.values()) {
            n += o.uid == u.uid && o.pid == pid && o.state != -1 ? o.num : 0;
        }
        return n;
    }

    /**
     * Both exchange forms: recharge/cash-out (zh = the account; name for Alipay) and the order form (num, addr =
     * the address id). The server's price counts, not the client's. return 1 ok, -1 balance too low; any other
     * refusal is an error with its reason in errMsg, which both forms show.
     */
    private static Object exchange(JiStubState s, Req r) {
        User u = s.user(r.i("uid"));
        Obj p = s.find(s.products, "pid", r.i("pid"));
        if (u == null || p == null) {
            return fail("No such gift");
        }
        int num = Math.max(1, r.i("num"));
        double cost = JiStubState.round(p.dbl("price") * num);
        Order o = new Order();
        if (p.num("ftype") == 4) {
            return fail("This gift cannot be exchanged");
        } else if (u.balance < cost) {
            return ok().with("return", -1).with("oid", 0);
        } else if (p.num("sy") - p.num("yx") < num) {
            return fail("Out of stock");
        } else if (p.num("limit") > 0 && bought(s, u, p.num("pid")) + num > p.num("limit")) {
            return fail("You have reached the limit for this gift");
        } else if (p.num("ftype") == 3 && (r.s("zh").isEmpty() || (p.num("gtype") == 5 && r.s("name").isEmpty()))) {
            return fail("Give the account and the name");
        } else if (p.num("ftype") == 2) {
            for (Address a : u.addresses) {
                if (a.id == r.i("addr")) {
                    o.rname = a.realname;
                    o.addr = a.address;
                    o.mobile = a.mobile;
                }
            }
            if (o.addr.isEmpty()) {
                return fail("Choose an address");
            }
        }
        o.oid = s.nextOid++;
        o.uid = u.uid;
        o.pid = p.num("pid");
        o.ftype = p.num("ftype");
        o.type = p.num("gtype");
        o.num = num;
        o.price = p.dbl("price");
        o.zh = r.s("zh");
        o.name = r.s("name");
        if (o.rname.isEmpty()) {
            o.rname = o.name;
        }
        o.time = System.currentTimeMillis();
        o.state = 1;
        if (o.ftype == 1) {
            // A virtual gift is delivered at once: one code per item.
            StringBuilder codes = new StringBuilder();
            for (int i = 0; i < num; i++) {
                codes.append(i > 0 ? "#" : "").append(String.format("JL%04d%04d", o.oid, (o.oid * 7919 + i * 131) % 10000));
            }
            o.excode = codes.toString();
            o.state = 3;
        }
        s.orders.put(o.oid, o);
        u.balance = JiStubState.round(u.balance - cost);
        p.put("yx", p.num("yx") + num);
        return ok().with("return", 1).with("oid", o.oid);
    }

    /** Moves an order on; -1 fails it, gives the money back and returns the stock. Goods ship at 2. */
    static void setOrderState(JiStubState s, int oid, int state, String reason) {
        Order o = s.orders.get(oid);
        if (o == null || o.state == -1) {
            return;
        }
        if (state == -1) {
            User u = s.user(o.uid);
            u.balance = JiStubState.round(u.balance + o.price * o.num);
            Obj p = s.find(s.products, "pid", o.pid);
            p.put("yx", p.num("yx") - o.num);
            o.errmsg = reason.isEmpty() ? "The order could not be delivered; the money is back in your balance." : reason;
        } else if (state >= 2 && o.ftype == 2 && o.express.isEmpty()) {
            o.express = "SF Express";
            o.expnumber = "SF" + (100000000 + o.oid);
        }
        o.state = state;
    }
}
