// Stand-in for xUtils 2: a failed database step, e.g. while a download manager keeps its list.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
