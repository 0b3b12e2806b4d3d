/*
 * Draws 27 letters in equal rows over its height and maps the touch y to a row with the same
 * division. onTouchEvent keeps mChoose, which onDraw colours, and reports only when the row under
 * the finger changes. A lift or cancel clears the choice and hides the overlay.
 */
package com.ralvarix.jilocker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index beside the contact list: A to Z and "#". Touching or sliding over a letter reports
 * it once per change and shows it in the overlay text view given by setTextView.
 */
public class JiSiderBar extends View {

    /**
     * Listed top to bottom; onDraw and onTouchEvent both index this array.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_CHOSEN = 0xFFFF4081;
    /**
     * Index of the letter under the finger, -1 while not touched.
     */
    private int mChoose = -1;

    public JiSiderBar(Context context) {
        super(context);
        init();
    }

    public JiSiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        // Example: a height of 540 px gives cells of 20 px.
        float cellHeight = (float) height / LETTERS.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Because ascent is negative, this offset centres the glyph box, from ascent to descent,
        // in the cell.
        float baselineOffset = (cellHeight - fm.ascent - fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? COLOR_CHOSEN : COLOR_NORMAL);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            // With no height there are no rows to map the touch to.
            return false;
        }
        // Example: y 270 on a height of 540 gives 270 / 540 * 27 = 13.5, cut to 13, which is the
        // letter "N".
        int index = (int) (event.getY() / height * LETTERS.length);
        // Sliding past either end keeps the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Down and move land here; staying within one row reports nothing new.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consumes every event so the moves and the lift of the gesture keep coming here.
        return true;
    }
}
