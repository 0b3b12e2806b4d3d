// Stand-in for xUtils 2: one transfer. It runs on its own thread; the callback's methods are
// posted to the main thread, in order.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class HttpHandler<T> {
    public enum State {
        WAITING, STARTED, LOADING, SUCCESS, FAILURE, CANCELLED
    }

    private static final int BUFFER_SIZE = 8192;
    // Progress goes out about every percent (or 64 KiB when the size is unknown), and at the end:
    // counted in bytes, since a test host may hold its clock still.
    private static final long UNKNOWN_SIZE_STEP = 64 * 1024;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final RequestCallBack<T> mCallBack;
    private volatile State mState = State.WAITING;
    private volatile boolean mCancelled;
    private long mLastLoading = -1;

    protected HttpHandler(RequestCallBack<T> callBack) {
        mCallBack = callBack;
    }

    /** Runs on the transfer thread. The result is ignored once cancelled. */
    protected abstract T doTransfer() throws IOException, HttpException;

    public HttpHandler<T> start() {
        new Thread(this::execute, "xutils-http").start();
        return this;
    }

    public State getState() {
        return mState;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** Stops the transfer at its next read or write; the callback then gets onCancelled. */
    public void cancel() {
        // This only sets a flag, where xUtils also aborts the request: a transfer blocked in a
        // connect or read waits until it returns or times out, and getState() shows CANCELLED only
        // once the thread ends.
        mCancelled = true;
    }

    /** Copies until the end or a cancel, reporting progress; returns the new byte count. */
    protected long copy(InputStream in, OutputStream out, long total, long current, boolean isUploading)
            throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while (!mCancelled && (n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            publishLoading(total, current, isUploading);
        }
        return current;
    }

    protected void publishLoading(final long total, final long current, final boolean isUploading) {
        // For example, a 2,000,000-byte body reports about every 20,000 bytes, and below 819,200
        // bytes the step floors at 8192.
        long step = total > 0 ? Math.max(total / 100, BUFFER_SIZE) : UNKNOWN_SIZE_STEP;
        if (mLastLoading >= 0 && current - mLastLoading < step && current != total) {
            return;
        }
        mLastLoading = current;
        mState = State.LOADING;
        post(() -> mCallBack.onLoading(total, current, isUploading));
    }

    private void execute() {
        if (mCancelled) {
            finishCancelled();
            return;
        }
        mState = State.STARTED;
        post(() -> mCallBack.onStart());
        try {
            final T result = doTransfer();
            if (mCancelled) {
                finishCancelled();
                return;
            }
            mState = State.SUCCESS;
            post(() -> mCallBack.onSuccess(new ResponseInfo<T>(result)));
        } catch (HttpException e) {
            finishFailure(e);
        } catch (IOException e) {
            if (mCancelled) {
                finishCancelled();
            } else {
                finishFailure(new HttpException(e));
            }
        }
    }

    private void finishCancelled() {
        mState = State.CANCELLED;
        post(() -> mCallBack.onCancelled());
    }

    private void finishFailure(final HttpException e) {
        mState = State.FAILURE;
        post(() -> mCallBack.onFailure(e, e.getMessage()));
    }

    private void post(Runnable call) {
        if (mCallBack != null) {
            mMainHandler.post(call);
        }
    }
}
