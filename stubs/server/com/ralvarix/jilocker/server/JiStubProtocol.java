package com.ralvarix.jilocker.server;

import com.ralvarix.jilocker.server.JiStubJson.Obj;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in (not the real server): its side of the app's wire protocol.
 * A request is a form (or query) "data=<encoded>&code=0"; <encoded> is Base64 of the repeating-XOR cipher of
 * "k=v&k=v" (values URL-encoded), keyed by "ralvarix.jilocker". A reply is the same encoding of a JSON text.
 * GetVersionInfo uses Base64 alone both ways. This is the server's own copy of the cipher.
 */
public class JiStubProtocol {

    private static final byte[] KEY = "ralvarix.jilocker".getBytes(StandardCharsets.UTF_8);

    public static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static String encode(String text, boolean cipher) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(cipher ? xor(bytes) : bytes);
    }

    /** Null when the text is no Base64. */
    public static String decode(String data, boolean cipher) {
        try {
            byte[] bytes = Base64.getDecoder().decode(data.trim());
            return new String(cipher ? xor(bytes) : bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** "k=v&k=v" with URL-encoded values, in order; a key without '=' maps to "". */
    public static Map<String, String> parseQuery(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(urlDecode(k), urlDecode(v));
        }
        return map;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request as the endpoints see it: the decoded fields in p, plus what raw handlers need. */
    public static class Req {
        public final HttpExchange ex;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The decoded "data" fields; empty when the request carried none. */
        public Map<String, String> p = new LinkedHashMap<>();
        public final boolean plain;
        public boolean badData;

        Req(HttpExchange ex, String path, boolean plain) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.plain = plain;
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type);
            } else if (body.length > 0) {
                form.putAll(parseQuery(new String(body, StandardCharsets.ISO_8859_1)));
            }
            String data = form.containsKey("data") ? form.get("data") : query.get("data");
            if (data != null) {
                String text = decode(data, !plain);
                if (text == null) {
                    badData = true;
                } else {
                    p = parseQuery(text);
                }
            }
        }

        private void parseMultipart(byte[] body, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    int dataEnd = next - 2; // the CRLF before the delimiter
                    byte[] content = new byte[Math.max(0, dataEnd - headEnd - 4)];
                    System.arraycopy(body, headEnd + 4, content, 0, content.length);
                    String name = headerParam(head, "name");
                    if (name != null) {
                        if (headerParam(head, "filename") != null) {
                            files.put(name, content);
                        } else {
                            form.put(name, new String(content, StandardCharsets.UTF_8));
                        }
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String head, String key) {
            int i = head.indexOf("; " + key + "=\"");
            if (i < 0) {
                return null;
            }
            int s = i + key.length() + 4;
            int e = head.indexOf('"', s);
            return e < 0 ? null : head.substring(s, e);
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        public String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        public int i(String key) {
            try {
                return Integer.parseInt(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double d(String key) {
            try {
                return Double.parseDouble(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public boolean has(String key) {
            return p.containsKey(key);
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** A reply with the two keys every parser reads: icode 1 and an empty errMsg. */
    public static Obj ok() {
        return new Obj().with("icode", 1).with("errMsg", "");
    }

    public static Obj fail(String msg) {
        return new Obj().with("icode", 0).with("errMsg", msg);
    }
}
