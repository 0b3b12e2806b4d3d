// Stand-in for xUtils 2: what a finished transfer produced.
package com.lidroid.xutils.http;

/**
 * Only the result is held; xUtils also exposes the status code and headers.
 */
public class ResponseInfo<T> {
    /** The downloaded file, or the reply body of a send. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
