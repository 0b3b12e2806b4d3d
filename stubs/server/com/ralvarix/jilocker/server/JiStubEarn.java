package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubProtocol.Req;
import com.ralvarix.jilocker.server.JiStubState.Earning;
import com.ralvarix.jilocker.server.JiStubState.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.ralvarix.jilocker.server.JiStubProtocol.fail;
import static com.ralvarix.jilocker.server.JiStubProtocol.ok;
import static com.ralvarix.jilocker.server.JiStubState.*;

/**
 * The backend stand-in (not the real server): earnings endpoints. Earnings summary and history, level and
 * level-up, pool money, gain sharing, and the check-in, lucky-draw, news and level web pages.
 */
class JiStubEarn {

    private static final int PAGE = 10;
    // No leading zero: nobody below gives ".00%", which the breakdown shows as "--".
    private static final DecimalFormat PERCENT = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

    static void register(final JiStubServer server) {
        final JiStubState s = server.state();

        server.on("/ListMoneys.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            double[] kinds = new double[9];
            for (Earning e : u.earnings) {
                kinds[e.kind] += e.money;
            }
            List<Object> incomes = new ArrayList<>();
            for (double k : kinds) {
                incomes.add(money(k));
            }
            List<Object> week = new ArrayList<>();
            for (int d = 6; d >= 0; d--) {
                week.add(money(s.totalOfDay(u, today() - d, -1)));
            }
            int below = 0;
            double total = s.total(u, -1);
            for (User other : s.users.values()) {
                if (other != u && s.total(other, -1) < total) {
                    below++;
                }
            }
            double percent = s.users.size() > 1 ? below * 100.0 / (s.users.size() - 1) : 0;
            return ok().with("pincome", u.balance).with("cincome", s.totalOfDay(u, today(), -1))
                    .with("tincome", total).with("pool", s.pending(u))
                    .with("percent", PERCENT.format(percent) + "%")
                    .with("hotnews", s.config.str("hotnews")).with("exp", String.valueOf(u.exp))
                    .with("level", String.valueOf(u.level)).with("levelimg", s.config.str("levelImg"))
                    .with("incomes", incomes).with("hincome", week);
        });

        // type 0 today, 1 yesterday; newest first, ten a page.
        server.on("/ListMoneysDetails.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            long day = today() - (r.i("type") == 1 ? 1 : 0);
            List<Obj> all = new ArrayList<>();
            for (int i = u.earnings.size() - 1; i >= 0; i--) {
                Earning e = u.earnings.get(i);
                if (day(e.time) == day) {
                    all.add(new Obj().with("subtype", e.subtype).with("moneys", money(e.money)).with("adname", e.adname));
                }
            }
            return page(ok(), "list", all, r.i("page"));
        });

        // 1 once after the level went up since the last ask.
        server.on("/GetUpgradeUserStatus.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            int upgrade = u.level > u.upgradedTo ? 1 : 0;
            u.upgradedTo = u.level;
            return ok().with("upgrade", upgrade);
        });

        server.on("/GetUserExpInfo.ashx", r -> {
            User u = s.user(r.i("uid"));
            return u == null ? fail("Please log in first") : ok().with("level", u.level).with("exp", u.exp);
        });

        server.on("/GetPoolMoney.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            double month = 0;
            for (int d = 1; d <= 30; d++) {
                month += s.totalOfDay(u, today() - d, K_TASK);
            }
            return ok().with("yesterday", money(s.totalOfDay(u, today() - 1, K_TASK))).with("lastmonth", money(month));
        });

        server.on("/GetGainSharing.ashx", r -> {
            Obj g = s.config.obj("gainShare");
            return ok().with("actual", g.str("actual")).with("expect", g.str("expect"));
        });

        // Web pages of JiWebActivity: the user comes in the "uid" header (encoded like a request).
        server.on("/UserCheckIn.ashx", r -> {
            User u = pageUser(s, r);
            if (u == null) {
                return JiStubServer.html("Check-in", "<p>Please log in first.</p>");
            }
            String result;
            if (u.checkins.add(today())) {
                double money = s.config.dbl("checkinReward");
                s.credit(u, K_EVENT, S_SPECIAL, money, "Check-in");
                result = "Checked in. You got " + money(money) + ".";
            } else {
                result = "You have already checked in today.";
            }
            return JiStubServer.html("Check-in", "<p id=\"result\">" + result + "</p><p>Days checked in: "
                    + u.checkins.size() + "</p>");
        });

        server.on("/UserRaffle.ashx", r -> {
            User u = pageUser(s, r);
            if (u == null) {
                return JiStubServer.html("Lucky draw", "<p>Please log in first.</p>");
            }
            Integer today = u.raffles.get(today());
            int drawn = today == null ? 0 : today;
            if (drawn >= s.config.num("raffleDaily")) {
                return JiStubServer.html("Lucky draw", "<p id=\"result\">No draws left today.</p>");
            }
            u.raffles.put(today(), drawn + 1);
            int all = 0;
            for (int n : u.raffles.values()) {
                all += n;
            }
            List<Object> prizes = s.config.list("rafflePrizes");
            double prize = ((Number) prizes.get((all - 1) % prizes.size())).doubleValue();
            String result = "No prize this time.";
            if (prize > 0) {
                s.credit(u, K_EVENT, S_SPECIAL, prize, "Lucky draw");
                result = "You won " + money(prize) + ".";
            }
            return JiStubServer.html("Lucky draw", "<p id=\"result\">" + result + "</p><p>Draws left today: "
                    + (s.config.num("raffleDaily") - drawn - 1) + "</p>");
        });

        server.on("/notice/m_newsinfolist.htm", r -> {
            StringBuilder list = new StringBuilder("<ul>");
            for (Object item : s.config.list("news")) {
                list.append("<li>").append(item).append("</li>");
            }
            return JiStubServer.html("News", list.append("</ul>").toString());
        });

        server.on("/exp.html", r -> JiStubServer.html("My level", "<p>Level " + r.query.get("a") + ", exp "
                + r.query.get("b") + ", " + r.query.get("c") + " to the next level.</p>"));
    }

    static User pageUser(JiStubState s, Req r) {
        String token = r.header("uid");
        String uid = token == null ? null : JiStubProtocol.decode(token, true);
        try {
            return uid == null ? null : s.user(Integer.parseInt(uid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One page (1-based, ten items) of a list under key, with comp 1 on the last page. */
    static Obj page(Obj reply, String key, List<Obj> all, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
        List<Obj> part = from >= all.size() ? new ArrayList<Obj>() : all.subList(from, Math.min(all.size(), from + PAGE));
        return reply.with("comp", from + PAGE >= all.size() ? 1 : 0).with(key, new ArrayList<>(part));
    }
}
