package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in (not the real server): its state for one run, in memory, seeded from seed.json beside it.
 * Catalog entries (ads, tasks, products, ...) stay as the seed's JSON objects; stock and counters change in them.
 */
public class JiStubState {

    // Earnings kinds: the index in ListMoneys "incomes"
    public static final int K_RIGHT = 0, K_LEFT = 1, K_TASK = 2, K_INVITE = 3, K_PROFILE = 4, K_SHARE = 5,
            K_BROWSE = 6, K_EVENT = 7, K_FRIEND = 8;
    // Sub-types of the earnings history (the app's earn_types_integer)
    public static final int S_RIGHT = 1, S_LEFT = 2, S_TASK = 3, S_INVITE = 4, S_REGISTER = 5, S_FRIEND = 41,
            S_PROFILE = 51, S_NEWUSER = 61, S_SPECIAL = 62, S_DAILY = 63, S_LEVELUP = 64, S_PICTURE = 71;

    public static class Device {
        public int mid, uid, state = 1;
        public String devid = "", model = "";
    }

    public static class Earning {
        public int kind, subtype, adid;
        public double money;
        public String adname = "";
        public long time;
    }

    public static class Address {
        public int id, pri;
        public String realname = "", address = "", post = "", mobile = "", tel = "";
    }

    /** Progress of one download task: state 1 in progress, 2 done; routine claims once a day after that. */
    public static class TaskProgress {
        public int state = 1, steps, claims;
        public long start, lastClaimDay = -1;
    }

    /** One picture task of one user: 2 open, 0 under review, 1 passed, -1 not passed (the app's codes). */
    public static class PicProgress {
        public int state = 2;
        public final List<String> urls = new ArrayList<>();
        public long time;
    }

    public static class User {
        public int uid, state = 1, upid, sex, code, exp, level, golds, scans, inviteState;
        public String phone = "", password = "", nickname = "", weixin = "", birthday = "", realname = "",
                bank = "", bankcode = "", avatarurl = "", avocation = "", job = "";
        public double balance, scanIncome;
        public long created, upgradedTo = -1;
        public final List<Earning> earnings = new ArrayList<>();
        public final List<Address> addresses = new ArrayList<>();
        public final Map<Integer, TaskProgress> tasks = new HashMap<>();
        public final Map<Integer, PicProgress> pics = new HashMap<>();
        public final Set<Integer> shared = new HashSet<>();
        public final Set<String> claims = new HashSet<>();
        public final Set<String> rewarded = new HashSet<>();
        public final Set<Long> checkins = new HashSet<>();
        public final Map<Long, Integer> raffles = new HashMap<>();
    }

    public static class Order {
        public int oid, uid, pid, ftype, type, num, state, isprize;
        public double price;
        public long time;
        public String zh = "", name = "", rname = "", addr = "", mobile = "", excode = "", express = "",
                expnumber = "", errmsg = "";
    }

    public static class Sms {
        public String phone, code;
        public int act, uid, mid;
    }

    public final Obj config;
    public final Map<Integer, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Obj> ads, tasks, picTasks, shareTabs, shareTasks, products, banners, recommend, dailyTasks;
    public final Obj shareEvent;
    public final Map<Integer, Order> orders = new LinkedHashMap<>();
    public final List<Sms> sms = new ArrayList<>();
    /** Uploaded pictures and avatars by path, served as images. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final Map<Integer, Deque<Integer>> commands = new HashMap<>();
    public final Deque<Integer> commandsForAll = new ArrayDeque<>();
    public int randnum;
    int nextUid = 10001, nextMid = 5001, nextOid = 1, nextAddr = 1, nextCode = 800001, nextSms;

    JiStubState(Obj seed) {
        config = seed.obj("config");
        randnum = config.num("randnum");
        ads = seed.objs("ads");
        tasks = seed.objs("tasks");
        picTasks = seed.objs("picTasks");
        shareTabs = seed.objs("shareTabs");
        shareTasks = seed.objs("shareTasks");
        shareEvent = seed.obj("shareEvent");
        products = seed.objs("products");
        banners = seed.objs("banners");
        recommend = seed.objs("recommend");
        dailyTasks = seed.objs("dailyTasks");
        long now = System.currentTimeMillis();
        for (Obj u : seed.objs("users")) {
            User user = new User();
            user.uid = u.num("uid");
            user.phone = u.str("phone");
            user.password = u.str("password");
            user.nickname = u.str("nickname");
            user.sex = u.num("sex");
            user.weixin = u.str("weixin");
            user.birthday = u.str("birthday");
            user.realname = u.str("realname");
            user.avocation = u.str("avocation");
            user.job = u.str("job");
            user.avatarurl = u.str("avatarurl");
            user.upid = u.num("upid");
            user.inviteState = u.num("inviteState");
            user.code = u.num("code");
            user.golds = u.num("golds");
            user.scans = u.num("scans");
            user.scanIncome = u.dbl("scanIncome");
            user.created = now - u.num("daysAgo") * 86400000L;
            users.put(user.uid, user);
            nextUid = Math.max(nextUid, user.uid + 1);
            nextCode = Math.max(nextCode, user.code + 1);
            for (Obj e : u.objs("earnings")) {
                Earning earning = credit(user, e.num("kind"), e.num("subtype"), e.dbl("money"), e.str("adname"));
                earning.time = Math.min(now - 60000L, dayStart(today() - e.num("daysAgo")) + 12 * 3600000L);
                earning.adid = e.num("adid");
            }
            for (Obj a : u.objs("addresses")) {
                Address addr = new Address();
                addr.id = nextAddr++;
                addr.realname = a.str("realname");
                addr.address = a.str("address");
                addr.post = a.str("post");
                addr.mobile = a.str("mobile");
                addr.pri = user.addresses.isEmpty() ? 1 : 0;
                user.addresses.add(addr);
            }
            for (Obj t : u.objs("tasks")) {
                TaskProgress tp = new TaskProgress();
                tp.state = t.num("state");
                tp.steps = t.num("steps");
                tp.start = now - t.num("daysAgo") * 86400000L;
                user.tasks.put(t.num("id"), tp);
            }
            for (Object id : u.list("shared")) {
                user.shared.add(((Number) id).intValue());
            }
            user.upgradedTo = user.level;
        }
        for (Obj d : seed.objs("devices")) {
            Device dev = new Device();
            dev.mid = d.num("mid");
            dev.devid = d.str("devid");
            dev.model = d.str("model");
            dev.uid = d.num("uid");
            dev.state = d.num("state");
            devices.put(dev.mid, dev);
            nextMid = Math.max(nextMid, dev.mid + 1);
        }
    }

    public static JiStubState load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new JiStubState((Obj) JiStubJson.parse(text));
    }

    public static long today() {
        return day(System.currentTimeMillis());
    }

    public static long day(long ms) {
        return java.time.Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    public static long dayStart(long day) {
        return LocalDate.ofEpochDay(day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static double round(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    public static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    public User user(int uid) {
        return users.get(uid);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public User newUser() {
        User u = new User();
        u.uid = nextUid++;
        u.code = nextCode++;
        u.created = System.currentTimeMillis();
        u.level = levelOf(0);
        u.upgradedTo = u.level;
        users.put(u.uid, u);
        return u;
    }

    public Device newDevice(String devid, String model) {
        Device d = new Device();
        d.mid = nextMid++;
        d.devid = devid;
        d.model = model;
        devices.put(d.mid, d);
        return d;
    }

    public Obj find(List<Obj> list, String key, int id) {
        for (Obj o : list) {
            if (o.num(key) == id) {
                return o;
            }
        }
        return null;
    }

    /** The level of an exp total: how many entries of the level table it has passed. */
    public int levelOf(int exp) {
        int level = 0;
        for (Object t : config.list("levels")) {
            if (exp >= ((Number) t).intValue()) {
                level++;
            }
        }
        return level;
    }

