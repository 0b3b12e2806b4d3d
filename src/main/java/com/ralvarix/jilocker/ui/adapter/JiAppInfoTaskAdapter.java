/*
 * Binds a list of task records to rows that always show a title, and show a status area chosen by
 * the task state only when the adapter was built with the first-finished flag and the task is not
 * itself marked finished. An unfinished task flagged as first unfinished may run a per-row
 * countdown. The countdown's length is a millisecond value parsed from the task's extra text, and
 * it rewrites the row's status text every second until it ends. Rows are recycled through a holder
 * stored as the view tag, so each bind hides the status area and cancels any timer the holder
 * still carries before applying new state.
 */
package com.ralvarix.jilocker.ui.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.utils.JiLog;

import java.util.ArrayList;
import java.util.List;

public class JiAppInfoTaskAdapter extends BaseAdapter {
    /**
     * Task state codes compared in getView: 1 means finished, 0 means not yet finished and -1
     * means expired.
     */
    public static final int STATE_FINISHED = 1;
    public static final int STATE_UNFINISHED_NOW = 0;
    public static final int STATE_OUT_OF_DATA = -1;

    private static final String TAG = JiAppInfoTaskAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The last countdown started by any row; each row also keeps its own timer in its Holder.
     */
    private MyCount mCountdown;

    private List<TaskInfoData> mAppInfoDatas;

    /**
     * When false, getView only sets titles, and the status area of every row stays hidden.
     */
    private boolean mIsFirstFinished;

    public JiAppInfoTaskAdapter(Context mContext, ArrayList<TaskInfoData> mAppInfoDatas, boolean isFFinished) {
        this.mContext = mContext;
        // A null or empty list leaves mAppInfoDatas null, so getCount reports 0 and getItem
        // returns null.
        if (mAppInfoDatas != null && mAppInfoDatas.size() > 0) {// 初始化时容错处理，避免数组越界
            // The caller's list is kept by reference and is not copied, so later changes to it are
            // read on the next bind.
            this.mAppInfoDatas = mAppInfoDatas;
        }

        mIsFirstFinished = isFFinished;
    }

    public int getCount() {
        return mAppInfoDatas != null ? mAppInfoDatas.size() : 0;
    }

    public Object getItem(int position) {
        return mAppInfoDatas != null ? mAppInfoDatas.get(position) : null;
    }

