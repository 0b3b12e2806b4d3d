package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubProtocol.Req;
import com.ralvarix.jilocker.server.JiStubState.Earning;
import com.ralvarix.jilocker.server.JiStubState.Order;
import com.ralvarix.jilocker.server.JiStubState.PicProgress;
import com.ralvarix.jilocker.server.JiStubState.TaskProgress;
import com.ralvarix.jilocker.server.JiStubState.User;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.ralvarix.jilocker.server.JiStubProtocol.fail;
import static com.ralvarix.jilocker.server.JiStubProtocol.ok;
import static com.ralvarix.jilocker.server.JiStubState.*;

/**
 * The backend stand-in (not the real server): task endpoints. Daily tasks, download tasks and their daily
 * routine, the recommended strip, picture tasks with uploads and review, share tasks and share income.
 */
class JiStubTasks {

    /** ListStdAlonePic type 1..4 to the picture state: open, not passed, under review, passed. */
    private static final int[] PIC_STATE_OF_TYPE = {0, 2, -1, 0, 1};

    static void register(final JiStubServer server) {
        final JiStubState s = server.state();

        server.on("/GetNewOneTask.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            List<Obj> list = new ArrayList<>();
            int fin = 0;
            for (Obj t : s.dailyTasks) {
                int state = dailyState(s, u, t.num("id"));
                fin += state == 3 ? 1 : 0;
                list.add(new Obj().with("id", t.num("id")).with("title", t.str("title")).with("state", state)
                        .with("gold", t.num("gold")));
            }
            return ok().with("task", list).with("golds", u.golds).with("fin", fin);
        });

        // type 1: the app reports the task done (the right slide); type 2: claim the gold of a done task.
        server.on("/GetNewOneReward.ashx", r -> {
            User u = s.user(r.i("uid"));
            Obj t = s.find(s.dailyTasks, "id", r.i("tid"));
            if (u == null || t == null) {
                return fail("No such task");
            }
            if (r.i("type") == 1) {
                u.claims.add(t.num("id") + ":done:" + today());
            } else if (dailyState(s, u, t.num("id")) != 2) {
                return fail("This task cannot be claimed now");
            } else {
                u.claims.add(t.num("id") + ":claimed:" + today());
                u.golds += t.num("gold");
            }
            return ok().with("state", dailyState(s, u, t.num("id")));
        });

