package com.ralvarix.jilocker.server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in (not the real server): a tiny JSON reader and writer for its seed file and replies.
 * Objects are {@link Obj} (an ordered map), arrays are lists, numbers are Long or Double.
 */
public class JiStubJson {

    /** A JSON object that builds in a chain: new Obj().with("icode", 1).with("errMsg", ""). */
    public static class Obj extends LinkedHashMap<String, Object> {
        public Obj with(String key, Object value) {
            put(key, value);
            return this;
        }

        public String str(String key) {
            Object v = get(key);
            return v == null ? "" : String.valueOf(v);
        }

        public int num(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(v.toString());
        }

        public double dbl(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : v == null ? 0 : Double.parseDouble(v.toString());
        }

        public Obj obj(String key) {
            Object v = get(key);
            return v instanceof Obj ? (Obj) v : new Obj();
        }

        @SuppressWarnings("unchecked")
        public List<Object> list(String key) {
            Object v = get(key);
            return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
        }

        @SuppressWarnings("unchecked")
        public List<Obj> objs(String key) {
            return (List<Obj>) (List<?>) list(key);
        }

        /** A shallow copy, for replies built from a seed entry. */
        public Obj copy() {
            Obj o = new Obj();
            o.putAll(this);
            return o;
        }

        @Override
        public String toString() {
            return write(this);
        }
    }

    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    private static void write(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(o, sb);
            }
            sb.append(']');
        } else if (v instanceof Double || v instanceof Float) {
            sb.append(BigDecimal.valueOf(((Number) v).doubleValue()).stripTrailingZeros().toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(v.toString(), sb);
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    public static Object parse(String text) {
        JiStubJson p = new JiStubJson(text);
        Object v = p.value();
        p.skip();
        if (p.pos != text.length()) {
            throw p.error("trailing text");
        }
        return v;
    }

    private final String s;
    private int pos;

    private JiStubJson(String s) {
        this.s = s;
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + pos);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private Object value() {
        skip();
        if (pos >= s.length()) {
            throw error("end of text");
        }
        char c = s.charAt(pos);
        if (c == '{') {
            Obj o = new Obj();
            pos++;
            skip();
            if (s.charAt(pos) == '}') {
                pos++;
                return o;
            }
            while (true) {
                skip();
                String key = string();
                skip();
                expect(':');
                o.put(key, value());
                skip();
                if (s.charAt(pos) == ',') {
                    pos++;
                } else {
                    expect('}');
                    return o;
                }
            }
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            skip();
            if (s.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(value());
                skip();
                if (s.charAt(pos) == ',') {
                    pos++;
                } else {
                    expect(']');
                    return list;
                }
            }
        } else if (c == '"') {
            return string();
        } else if (s.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        } else if (s.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        } else if (s.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int start = pos;
        while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
            pos++;
        }
        String num = s.substring(start, pos);
        if (num.isEmpty()) {
            throw error("unexpected '" + c + "'");
        }
        if (num.contains(".") || num.contains("e") || num.contains("E")) {
            return Double.valueOf(num);
        }
        return Long.valueOf(num);
    }

    private void expect(char c) {
        if (pos >= s.length() || s.charAt(pos) != c) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c == '\\') {
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
    }
}
