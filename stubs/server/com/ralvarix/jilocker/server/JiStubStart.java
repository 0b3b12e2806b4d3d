package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubProtocol.Req;
import com.ralvarix.jilocker.server.JiStubState.Device;
import com.ralvarix.jilocker.server.JiStubState.Earning;
import com.ralvarix.jilocker.server.JiStubState.TaskProgress;
import com.ralvarix.jilocker.server.JiStubState.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.ralvarix.jilocker.server.JiStubProtocol.fail;
import static com.ralvarix.jilocker.server.JiStubProtocol.ok;
import static com.ralvarix.jilocker.server.JiStubState.*;

/**
 * The backend stand-in (not the real server): start-up and core endpoints. Splash documents, IP lookup, splash
 * picture, device registration, user info, heartbeat, ads, right-slide reward, earnings upload, version check.
 */
class JiStubStart {

    static void register(final JiStubServer server) {
        final JiStubState s = server.state();

        server.on("/GetJsonContent.ashx", r -> {
            Obj c = s.config.obj("document");
            List<Object> tips = new ArrayList<>();
            List<Object> texts = c.list("tasks");
            for (int i = 0; i < texts.size(); i++) {
                tips.add(new Obj().with("task" + i, texts.get(i)));
            }
            return ok().with("version", c.num("version")).with("task", tips).with("invite", c.str("invite"))
                    .with("setting", c.str("setting")).with("cj", c.num("cj"));
        });

        // The IP lookup service answers plain JSON, not the app protocol.
        server.on("/iplookup/iplookup.php", r -> new JiStubServer.Raw(200, "application/json; charset=utf-8",
                JiStubJson.write(s.config.obj("location")).getBytes(StandardCharsets.UTF_8)));

        server.on("/GetLoadingPic.ashx", r -> {
            Obj c = s.config.obj("loading");
            if (c.isEmpty()) {
                return fail("No loading picture is set");
            }
            return ok().with("pic", c.str("pic")).with("timespan", c.num("timespan")).with("ver", c.num("ver"))
                    .with("open", c.num("open"));
        });

        // A known device (by mid, else by IMEI) gets its user back (return 0); otherwise a new user (return 1).
        server.on("/rg.ashx", r -> {
            Device d = s.devices.get(r.i("mid"));
            if (d == null && !r.s("devid").isEmpty()) {
                for (Device known : s.devices.values()) {
                    if (known.devid.equals(r.s("devid"))) {
                        d = known;
                    }
                }
            }
            if (d == null) {
                d = s.newDevice(r.s("devid"), r.s("mod"));
            }
            User u = s.user(d.uid);
            int ret = 0;
            if (u == null) {
                u = s.newUser();
                d.uid = u.uid;
                ret = 1;
            }
            return ok().with("uid", u.uid).with("mid", d.mid).with("state", d.state).with("return", ret);
        });

        server.on("/GetUser.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("No such user");
            }
            return ok().with("state", u.state).with("upid", u.upid).with("username", u.phone).with("sex", u.sex)
                    .with("weixin", u.weixin).with("birthday", u.birthday).with("realname", u.realname)
                    .with("bank", u.bank).with("bankcode", u.bankcode).with("nickname", u.nickname)
                    .with("avatarurl", u.avatarurl).with("avocation", u.avocation).with("job", u.job);
        });

        // Heartbeat: a queued command first; -1 (re-entry) when this device was unbound from the user.
        server.on("/hr.ashx", r -> {
            int mid = r.i("mid");
            Device d = s.devices.get(mid);
            Deque<Integer> q = s.commands.get(mid);
            int ret = 0;
            if (q != null && !q.isEmpty()) {
                ret = q.poll();
            } else if (!s.commandsForAll.isEmpty()) {
                ret = s.commandsForAll.poll();
            } else if (d != null && r.i("uid") > 0 && d.uid != r.i("uid")) {
                ret = -1;
            }
            return ok().with("return", ret);
        });

        server.on("/Getrightmoney.ashx", r -> ok().with("money", s.config.str("rightMoney")));

        server.on("/UpdateMoneys.ashx", r -> updateMoneys(s, r));

        server.on("/ag_v3.ashx", r -> ads(s, r, false));
        server.on("/ag.ashx", r -> ads(s, r, true));

        // Sent and answered in plain Base64 (see JiStubServer.PLAIN_BASE64).
        server.on("/GetVersionInfo.ashx", r -> {
            Obj v = s.config.obj("version");
            return ok().with("vcode", v.num("vcode")).with("vname", v.str("vname")).with("desc", v.str("desc"))
                    .with("url", v.str("url")).with("ismust", Boolean.TRUE.equals(v.get("ismust")));
        });
    }

    /** The whole ad set each time; delArr names the client's ads that left it. v1 also wants "pri". */
    private static Object ads(JiStubState s, Req r, boolean v1) {
        Set<Integer> ids = new HashSet<>();
        List<Obj> ag = new ArrayList<>();
        for (Obj ad : s.ads) {
            ids.add(ad.num("id"));
            ag.add(v1 ? ad.copy().with("pri", ad.num("order")) : ad);
        }
        StringBuilder del = new StringBuilder();
        for (String id : r.s("ad_list").split(",")) {
            try {
                int adid = Integer.parseInt(id.trim());
                if (adid > 0 && !ids.contains(adid)) {
                    del.append(del.length() > 0 ? "," : "").append(adid);
                }
            } catch (NumberFormatException e) {
                // an empty list
            }
        }
        return ok().with("randnum", s.randnum).with("ag", ag).with("delArr", del.toString());
    }

    /**
     * An earnings upload: credits the amount under the record's uid, once for each upload it accepts (msgid is the
     * app's local row id, which SQLite gives again once the table is empty). A record for no known user answers -1,
     * so the client drops it instead of retrying; a blocked device's record answers 0, so the client keeps it.
     */
    private static Object updateMoneys(JiStubState s, Req r) {
        int msgid = r.i("msgid"), mid = r.i("mid"), adid = r.i("adid"), type = r.i("type");
        int sub = r.i("subtype");
        double money = r.d("money");
        User u = s.user(r.i("uid"));
        Obj reply = ok().with("msgid", msgid);
        if (u == null || money <= 0) {
            return reply.with("return", -1).with("errMsg", u == null ? "No such user" : "No amount");
        }
        Device d = s.devices.get(mid);
        if (d != null && d.state == 0) {
            // Refused, not dropped: the app keeps the record and sends it again later.
            return reply.with("return", 0).with("errMsg", "Device blocked");
        }
        int kind;
        int subtype;
        String name = "";
        Obj ad = s.find(s.ads, "id", adid);
        if (ad != null) {
            name = ad.str("title");
        }
        if (type == 1) {
            kind = K_RIGHT;
            subtype = S_RIGHT;
        } else if (type == 2) {
            Obj task = s.find(s.shareTasks, "id", adid);
            if (task != null) {
                name = task.str("title");
                if (u.shared.add(adid)) {
                    task.put("number", task.num("number") + 1);
                }
            }
            subtype = sub % 100;
            kind = subtype >= 21 && subtype <= 25 ? K_SHARE : subtype == 26 ? K_BROWSE : K_LEFT;
            subtype = kind == K_LEFT ? S_LEFT : subtype;
        } else if (type == 3) {
            kind = K_TASK;
            subtype = sub >= 30 && sub <= 32 ? sub : S_TASK;
            Obj task = s.find(s.tasks, "id", adid);
            if (task != null) {
                name = task.str("title");
                TaskProgress tp = u.tasks.get(adid);
                if (tp == null) {
                    tp = new TaskProgress();
                    tp.start = System.currentTimeMillis();
                    u.tasks.put(adid, tp);
                }
                tp.steps++;
                if (tp.steps >= Math.max(1, task.num("steps"))) {
                    tp.state = 2;
                }
            }
        } else if (type == 4) {
            kind = K_INVITE;
            subtype = S_INVITE;
        } else if (type == 5) {
            kind = K_EVENT;
            subtype = S_REGISTER;
        } else {
            return reply.with("return", 0).with("errMsg", "Unknown earnings type " + type);
        }
        Earning e = s.credit(u, kind, subtype, money, name);
        e.adid = adid;
        return reply.with("return", 1);
    }
}
