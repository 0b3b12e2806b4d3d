// Stand-in for xUtils 2: downloads and form sends over HttpURLConnection (which follows the JVM's
// proxy setting), each on its own thread with its callback on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER_SIZE = 8192;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";
    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

    /**
     * Saves url to target. With autoResume an existing partial file is continued when the server
     * answers the range. autoRename (naming the file after the server's name) is not done: every
     * caller passes false.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        // Each transfer gets its own thread, with no limit on how many run at once, where xUtils
        // queues them on a small pool (three threads by default).
        return new Download(url, new File(target), autoResume, callBack).start();
    }

    /** Sends params as multipart/form-data; the result is the reply body. */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callBack) {
        return new Send(method, url, params, callBack).start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= HttpURLConnection.HTTP_MULT_CHOICE) {
            throw new HttpException(code + " " + conn.getResponseMessage());
        }
    }

    private static class Download extends HttpHandler<File> {
        private final String mUrl;
        private final File mTarget;
        private final boolean mAutoResume;

        Download(String url, File target, boolean autoResume, RequestCallBack<File> callBack) {
            super(callBack);
            mUrl = url;
            mTarget = target;
            mAutoResume = autoResume;
        }

        @Override
        protected File doTransfer() throws IOException, HttpException {
            File dir = mTarget.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long existing = (mAutoResume && mTarget.isFile()) ? mTarget.length() : 0;
            HttpURLConnection conn = open(mUrl);
            try {
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    // The file is already whole.
                    if (conn.getResponseCode() == HTTP_RANGE_NOT_SATISFIABLE) {
                        return mTarget;
                    }
                }
                checkStatus(conn);
                boolean append = existing > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                long current = append ? existing : 0;
                long length = conn.getContentLengthLong();
                long total = length < 0 ? -1 : current + length;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(mTarget, append)) {
                    copy(in, out, total, current, false);
                }
                return mTarget;
            } finally {
                conn.disconnect();
            }
        }
    }

    private static class Send extends HttpHandler<String> {
        private final HttpRequest.HttpMethod mMethod;
        private final String mUrl;
        private final RequestParams mParams;

        Send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
            super(callBack);
            mMethod = method;
            mUrl = url;
            mParams = params;
        }

        @Override
        protected String doTransfer() throws IOException, HttpException {
            String boundary = "JiBoundary" + UUID.randomUUID().toString().replace("-", "");
            // Each part is a byte[] or a File, so the length is known before anything is sent.
            List<Object> parts = new ArrayList<Object>();
            long total = 0;
            if (mParams != null) {
                // Text-only params still go as multipart/form-data here, while xUtils sends those
                // url-encoded and switches to multipart only once a file is added.
                for (Map.Entry<String, Object> field : mParams.getBodyParams().entrySet()) {
                    StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                            .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append('"');
                    Object value = field.getValue();
                    if (value instanceof File) {
                        head.append("; filename=\"").append(((File) value).getName()).append('"').append(CRLF)
                                .append("Content-Type: application/octet-stream");
                    }
                    head.append(CRLF).append(CRLF);
                    total += addBytes(parts, head.toString());
                    if (value instanceof File) {
                        parts.add(value);
                        total += ((File) value).length();
                    } else {
                        total += addBytes(parts, String.valueOf(value));
                    }
                    total += addBytes(parts, CRLF);
                }
            }
            total += addBytes(parts, "--" + boundary + "--" + CRLF);

            HttpURLConnection conn = open(mUrl);
            try {
                conn.setRequestMethod(mMethod.name());
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(total);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                long written = 0;
                try (OutputStream out = conn.getOutputStream()) {
                    for (Object part : parts) {
                        if (isCancelled()) {
                            return null;
                        }
                        if (part instanceof byte[]) {
                            byte[] bytes = (byte[]) part;
                            out.write(bytes);
                            written += bytes.length;
                            publishLoading(total, written, true);
                        } else {
                            try (InputStream in = new FileInputStream((File) part)) {
                                written = copy(in, out, total, written, true);
                            }
                        }
                    }
                }
                checkStatus(conn);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                }
                return new String(body.toByteArray(), UTF_8);
            } finally {
                conn.disconnect();
            }
        }

        private static int addBytes(List<Object> parts, String text) {
            byte[] bytes = text.getBytes(UTF_8);
            parts.add(bytes);
            return bytes.length;
        }
    }
}
