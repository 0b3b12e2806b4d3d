package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.ralvarix.jilocker.server.JiStubProtocol.Req;
import com.ralvarix.jilocker.server.JiStubState.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in (not the real server): one HttpServer on 127.0.0.1 that answers every endpoint the app
 * calls. The app's URLs keep their fixed host names; {@link #useAsProxy()} points the JVM's HTTP proxy here, so
 * requests arrive with absolute URIs and are dispatched on the path alone.
 * Usage: {@code JiStubServer server = JiStubServer.start(); server.useAsProxy(); ... server.stop();}
 */
public class JiStubServer {

    /** Where seed.json and the placeholder PNGs are: beside this source, found from the project root. */
    public static final File DIR = new File(System.getProperty("user.dir"), "stubs/server/com/ralvarix/jilocker/server");
    /** What build/android.sh makes for the stand-in: the update package and the app's certificate. */
    public static final File UPDATE_DIR = new File(System.getProperty("user.dir"), "target/update");

    /** One endpoint: returns an Obj (sent encoded), a Raw reply, or null for 404. */
    public interface Endpoint {
        Object handle(Req r) throws IOException;
    }

    /** A reply sent as is. */
    public static class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static final Set<String> PLAIN_BASE64 = new HashSet<>(Arrays.asList("/GetVersionInfo.ashx"));

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final JiStubState mState;
    private final Map<String, Endpoint> mTable = new HashMap<>();
    private final Map<String, Integer> mCounts = new HashMap<>();
    private final Map<String, Map<String, String>> mLast = new HashMap<>();

    private JiStubServer(JiStubState state) throws IOException {
        mState = state;
        JiStubStart.register(this);
        JiStubAccount.register(this);
        JiStubEarn.register(this);
        JiStubTasks.register(this);
        JiStubInvite.register(this);
        JiStubShop.register(this);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        // Daemon threads: a run that forgets stop() still ends.
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "JiStubServer");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static JiStubServer start() throws IOException {
        return new JiStubServer(JiStubState.load(new File(DIR, "seed.json")));
    }

    /** Sends the JVM's plain-HTTP traffic (HttpURLConnection: Volley, Glide, downloads) here. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdown();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public JiStubState state() {
        return mState;
    }

    void on(String path, Endpoint endpoint) {
        mTable.put(path, endpoint);
    }

    // ---- for tests: commands, state, what was called ----

    /** Queues a heartbeat command (hr.ashx "return": -1 re-entry, 1 register, 2 fetch ads) for one device. */
    public void queueCommand(int mid, int command) {
        synchronized (mState) {
            Deque<Integer> q = mState.commands.get(mid);
            if (q == null) {
                q = new ArrayDeque<>();
                mState.commands.put(mid, q);
            }
            q.add(command);
        }
    }

    /** Queues a heartbeat command for the next heartbeat of any device. */
    public void queueCommand(int command) {
        synchronized (mState) {
            mState.commandsForAll.add(command);
        }
    }

    public double balance(int uid) {
        synchronized (mState) {
            User u = mState.user(uid);
            return u == null ? 0 : u.balance;
        }
    }

    public User user(String phone) {
        synchronized (mState) {
            return mState.userByPhone(phone);
        }
    }

    /** The last SMS code issued for a phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (mState) {
            for (int i = mState.sms.size() - 1; i >= 0; i--) {
                if (mState.sms.get(i).phone.equals(phone)) {
                    return mState.sms.get(i).code;
                }
            }
            return null;
        }
    }

    /** Moves an order on (0 submitted, 1 waiting, 2 processing, 3 done); -1 fails it and refunds. */
    public void setOrderState(int oid, int state) {
        synchronized (mState) {
            JiStubShop.setOrderState(mState, oid, state, "");
        }
    }

    /** Decides an uploaded picture task: passing it pays the task's price. */
    public void reviewPicture(int uid, int adid, boolean pass) {
        synchronized (mState) {
            JiStubTasks.review(mState, uid, adid, pass);
        }
    }

    /** Takes an ad out of the ad set (the next ag_v3 reply lists it in delArr). */
    public void removeAd(int adid) {
        synchronized (mState) {
            mState.ads.remove(mState.find(mState.ads, "id", adid));
            mState.adsChanged();
        }
    }

    /** How many requests reached a path, e.g. "/hr.ashx". */
    public synchronized int requests(String path) {
        Integer n = mCounts.get(path);
        return n == null ? 0 : n;
    }

    /** The decoded fields of the last request to a path, or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return mLast.get(path);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req(ex, path, PLAIN_BASE64.contains(path));
            synchronized (this) {
                mCounts.put(path, requests(path) + 1);
                mLast.put(path, r.p);
            }
            if (Boolean.getBoolean("jistub.log")) {
                System.out.println("[stub] " + r.method + " " + ex.getRequestURI() + " " + r.p);
            }
            Object reply;
            Endpoint e = mTable.get(path);
            if (e == null) {
                reply = fallback(r);
            } else if (r.badData) {
                reply = JiStubProtocol.fail("bad request data");
            } else {
                synchronized (mState) {
                    reply = e.handle(r);
                }
            }
            if (reply instanceof Obj) {
                String text = JiStubJson.write(reply);
                if (Boolean.getBoolean("jistub.log")) {
                    System.out.println("[stub]   -> " + text);
                }
                reply = new Raw(200, "text/plain; charset=utf-8",
                        JiStubProtocol.encode(text, !r.plain).getBytes(StandardCharsets.US_ASCII));
            } else if (reply == null) {
                reply = new Raw(404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
            }
            send(ex, (Raw) reply);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        if (raw.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(raw.body);
            out.close();
        }
    }

    /** Images it hands out, uploads, APKs, and a plain page for any other GET (web pages the app opens). */
    private Object fallback(Req r) throws IOException {
        String path = r.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/") && name.matches("[a-z0-9_]+\\.png")) {
            File f = new File(DIR, name);
            return f.isFile() ? new Raw(200, "image/png", Files.readAllBytes(f.toPath())) : null;
        }
        if (path.startsWith("/upload/")) {
            byte[] img;
            synchronized (mState) {
                img = mState.uploads.get(path);
            }
            boolean png = img != null && img.length > 4 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            return img == null ? null : new Raw(200, png ? "image/png" : "image/jpeg", img);
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            // Pictures the app names itself on other hosts get a placeholder.
            return new Raw(200, "image/png", Files.readAllBytes(new File(DIR, "icon_orange.png").toPath()));
        }
        if (path.endsWith(".apk")) {
            // The app's own update is the package the build signed; other apps' packages are a line of text.
            File built = new File(UPDATE_DIR, name);
            return new Raw(200, "application/vnd.android.package-archive", built.isFile()
                    ? Files.readAllBytes(built.toPath()) : ("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
        }
        if ("GET".equals(r.method)) {
            return html(r.ex.getRequestURI().getHost() + path, "<p>A page of the backend stand-in.</p>");
        }
        return null;
    }
}
