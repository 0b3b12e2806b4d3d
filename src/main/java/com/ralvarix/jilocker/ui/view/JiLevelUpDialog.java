/*
 * A dialog telling the user which level was reached and the score tied to it, with one button that
 * opens a web page and one that closes the dialog. Both constructors store the URL and level
 * before calling init, which reads them to build the texts, wires the two buttons and sets the
 * window to 76% of the screen width. The dialog dismisses itself as soon as its window loses
 * focus.
 */
package com.ralvarix.jilocker.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.ui.activity.JiWebActivity;

public class JiLevelUpDialog extends Dialog {
    private static final String TAG = JiLevelUpDialog.class.getSimpleName();

    private Context mContext;
    private String mUrl;
    private int mLevel;

    public JiLevelUpDialog(Context context, String url, int level) {
        super(context);
        mContext = context;
        mUrl = url;
        mLevel = level;
        init();
    }

    public JiLevelUpDialog(Context context, String url, int level, int theme) {
        super(context, theme);
        mContext = context;
        mUrl = url;
        mLevel = level;
        init();
    }

    private void init() {

        final int score = getScore(mLevel);

        final String extra = getExtra(mLevel);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_level_up, null);

        TextView titleTv = (TextView) view.findViewById(R.id.level_dialog_title_tv);
        TextView contentTv = (TextView) view.findViewById(R.id.level_dialog_content_tv);
        TextView goUrlTv = (TextView) view.findViewById(R.id.level_dialog_role_tv);
        TextView cancelTv = (TextView) view.findViewById(R.id.level_dialog_cancel_tv);

        titleTv.setText(mContext.getString(R.string.level_dialog_title1) + mLevel
                + mContext.getString(R.string.level_dialog_title2) + score
                + mContext.getString(R.string.level_dialog_title3));

        // Levels up to 10 get a fixed text; higher levels get a text with getExtra's value
        // inserted.
        if (mLevel <= 10) {
            contentTv.setText(mContext.getString(R.string.level_dialog_authority_content3));
        } else {
            contentTv.setText(mContext.getString(R.string.level_dialog_authority_content1) + extra
                    + mContext.getString(R.string.level_dialog_authority_content2));
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        goUrlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, JiWebActivity.class);
                intent.putExtra("fun", 5);
                intent.putExtra("url", mUrl);
                mContext.startActivity(intent);

                dismiss();
            }
        });

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // On a 1080 px wide screen this gives 820 px, since 820.8 is truncated.
        lp.width = (int) (d.widthPixels * 0.76);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Level 1 gives 0 and levels 2 to 5 give 5. From level 6 the score grows by 5 per level, so 6
     * gives 10 and 10 gives 30. Levels below 1 also take the last branch, so 0 gives -20.
     */
    private int getScore(int levelStr) {
        int score = 0;

        if (levelStr == 1) {
            score = 0;
        } else if (levelStr >= 2 && levelStr <= 5) {
            score = 5;
        } else {
            score = (levelStr - 4) * 5;
        }

        return score;
    }

    /**
     * Gives zero up to level 10, 10 from level 20, and otherwise the last digit, so level 13 gives
     * "3.00". The text uses the default locale, which can print a comma as the decimal separator.
     */
    private String getExtra(int levelStr) {
        float extra = 0;
        if (levelStr <= 10) {
            extra = 0;
        } else if (levelStr >= 20) {
            extra = 10;
        } else {
            extra = levelStr % 10;
        }

        return String.format("%.2f", extra);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
}
