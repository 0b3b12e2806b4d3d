package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubProtocol.Req;
import com.ralvarix.jilocker.server.JiStubState.Address;
import com.ralvarix.jilocker.server.JiStubState.Device;
import com.ralvarix.jilocker.server.JiStubState.Sms;
import com.ralvarix.jilocker.server.JiStubState.User;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static com.ralvarix.jilocker.server.JiStubProtocol.fail;
import static com.ralvarix.jilocker.server.JiStubProtocol.ok;
import static com.ralvarix.jilocker.server.JiStubState.*;

/**
 * The backend stand-in (not the real server): account endpoints. SMS codes, login, profile and password updates
 * (UpdataInfo on both hosts), phone binding and change, devices, addresses.
 */
class JiStubAccount {

    /** Profile fields of UpdataInfo; each pays the profile reward the first time it is set. "" is the avatar too. */
    private static final List<String> PROFILE_KEYS = Arrays.asList("nkname", "sex", "weixin", "bsday", "avatar", "",
            "avtion", "job");

    static void register(final JiStubServer server) {
        final JiStubState s = server.state();

        // The code goes back in the reply ("yzm"): the app compares what the user types with it.
        server.on("/SendSms.ashx", r -> {
            String phone = r.s("mobile");
            int act = r.i("act");
            User owner = s.userByPhone(phone);
            User me = s.user(r.i("uid"));
            if (!phone.matches("1\\d{10}")) {
                return fail("Invalid phone number");
            } else if (act == 1 && owner != null && owner != me) {
                return fail("This phone number is already registered");
            } else if (act == 2 && owner == null) {
                return fail("This phone number is not registered");
            }
            Sms sms = new Sms();
            sms.phone = phone;
            sms.act = act;
            sms.uid = r.i("uid");
            sms.mid = r.i("mid");
            sms.code = String.valueOf(100000 + (++s.nextSms * 7919) % 900000);
            s.sms.add(sms);
            return ok().with("yzm", sms.code);
        });

        // Checks the stored password and binds this device to the user.
        server.on("/Login.ashx", r -> {
            User u = s.userByPhone(r.s("username"));
            Device d = s.devices.get(r.i("mid"));
            if (u == null) {
                return ok().with("state", 0).with("errMsg", "No account with this phone number");
            } else if (d != null && d.state == 0) {
                return ok().with("state", 5).with("errMsg", "This device is disabled");
            } else if (!u.password.equals(r.s("pwd"))) {
                return ok().with("state", 4).with("errMsg", "Wrong password");
            } else if (u.state != 1) {
                return ok().with("state", 2).with("errMsg", "This account is under review or frozen");
            }
            if (d == null) {
                d = s.newDevice(r.s("devid"), r.s("mod"));
            }
            d.uid = u.uid;
            return ok().with("state", 1).with("uid", u.uid).with("mid", d.mid);
        });

        server.on("/UpdataInfo.ashx", r -> updateInfo(s, r));

        // The three lists are comma-joined, one entry per device bound to the user.
        server.on("/GetMobileByUid.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            StringBuilder mids = new StringBuilder(), states = new StringBuilder(), models = new StringBuilder();
            int n = 0;
            for (Device d : s.devices.values()) {
                if (d.uid == u.uid) {
                    String sep = n++ > 0 ? "," : "";
                    mids.append(sep).append(d.mid);
                    states.append(sep).append(d.state);
                    models.append(sep).append(d.model.replace(",", " "));
                }
            }
            return ok().with("mids", mids.toString()).with("states", states.toString()).with("nums", n)
                    .with("models", models.toString());
        });

        server.on("/Jiebang.ashx", r -> {
            User u = s.user(r.i("uid"));
            Device d = s.devices.get(r.i("mid2"));
            if (u == null || d == null || d.uid != u.uid) {
                return fail("This device is not bound to your account");
            }
            d.uid = 0;
            return ok().with("success", 1);
        });