        // type 1 in progress, 2 not started, 3 done (with the daily routine claim).
        server.on("/ListMiniTasks.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            int type = r.i("type");
            List<Obj> list = new ArrayList<>();
            for (Obj t : s.tasks) {
                TaskProgress tp = u.tasks.get(t.num("id"));
                int state = tp == null ? 0 : tp.state;
                if ((type == 1 && state == 1) || (type == 2 && state == 0) || (type == 3 && state == 2)) {
                    list.add(miniTask(s, u, t, tp));
                }
            }
            return JiStubEarn.page(ok(), "task", list, r.i("page"));
        });

        server.on("/UpdateRoutine.ashx", r -> {
            User u = s.user(r.i("uid"));
            Obj t = s.find(s.tasks, "id", r.i("adid"));
            TaskProgress tp = u == null || t == null ? null : u.tasks.get(t.num("id"));
            if (tp == null || routineState(t, tp) != 1) {
                return ok().with("return", 0).with("errMsg", "Nothing to claim for this task today");
            }
            tp.lastClaimDay = today();
            tp.claims++;
            s.credit(u, K_TASK, 31, Double.parseDouble(t.str("daily")), t.str("title")).adid = t.num("id");
            return ok().with("return", 1);
        });

        // The download tasks' packages: small real ones beside this source (made with aapt), which the app can
        // read as packages and install.
        for (Obj t : s.tasks) {
            String url = t.str("gourl");
            File apk = new File(JiStubServer.DIR, url.substring(url.lastIndexOf('/') + 1));
            server.on(URI.create(url).getPath(), r -> apk.isFile() ? new JiStubServer.Raw(200,
                    "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath())) : null);
        }

        server.on("/GetMiniTasks.ashx", r -> {
            User u = s.user(r.i("uid"));
            Obj t = s.find(s.tasks, "id", r.i("adid"));
            if (u == null || t == null) {
                return fail("No such task");
            }
            TaskProgress tp = u.tasks.get(t.num("id"));
            return ok().with("id", t.num("id")).with("go", t.str("gourl")).with("pn", t.str("pkg"))
                    .with("size", t.num("size")).with("sv", t.str("sv")).with("title", t.str("title"))
                    .with("ftitle", t.str("ftitle")).with("price", t.dbl("price")).with("logo", t.str("logo"))
                    .with("small", t.str("small")).with("big", t.str("big")).with("jieshao", t.str("jieshao"))
                    .with("shuoming", t.str("shuoming")).with("isFin", tp != null && tp.state == 2 ? 1 : 0)
                    .with("hd", steps(t, tp));
        });

        server.on("/GetAdvJL.ashx", r -> {
            User u = s.user(r.i("uid"));
            Obj t = s.find(s.tasks, "id", r.i("adid"));
            return u == null || t == null ? fail("No such task") : ok().with("hd", steps(t, u.tasks.get(t.num("id"))));
        });

        server.on("/GetRecomTask.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            List<Obj> list = new ArrayList<>();
            for (Obj rec : s.recommend) {
                Obj item = new Obj().with("type", rec.num("type")).with("ShowIcon", rec.str("ShowIcon"));
                int adid = rec.num("adid");
                switch (rec.num("type")) {
                    case 1:
                        TaskProgress tp = u.tasks.get(adid);
                        item.with("adid", adid).with("State", tp == null ? 0 : tp.state);
                        break;
                    case 2:
                        item.with("gourl", rec.str("gourl"));
                        break;
                    case 3:
                        Obj st = s.find(s.shareTasks, "id", adid);
                        item.with("adid", adid).with("title", st.str("title")).with("logo", st.str("logo"))
                                .with("price", st.str("price")).with("State", u.shared.contains(adid) ? 1 : 0)
                                .with("ShareNum", st.num("number")).with("Optional", st.str("optional"))
                                .with("ShareType", rec.num("ShareType")).with("desc", st.str("ftitle"));
                        break;
                    case 4:
                        Obj pt = s.find(s.picTasks, "id", adid);
                        item.with("adid", adid).with("title", pt.str("title")).with("gourl", pt.str("gourl"))
                                .with("State", s.pic(u, adid).state);
                        break;
                    default:
                }
                list.add(item);
            }
            return ok().with("open", s.recommend.isEmpty() ? 0 : 1).with("tasks", list);
        });

        server.on("/ListStdAlonePic.ashx", r -> {
            User u = s.user(r.i("uid"));
            int type = r.i("type");
            if (u == null || type < 1 || type > 4) {
                return fail("Please log in first");
            }
            List<Obj> list = new ArrayList<>();
            for (Obj t : s.picTasks) {
                if (s.pic(u, t.num("id")).state == PIC_STATE_OF_TYPE[type]) {
                    list.add(new Obj().with("id", t.num("id")).with("title", t.str("title"))
                            .with("ftitle", t.str("ftitle")).with("logo", t.str("logo"))
                            .with("price", money(t.dbl("price"))).with("gourl", t.str("gourl"))
                            .with("time", t.str("time")).with("explain", t.str("explain")));
                }
            }
            return JiStubEarn.page(ok(), "task", list, r.i("page"));
        });

        server.on("/GetStdAlonePic.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            return ok().with("picurl", String.join("#", s.pic(u, r.i("adid")).urls));
        });

        server.on("/GetTaskDemoPic.ashx", r -> {
            Obj t = s.find(s.picTasks, "id", r.i("adid"));
            return t == null ? fail("No such task") : ok().with("picurl", t.str("demo"));
        });

        // Multipart from the upload screen: data plus the files pic0..pic4; they wait for review.
        server.on("/UploadTaskPic.ashx", r -> {
            User u = s.user(r.i("uid"));
            Obj t = s.find(s.picTasks, "id", r.i("adid"));
            if (u == null || t == null || r.files.isEmpty()) {
                return fail("No picture to upload");
            }
            PicProgress p = s.pic(u, t.num("id"));
            if (p.state == 0 || p.state == 1) {
                return fail("This task has already been uploaded");
            }
            p.urls.clear();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                String path = "/upload/pic_" + u.uid + "_" + t.num("id") + "_" + f.getKey() + ".jpg";
                s.uploads.put(path, f.getValue());
                p.urls.add("http://img.lockscreen.example" + path);
            }
            p.state = 0;
            p.time = System.currentTimeMillis();
            return ok().with("return", 1).with("picurl", String.join("#", p.urls));
        });

        // type = the tab; order 0 pinned first, 1-3 by share count. page 0 (the list screen) reads page 1.
        server.on("/ListShareTasks.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            List<Obj> list = new ArrayList<>();
            for (Obj t : s.shareTasks) {
                if (t.num("type") == r.i("type")) {
                    Obj item = t.copy().with("state", u.shared.contains(t.num("id")) ? 1 : 0);
                    item.remove("type");
                    list.add(item);
                }
            }
            final boolean byCount = r.i("order") > 0;
            list.sort((a, b) -> byCount ? b.num("number") - a.num("number") : b.num("istop") - a.num("istop"));
            Obj event = s.shareEvent.copy().with("state", u.shared.contains(s.shareEvent.num("id")) ? 1 : 0);
            List<Obj> events = new ArrayList<>();
            events.add(event);
            return JiStubEarn.page(ok(), "task", list, r.i("page")).with("typelist", s.shareTabs).with("events", events);
        });

        server.on("/ListShareMoneys.ashx", r -> {
            User u = s.user(r.i("uid"));
            if (u == null) {
                return fail("Please log in first");
            }
            double share = 0;
            for (Earning e : u.earnings) {
                share += e.kind == K_SHARE ? e.money : 0;
            }
            return ok().with("income1", round(share)).with("income2", u.scanIncome).with("number", u.scans);
        });

        // The page a share link opens: the shared article.
        server.on("/ShareUrl.ashx", r -> {
            Obj t = s.find(s.shareTasks, "id", parseInt(r.query.get("aid")));
            if (t == null) {
                t = s.find(s.ads, "id", parseInt(r.query.get("aid")));
            }
            return t == null ? JiStubServer.html("Share", "<p>This article is gone.</p>")
                    : JiStubServer.html(t.str("title"), "<p>" + t.str("ftitle") + "</p>");
        });
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1 to do, 2 done and claimable, 3 claimed today. The right slide (2) is done once the app reports it. */
    static int dailyState(JiStubState s, User u, int id) {
        if (u.claims.contains(id + ":claimed:" + today())) {
            return 3;
        }
        boolean done = u.claims.contains(id + ":done:" + today());
        switch (id) {
            case 1: done |= s.earnedToday(u, K_SHARE, 21, 22); break;
            case 3:
                for (User f : s.invitees(u.uid)) {
                    done |= day(f.created) == today();
                }
                break;
            case 4: done |= s.earnedToday(u, K_SHARE, 22, 22) || s.earnedToday(u, K_SHARE, 25, 25); break;
            case 5:
                for (Earning e : u.earnings) {
                    done |= day(e.time) == today() && s.find(s.shareTasks, "id", e.adid) != null;
                }
                break;
            case 6:
                for (PicProgress p : u.pics.values()) {
                    done |= p.time > 0 && day(p.time) == today();
                }
                break;
            case 7: done |= s.earnedToday(u, K_TASK, 0, 999); break;
            case 8:
                for (Order o : s.orders.values()) {
                    done |= o.uid == u.uid && day(o.time) == today();
                }
                break;
            default:
        }
        return done ? 2 : 1;
    }

    /** A done task's daily claim: 1 claimable, 0 claimed today (opens tomorrow), 2 all days used. */
    static int routineState(Obj t, TaskProgress tp) {
        if (tp.state != 2 || tp.claims >= t.num("days")) {
            return 2;
        }
        return tp.lastClaimDay == today() ? 0 : 1;
    }

    private static Obj miniTask(JiStubState s, User u, Obj t, TaskProgress tp) {
        double earned = 0;
        for (Earning e : u.earnings) {
            earned += e.kind == K_TASK && e.adid == t.num("id") ? e.money : 0;
        }
        long limit = t.num("hours") * 3600000L;
        long left = tp == null ? limit : Math.max(0, tp.start + limit - System.currentTimeMillis());
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        long start = tp == null ? System.currentTimeMillis() : tp.start;
        return new Obj().with("id", t.num("id")).with("aduserid", t.num("aduserid")).with("title", t.str("title"))
                .with("logo", t.str("logo")).with("price", money(t.dbl("price")))
                .with("bal", money(Math.max(0, t.dbl("price") - earned))).with("pkg", t.str("pkg"))
                .with("time", (int) (left / 1000)).with("gourl", t.str("gourl"))
                .with("stime", fmt.format(new Date(start)))
                .with("etime", fmt.format(new Date(start + t.num("days") * 86400000L)))
                .with("state", tp == null ? 2 : routineState(t, tp)).with("daily", t.str("daily"));
    }

    /** The steps of a download task (depend 101.. = step slot), done as far as the user got. */
    private static List<Obj> steps(Obj t, TaskProgress tp) {
        List<Obj> list = new ArrayList<>();
        int n = Math.min(5, Math.max(1, t.num("steps")));
        for (int i = 0; i < n; i++) {
            list.add(new Obj().with("title", i == 0 ? "Install and open" : "Open again on day " + (i + 1))
                    .with("price", money(t.dbl("price") / n)).with("depend", 101 + i).with("other", "")
                    .with("monitorTime", 30).with("doState", "").with("isFin", tp != null && tp.steps > i ? 1 : 0)
                    .with("errcode", 0));
        }
        return list;
    }

    /** Decides an uploaded picture task; passing pays its price. */
    static void review(JiStubState s, int uid, int adid, boolean pass) {
        User u = s.user(uid);
        Obj t = s.find(s.picTasks, "id", adid);
        if (u == null || t == null || s.pic(u, adid).state != 0) {
            return;
        }
        s.pic(u, adid).state = pass ? 1 : -1;
        if (pass) {
            s.credit(u, K_TASK, S_PICTURE, t.dbl("price"), t.str("title")).adid = adid;
        }
    }
}
