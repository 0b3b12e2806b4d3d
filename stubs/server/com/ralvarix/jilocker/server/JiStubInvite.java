package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubState.Earning;
import com.ralvarix.jilocker.server.JiStubState.User;

import java.util.ArrayList;
import java.util.List;

import static com.ralvarix.jilocker.server.JiStubProtocol.fail;
import static com.ralvarix.jilocker.server.JiStubProtocol.ok;
import static com.ralvarix.jilocker.server.JiStubState.*;

/**
 * The backend stand-in (not the real server): invite endpoints. Invite codes, invite counts and earnings, the
 * invited-friends lists (direct and second level), the app download link, and the invite and top-20 pages.
 */
class JiStubInvite {

    static void register(final JiStubServer server) {
        final JiStubState s = server.state();

        // Sent with uid alone: the own id, or the inviter's id on the register screen.
        server.on("/GetUserCode.ashx", r -> {
            User u = s.user(r.i("uid"));
            return u == null ? fail("No such user") : ok().with("code", u.code);
        });

        // num1 confirmed invites, num2 pending, num3 second-level friends; price = the share of friends' earnings.
        // The app adds 2 per confirmed invite to price for its total, so price leaves the invite rewards out.
        server.on("/Invitation.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            int confirmed = 0, pending = 0, second = 0;
            for (User f : s.invitees(u.uid)) {
                confirmed += f.inviteState == 1 ? 1 : 0;
                pending += f.inviteState == 1 ? 0 : 1;
                second += s.invitees(f.uid).size();
            }
            double money = 0;
            for (Earning e : u.earnings) {
                money += e.kind == K_FRIEND ? e.money : 0;
            }
            return ok().with("num1", confirmed).with("num2", pending).with("num3", second).with("price", money(money));
        });

        // errMsg and comp are read before icode, so a failure carries comp too.
        server.on("/Listinvite.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first").with("comp", 1);
            }
            List<Obj> list = new ArrayList<>();
            for (User f : s.invitees(u.uid)) {
                list.add(0, new Obj().with("dt", String.valueOf(f.created)).with("tel", f.phone)
                        .with("state", f.inviteState).with("price", money(s.config.dbl("inviteReward"))));
            }
            return JiStubEarn.page(ok(), "detail", list, r.i("page"));
        });

        server.on("/Listinvite2.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first").with("comp", 1);
            }
            List<Obj> list = new ArrayList<>();
            for (User f : s.invitees(u.uid)) {
                for (User ff : s.invitees(f.uid)) {
                    list.add(0, new Obj().with("dt", String.valueOf(ff.created)).with("tel", ff.phone));
                }
            }
            return JiStubEarn.page(ok(), "detail", list, r.i("page"));
        });

        // type=3 asks for the short link.
        server.on("/GetApkUrl.ashx", r -> {
            User u = s.user(r.i("uid"));
            String code = u == null ? "" : "?cid=" + u.code;
            return ok().with("url", s.config.str(r.i("type") == 3 ? "apkShortUrl" : "apkUrl") + code);
        });

        server.on("/share/loadpage/loadpage_img.html", r -> JiStubServer.html("Join JiLocker",
                "<p>Sign up with invite code <b>" + r.query.get("cid") + "</b> and start earning.</p>"));

        server.on("/locker/top20.html", r -> {
            List<User> top = new ArrayList<>(s.users.values());
            top.sort((a, b) -> Double.compare(s.total(b, -1), s.total(a, -1)));
            StringBuilder list = new StringBuilder("<ol>");
            for (User u : top.subList(0, Math.min(20, top.size()))) {
                list.append("<li>").append(maskedPhone(u.phone)).append(' ').append(money(s.total(u, -1))).append("</li>");
            }
            return JiStubServer.html("Top earners", list.append("</ol>").toString());
        });
    }
}