        // One address: plain fields; several: every field comma-joined, index i = address i.
        server.on("/ListAddr.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            String[] keys = {"id", "realname", "address", "post", "mobile", "tel", "pri"};
            StringBuilder[] lists = new StringBuilder[keys.length];
            for (int k = 0; k < keys.length; k++) {
                lists[k] = new StringBuilder();
            }
            for (int i = 0; i < u.addresses.size(); i++) {
                Address a = u.addresses.get(i);
                String[] values = {String.valueOf(a.id), a.realname, a.address, a.post, a.mobile, a.tel,
                        String.valueOf(a.pri)};
                for (int k = 0; k < keys.length; k++) {
                    lists[k].append(i > 0 ? "," : "").append(values[k]);
                }
            }
            Obj reply = ok();
            for (int k = 0; k < keys.length; k++) {
                reply.with(keys[k], lists[k].toString());
            }
            return reply.with("nums", u.addresses.size());
        });

        server.on("/AddAddress.ashx", r -> addAddress(s, r));
    }

    /**
     * UpdataInfo of both hosts, told apart by the keys: uname (bind the phone at registration, optional invite
     * code rcode), newpwd (act=2: reset the account of mobile, the phone of the last forgot-password SMS; else
     * oldpwd must match, or be the phone while no password is set), a profile key, or mobile (change the phone to
     * that number, the one of the last SMS code).
     */
    private static Object updateInfo(JiStubState s, Req r) {
        User u = s.user(r.i("uid"));
        if (u == null) {
            return fail("Please log in first");
        }
        Obj reply = ok().with("return", 1).with("money", "0.00");
        if (r.has("uname")) {
            String phone = r.s("uname");
            Sms sms = s.lastSms(1, u.uid, r.i("mid"));
            User owner = s.userByPhone(phone);
            if (sms == null || !sms.phone.equals(phone)) {
                return reply.with("return", 2).with("errMsg", "Get a verification code for this number first");
            } else if (owner != null && owner != u) {
                return reply.with("return", 3).with("errMsg", "This phone number is already registered");
            }
            u.phone = phone;
            User inviter = null;
            for (User other : s.users.values()) {
                if (!r.s("rcode").isEmpty() && String.valueOf(other.code).equals(r.s("rcode").trim())) {
                    inviter = other;
                }
            }
            if (inviter != null && inviter != u && u.upid == 0) {
                u.upid = inviter.uid;
                u.inviteState = 0;
            }
            if (u.rewarded.add("register")) {
                double money = s.config.dbl("registerReward");
                s.credit(u, K_EVENT, S_NEWUSER, money, "");
                reply.with("money", money(money));
            }
            return reply;
        }
        if (r.has("newpwd")) {
            User target = u;
            if (r.i("act") == 2) {
                Sms sms = s.lastSms(2, u.uid, r.i("mid"));
                target = sms == null || !sms.phone.equals(r.s("mobile")) ? null : s.userByPhone(sms.phone);
                if (target == null) {
                    return reply.with("return", 2).with("errMsg", "Get a verification code first");
                }
            } else if (!u.password.equals(r.s("oldpwd"))
                    && !(u.password.isEmpty() && !u.phone.isEmpty() && u.phone.equals(r.s("oldpwd")))) {
                return reply.with("return", 4).with("errMsg", "Wrong old password");
            }
            target.password = r.s("newpwd");
            return reply;
        }
        for (String key : PROFILE_KEYS) {
            if (r.has(key)) {
                setProfile(s, u, key, r.s(key));
                if (u.rewarded.add(key.isEmpty() ? "avatar" : key)) {
                    double money = s.config.dbl("profileReward");
                    s.credit(u, K_PROFILE, S_PROFILE, money, "");
                    reply.with("money", money(money));
                }
                return reply;
            }
        }
        Sms sms = s.lastSms(1, u.uid, r.i("mid"));
        if (sms == null || !sms.phone.equals(r.s("mobile")) || sms.phone.equals(u.phone)) {
            return reply.with("return", 2).with("errMsg", "Get a verification code for the new number first");
        }
        User owner = s.userByPhone(sms.phone);
        if (owner != null && owner != u) {
            return reply.with("return", 3).with("errMsg", "This phone number is already registered");
        }
        u.phone = sms.phone;
        return reply;
    }

    private static void setProfile(JiStubState s, User u, String key, String value) {
        switch (key) {
            case "nkname": u.nickname = value; break;
            case "sex": u.sex = value.matches("\\d+") ? Integer.parseInt(value) : 0; break;
            case "weixin": u.weixin = value; break;
            case "bsday": u.birthday = value; break;
            case "avtion": u.avocation = value; break;
            case "job": u.job = value; break;
            default:
                // The avatar: a Base64 picture, kept and served back under /upload/.
                String path = "/upload/avatar_" + u.uid + "_" + s.uploads.size() + ".jpg";
                s.uploads.put(path, Base64.getMimeDecoder().decode(value));
                u.avatarurl = "http://img.lockapp.example" + path;
        }
    }

    /** New or changed (id 0 / sid, with rlname), default (id and pri only), delete (id "*sid"). */
    private static Object addAddress(JiStubState s, Req r) {
        User u = s.user(r.i("uid"));
        if (u == null) {
            return fail("Please log in first");
        }
        Obj reply = ok().with("money", "0.00");
        String id = r.s("id");
        Address target = null;
        int sid = id.startsWith("*") ? parse(id.substring(1)) : parse(id);
        for (Address a : u.addresses) {
            if (a.id == sid) {
                target = a;
            }
        }
        if (id.startsWith("*") || (sid != 0 && !r.has("rlname"))) {
            if (target == null) {
                return fail("No such address");
            }
            if (id.startsWith("*")) {
                u.addresses.remove(target);
                if (target.pri == 1 && !u.addresses.isEmpty()) {
                    u.addresses.get(0).pri = 1;
                }
            } else {
                makeDefault(u, target);
            }
            return reply;
        }
        if (target == null) {
            if (sid != 0) {
                return fail("No such address");
            }
            target = new Address();
            target.id = s.nextAddr++;
            u.addresses.add(target);
            if (u.rewarded.add("address")) {
                double money = s.config.dbl("addressReward");
                s.credit(u, K_PROFILE, S_PROFILE, money, "");
                reply.with("money", money(money));
            }
        }
        // The list reply joins fields with commas, so a comma inside one would split it.
        target.realname = r.s("rlname").replace(',', ' ');
        target.address = r.s("addr").replace(',', ' ');
        target.post = r.s("post").replace(',', ' ');
        target.mobile = r.s("mobile").replace(',', ' ');
        target.tel = r.s("tel").replace(',', ' ');
        if (r.i("pri") == 1 || u.addresses.size() == 1) {
            makeDefault(u, target);
        }
        return reply;
    }

    private static void makeDefault(User u, Address target) {
        for (Address a : u.addresses) {
            a.pri = a == target ? 1 : 0;
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
