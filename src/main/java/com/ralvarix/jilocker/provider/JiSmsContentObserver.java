/*
 * Watches the SMS inbox and, on each change, reads the newest message; if its body holds all three
 * strings global_ji, global_suo and global_ping, the first run of digits in it is posted as a
 * Message whose what is the caller's code and whose obj is the digit string. Change notifications
 * arrive on the handler given to the constructor, and that same handler receives the message.
 */
package com.ralvarix.jilocker.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ralvarix.jilocker.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiSmsContentObserver extends ContentObserver {
    private Context mContext;
    private ContentResolver mContentResolver;
    private Handler mHandler;
    private Uri uri = Uri.parse("content://sms/inbox");
    private int mMsgCode;

    public JiSmsContentObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    /**
     * Only this constructor sets mContext and mContentResolver, both of which onChange reads.
     */
    public JiSmsContentObserver(Handler handler, Context mContext, int msgCode) {
        super(handler);
        this.mHandler = handler;
        this.mContext = mContext;
        this.mMsgCode = msgCode;
        mContentResolver = this.mContext.getContentResolver();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Sorting by date descending puts the newest message first: with rows dated 100 and 200,
        // moveToFirst lands on the one dated 200.
        Cursor cursor = mContentResolver.query(uri, null, null, null, "date desc");
        if (cursor != null && cursor.moveToFirst()) {
            String msgBody = cursor.getString(cursor.getColumnIndex("body"));
            // All three strings must appear, in any order and position in the body.
            if (msgBody.contains(mContext.getText(R.string.global_ji))
                    && msgBody.contains(mContext.getText(R.string.global_suo))
                    && msgBody.contains(mContext.getText(R.string.global_ping))) {
                String regEx = "\\d+";
                Pattern p = Pattern.compile(regEx);
                Matcher matcher = p.matcher(msgBody);
                String code = null;
                // Takes the first run of digits: "a 12 b 3456" yields "12". With no digits nothing
                // is sent: the receivers put the code into a field.
                if (matcher.find()) {
                    code = matcher.group();
                }
                Message message = Message.obtain();
                message.what = mMsgCode;
                message.obj = code;
                if (code != null) {
                    mHandler.sendMessage(message);
                }
            }
            cursor.close();
        }
    }
}