    public long getItemId(int position) {
        // TaskInfoData does not override hashCode, so the id follows object identity rather than
        // content.
        return mAppInfoDatas != null ? mAppInfoDatas.get(position).hashCode() : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_appinfo_item, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.app_info_reward1_tv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.app_info_reward1_state_tv);
            holder.imageView = (ImageView) convertView.findViewById(R.id.app_info_reward1_state_iv);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.app_info_reward1_ll);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.titleTv.setText(mAppInfoDatas.get(position).getTaskTitle());
        // Reset first, because a recycled view may still show the status area of a different task.
        holder.linearLayout.setVisibility(View.GONE);
        // Stop any timer left by this view's previous task; otherwise its ticks would keep writing
        // into this reused contentTv.
        if (holder.countdown != null) {
            holder.countdown.cancel();
            holder.countdown = null;
        }

        // Tasks with taskFinish set end here with only their title, and so does every task when
        // mIsFirstFinished is false.
        if (mIsFirstFinished && !mAppInfoDatas.get(position).isTaskFinish()) {
            int taskState = mAppInfoDatas.get(position).getTaskState();
            String otherStr = mAppInfoDatas.get(position).getTaskOther();

            if (taskState == STATE_OUT_OF_DATA) {// 已过期
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.contentTv.setText(R.string.app_info_out_of_date);
                holder.imageView.setBackgroundResource(R.mipmap.app_info_tick_done);
            } else if (taskState == STATE_UNFINISHED_NOW) {// 未完成
                holder.imageView.setBackgroundResource(R.mipmap.app_info_tick_undone);

                // Among unfinished tasks, only the one flagged first shows the status area; the
                // others get the undone icon but keep the area hidden.
                if (mAppInfoDatas.get(position).isUnFinFirst()) {// 控制按钮的出现
                    holder.linearLayout.setVisibility(View.VISIBLE);

                    // An empty value or "0" means no remaining time, so the row shows the prompt
                    // to finish straight away.
                    if ((TextUtils.isEmpty(otherStr) || otherStr.equals("0"))) {
                        holder.contentTv.setText(R.string.app_info_to_finish);
                    } else {
                        try {
                            // Non-numeric text throws NumberFormatException, which the catch below
                            // turns into a waiting message.
                            long time = Long.parseLong(otherStr);

                            if (time >= 1000) {// 请求结果以毫秒为单位，若获取到的任务到期时间小于一秒，则不应该做为倒计时以附加数据展示到界面上
                                // The adapter keeps one timer reference. Each start replaces it, so
                                // cancelCount reaches only the most recently started countdown.
                                mCountdown = new MyCount(time, 1000, holder.contentTv);
                                // Keeping the timer in the holder lets a later rebind of this view
                                // cancel it; for example, a value of 90000 counts down 90 seconds
                                // with one tick each second.
                                holder.countdown = mCountdown;
                                mCountdown.start();
                            }
                        } catch (Exception e) {
                            JiLog.trace(TAG, "parseLong err. taskOther1=" + mAppInfoDatas.get(position).getTaskOther());
                            holder.contentTv.setText(mContext.getString(R.string.app_info_wait_task) + " " + mContext.getString(R.string.global_wait));
                        }
                    }
                }
            } else if (taskState == STATE_FINISHED) {// 已完成
                holder.linearLayout.setVisibility(View.VISIBLE);
                holder.imageView.setBackgroundResource(R.mipmap.app_info_tick_done);

                // For finished tasks, a non-empty value other than "0" is shown before the
                // finished label, so "3" gives "3 " followed by the label.
                if (TextUtils.isEmpty(otherStr) || otherStr.equals("0")) {
                    holder.contentTv.setText(R.string.app_info_finish_task);
                } else {
                    holder.contentTv.setText(mAppInfoDatas.get(position).getTaskOther() + " " + mContext.getString(R.string.app_info_finish_task));
                }
            }
        }

        return convertView;
    }

    /**
     * Cancels only the timer in mCountdown; timers started earlier by other rows keep running
     * until their views are rebound or the timers finish.
     */
    public void cancelCount() {
        if (mCountdown != null) {
            mCountdown.cancel();
        }
    }

    /**
     * Plain record read by getView, which uses only the state, title, extra text, first-unfinished
     * flag and finished flag.
     */
    public static class TaskInfoData {
        private boolean isUnFinFirst;// Unfinished first，是否是未完成任务中的第一个(不含过期任务中的第一个)

        private int taskState;// 任务状态，0-未完成，1-已完成，-1-过期
        private String taskTitle;// 任务名称
        private float taskMoney;// 任务金额
        private int taskDepend;// 是否依赖性任务，0-否，1-是
        private String taskOther;// 未完成-到期时间，已完成-请求结果(完成0个或其他数量的任务)
        private boolean taskFinish;// 是否是已完成任务(非内部属性)
        private int monitorTime;// 监控等待时间(非内部属性)

        public boolean isUnFinFirst() {
            return isUnFinFirst;
        }

        public void setIsUnFinFirst(boolean isUnFinFirst) {
            this.isUnFinFirst = isUnFinFirst;
        }

        public int getTaskState() {
            return taskState;
        }

        public void setTaskState(int taskState) {
            this.taskState = taskState;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public float getTaskMoney() {
            return taskMoney;
        }

        public void setTaskMoney(float taskMoney) {
            this.taskMoney = taskMoney;
        }

        public int getTaskDepend() {
            return taskDepend;
        }

        public void setTaskDepend(int taskDepend) {
            this.taskDepend = taskDepend;
        }

        public String getTaskOther() {
            return taskOther;
        }

        public void setTaskOther(String taskOther) {
            this.taskOther = taskOther;
        }

        public int getMonitorTime() {
            return monitorTime;
        }

        public void setMonitorTime(int monitorTime) {
            this.monitorTime = monitorTime;
        }

        public boolean isTaskFinish() {
            return taskFinish;
        }

        public void setTaskFinish(boolean taskFinish) {
            this.taskFinish = taskFinish;
        }
    }

    // 待完成任务的倒计时计数器
    private class MyCount extends CountDownTimer {
        private TextView tv;

        /**
         * Declared as an inner class so onTick can reach mContext for string resources.
         */
        private MyCount(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            this.tv = tv;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String hourStr;
            String minStr;
            String secStr;

            // Example: 3725000 ms gives 3725 s, so hour = 1, min = 62 - 60 = 2 and sec = 3725 -
            // 120 - 3600 = 5, shown as 01, 02 and 05.
            long hour = millisUntilFinished / 1000 / 60 / 60;
            long min = millisUntilFinished / 1000 / 60 - hour * 60;
            long sec = millisUntilFinished / 1000 - min * 60 - hour * 60 * 60;

            // Pads each part to two digits; hours above 99 simply print all their digits.
            if (hour <= 9) {
                hourStr = "0" + hour;
            } else {
                hourStr = "" + hour;
            }

            if (min <= 9) {
                minStr = "0" + min;
            } else {
                minStr = "" + min;
            }

            if (sec <= 9) {
                secStr = "0" + sec;
            } else {
                secStr = "" + sec;
            }

            // The text is the wait label, then hours, minutes and seconds each followed by its
            // unit label, then a trailing label.
            tv.setText(mContext.getString(R.string.app_info_wait_task) + " " + hourStr + mContext.getString(R.string.app_info_hour)
                    + minStr + mContext.getString(R.string.app_info_minite)
                    + secStr + mContext.getString(R.string.app_info_second) + " " + mContext.getString(R.string.app_info_other));
        }

        @Override
        public void onFinish() {
            // At zero the row switches to the same finish prompt that is shown when no time was
            // given.
            tv.setText(R.string.app_info_to_finish);
        }
    }

    /**
     * Cached on each inflated row through setTag; countdown lets a rebind cancel the timer tied to
     * this view.
     */
    private class Holder {
        TextView titleTv, contentTv;
        ImageView imageView;
        LinearLayout linearLayout;
        MyCount countdown;
    }
}