    /** Pays money to a user: balance, history, exp (1 per 0.01) and level; may confirm the user's invite. */
    public Earning credit(User u, int kind, int subtype, double money, String adname) {
        Earning e = new Earning();
        e.kind = kind;
        e.subtype = subtype;
        e.money = round(money);
        e.adname = adname == null ? "" : adname;
        e.time = System.currentTimeMillis();
        u.earnings.add(e);
        u.balance = round(u.balance + e.money);
        u.exp += (int) Math.round(e.money * 100);
        u.level = levelOf(u.exp);
        User inviter = users.get(u.upid);
        if (inviter != null && u.inviteState == 0 && total(u, -1) >= config.dbl("inviteConfirm")) {
            u.inviteState = 1;
            credit(inviter, K_INVITE, S_FRIEND, config.dbl("inviteReward"), maskedPhone(u.phone));
        }
        return e;
    }

    /** The sum of a user's earnings since a time (-1: all), all kinds. */
    public double total(User u, long since) {
        double sum = 0;
        for (Earning e : u.earnings) {
            if (e.time >= since) {
                sum += e.money;
            }
        }
        return round(sum);
    }

    public double totalOfDay(User u, long day, int kind) {
        double sum = 0;
        for (Earning e : u.earnings) {
            if (day(e.time) == day && (kind < 0 || e.kind == kind)) {
                sum += e.money;
            }
        }
        return round(sum);
    }

    public boolean earnedToday(User u, int kind, int subtypeMin, int subtypeMax) {
        long today = today();
        for (Earning e : u.earnings) {
            if (day(e.time) == today && e.kind == kind && e.subtype >= subtypeMin && e.subtype <= subtypeMax) {
                return true;
            }
        }
        return false;
    }

    public static String maskedPhone(String phone) {
        return phone.length() >= 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** Money waiting for a decision: pictures under review and invites not yet confirmed. */
    public double pending(User u) {
        double sum = 0;
        for (Map.Entry<Integer, PicProgress> e : u.pics.entrySet()) {
            Obj task = find(picTasks, "id", e.getKey());
            if (e.getValue().state == 0 && task != null) {
                sum += task.dbl("price");
            }
        }
        for (User f : users.values()) {
            if (f.upid == u.uid && f.inviteState == 0) {
                sum += config.dbl("inviteReward");
            }
        }
        return round(sum);
    }

    public List<User> invitees(int uid) {
        List<User> list = new ArrayList<>();
        for (User f : users.values()) {
            if (f.upid == uid && uid > 0) {
                list.add(f);
            }
        }
        return list;
    }

    /** The picture task progress of a user, created open on first look. */
    public PicProgress pic(User u, int adid) {
        PicProgress p = u.pics.get(adid);
        if (p == null) {
            p = new PicProgress();
            u.pics.put(adid, p);
        }
        return p;
    }

    /** The latest code issued for a phone and action that a device or user asked for. */
    public Sms lastSms(int act, int uid, int mid) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            Sms s = sms.get(i);
            if (s.act == act && ((uid > 0 && s.uid == uid) || (mid > 0 && s.mid == mid))) {
                return s;
            }
        }
        return null;
    }

    /** Bumps the ad randnum, which makes every client's next ag_v3 reply count. */
    public void adsChanged() {
        randnum++;
    }
}
