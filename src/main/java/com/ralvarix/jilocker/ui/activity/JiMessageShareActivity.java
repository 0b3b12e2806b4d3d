/*
 * Lists the device's phone contacts so the user can pick several of them, then opens the platform
 * SMS composer addressed to all picked numbers with a prepared message body. Contacts come from an
 * asynchronous ContactsContract query into mQueryResult, and a JiContactAdapter built from that
 * same list fills the ListView, so list positions and list indices match. Tapping a row toggles
 * it, updates mChooseContacts and adds or removes two from a running total that is shown with a
 * unit text. The invite button shows a confirmation dialog, and its OK button hands the joined
 * numbers to sendMessage. When the query finds no phone rows, a dialog that cannot be cancelled
 * leaves the screen instead.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvarix.jilocker.R;
import com.ralvarix.jilocker.data.JiContactData;
import com.ralvarix.jilocker.ui.adapter.JiContactAdapter;
import com.ralvarix.jilocker.ui.view.JiSiderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息分享界面：列出联系人列表，选择联系人，然后调用信息界面，把信息发给所选联系人
 */
public class JiMessageShareActivity extends JiBaseActivity {

    private JiSiderBar mSideBar;
    private TextView mLetterDialog;
    private ListView mContactList;
    private JiContactAdapter mContactAdapter;
    /**
     * Replaced on every query completion, with one entry per phone-number row, so a contact with
     * two numbers appears twice; item clicks index it by list position.
     */
    private List<JiContactData> mQueryResult;
    private JiContactData mContactInfo;
    /**
     * Numbers as shown in each row's number text, kept in the order of selection, which is also
     * the recipient order in the smsto URI.
     */
    private List<String> mChooseContacts;
    private TextView mHopeProfile;
    /**
     * Holds two per selected row and starts at 0, which matches the "0" plus unit text that
     * initView shows.
     */
    private int mTotalProfile;
    private String mUnit;
    private Context mContext;
    /**
     * Shared by the invite confirmation and the no-contacts prompt, so it holds whichever of the
     * two was created last.
     */
    private AlertDialog dialog;
    /**
     * Shown in the confirmation dialog, and that dialog's text becomes the SMS body.
     */
    private String mContent;
    private ReadContactInfo mReadCtxInfo;
    private Button mInviteBtn;
    private ImageButton mBackButton;
    private TextView mBatTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_contact_share);
        mContext = this;

        Intent intent = getIntent();
        // If "isWebShare" is "yes", the body comes from "web_share_content"; any other value,
        // including an empty or missing one, falls through to "content".
        String result = intent.getStringExtra("isWebShare");
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("yes")) {
                mContent = intent.getStringExtra("web_share_content");
            } else {
                mContent = intent.getStringExtra("content");
            }
        } else {
            mContent = intent.getStringExtra("content");
        }
        initView();
        initEvent();
    }

    private void initView() {
        mBackButton = (ImageButton) findViewById(R.id.title_back_ib);
        mContactList = (ListView) findViewById(R.id.id_contact_list);
        mInviteBtn = (Button) findViewById(R.id.id_invite_btn);
        mSideBar = (JiSiderBar) findViewById(R.id.id_sider_bar);
        mLetterDialog = (TextView) findViewById(R.id.id_letter_dialog);
        mHopeProfile = (TextView) findViewById(R.id.id_hope_profile);
        mBatTitle = (TextView) findViewById(R.id.title_title_tv);


        mSideBar.setTextView(mLetterDialog);
        mBatTitle.setText(R.string.msg_invite_bar_title);
        mUnit = getResources().getText(R.string.msg_invite_profile_unit).toString();
        mHopeProfile.setText("0" + mUnit);
        mChooseContacts = new ArrayList<String>();
        // Must be created before asyncQueryContact below, because that method calls startQuery on
        // this handler.
        mReadCtxInfo = new ReadContactInfo(mContext.getContentResolver());
        //异步读取联系人内容
        asyncQueryContact();
    }

    private void initEvent() {
        mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row data whose checked flag is kept in step with the row's radio button.
                mContactInfo = mQueryResult.get(position);
                RadioButton radioBtn = (RadioButton) view.findViewById(R.id.id_item_radiobtn);
                TextView numberText = (TextView) view.findViewById(R.id.id_item_number);
                TextView singleProfile = (TextView) view.findViewById(R.id.id_item_single_profile);

                // The number is read from the row's view, not from mContactInfo, and is trimmed so
                // that add and remove use the same string.
                String number = numberText.getText().toString().trim();
                // The radio state decides the direction: selecting three rows gives 6, and
                // deselecting one of them gives 4.
                if (radioBtn.isChecked()) {
                    radioBtn.setChecked(false);
                    singleProfile.setVisibility(View.INVISIBLE);
                    mContactInfo.setChecked(false);
                    // remove(Object) drops only the first equal string, so two rows with the same
                    // number each add and remove one copy.
                    mChooseContacts.remove(number);
                    //total profile to minus 2
                    mTotalProfile -= 2;
                    String profile = String.valueOf(mTotalProfile) + mUnit;
                    mHopeProfile.setText(profile);
                } else {
                    radioBtn.setChecked(true);
                    singleProfile.setVisibility(View.VISIBLE);
                    mContactInfo.setChecked(true);
                    mChooseContacts.add(number);
                    //total profile to plus 2
                    mTotalProfile += 2;
                    String profile = String.valueOf(mTotalProfile) + mUnit;
                    mHopeProfile.setText(profile);
                }
            }
        });
        mInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a tip is shown and no dialog is built.
                if (mChooseContacts.size() == 0) {
                    Toast.makeText(mContext, getResources().getText(R.string.msg_invite_unselect_tip), Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    final View view = inflater.inflate(R.layout.dialog1, null, false);
                    builder.setView(view);
                    TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
                    title.setText(getResources().getText(R.string.msg_invite_dialog_title));
                    // Declared final because the OK listener reads this text when it sends.
                    final TextView content = (TextView) view.findViewById(R.id.dialog_desc_tv);
                    content.setText(mContent);
                    Button cancel = (Button) view.findViewById(R.id.dialog_update_negative_btn);
                    Button ok = (Button) view.findViewById(R.id.dialog_positive_btn);
                    ImageView close = (ImageView) view.findViewById(R.id.dialog_close_iv);


                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dialog is assigned below before show(), so by the time a click
                            // arrives it refers to this dialog.
                            if (dialog != null) {
                                dialog.cancel();
                            }
                            // The numbers are joined with ";" and no trailing separator: "123" and
                            // "456" give "123;456".
                            StringBuffer numbers = new StringBuffer();
                            for (int i = 0; i < mChooseContacts.size(); i++) {

                                numbers.append(mChooseContacts.get(i));
                                if (i != mChooseContacts.size() - 1) {
                                    numbers.append(";");
                                }

                            }
                            //send message to someone
                            /** send using SMS send Intent */
                            sendMessage(numbers, content);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    });

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Stored in the field so the button handlers above can close it.
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });


        mSideBar.setOnTouchingLetterChangedListener(new JiSiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (!TextUtils.isEmpty(s) && mContactAdapter != null) {
                    // Jumps to the first row of the touched letter; -1 means no contact has that
                    // letter, and the list stays where it is.
                    int position = mContactAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mContactList.setSelection(position);
                    }
                }
            }
        });


        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Puts every number into one smsto URI and passes the dialog text as the "sms_body" extra; if
     * starting the intent throws, for example because no app handles ACTION_SENDTO, an unsupported
     * toast is shown instead.
     */
    private void sendMessage(StringBuffer numbers, TextView content) {
        try {
            Uri smsToUri = Uri.parse("smsto:" + numbers.toString().trim());
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", content.getText().toString());

            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.global_nonsupport, Toast.LENGTH_SHORT).show();
        }
        // The screen closes whether or not the composer opened.
        finish();
    }

    /**
     * Reads the name, sort key and number of each phone row, ordered by the sort key so that rows
     * with the same letter sit together; token 0 and the null cookie are not read in
     * onQueryComplete.
     */
    private void asyncQueryContact() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String sortOrder = ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
        mReadCtxInfo.startQuery(0, null, uri, projection, null, null, sortOrder);
    }

    /**
     * AsyncQueryHandler runs the query off the main thread and delivers onQueryComplete to the
     * thread that created the handler, here the UI thread from initView, so views can be touched
     * there.
     */
    public class ReadContactInfo extends AsyncQueryHandler {

        public ReadContactInfo(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            mQueryResult = new ArrayList<JiContactData>();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    JiContactData contactInfo = new JiContactData();
                    String name = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactInfo.setName(name);
                    contactInfo.setNumber(number);
                    String firstLetter = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                    // Only the first character of the sort key becomes the row's section letter.
                    String firstLetterUpperCase = getSortKey(firstLetter);
                    contactInfo.setSortLetters(firstLetterUpperCase);
                    mQueryResult.add(contactInfo);
                }
                // The adapter is set only when at least one row was read; otherwise the list stays
                // empty.
                if (mQueryResult != null && mQueryResult.size() > 0) {
                    mContactAdapter = new JiContactAdapter(mContext, mQueryResult);
                    mContactList.setAdapter(mContactAdapter);
                }
            } else {
                // A null or empty cursor leads here: a dialog that cannot be cancelled, whose two
                // buttons both finish the activity.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.dialog2, null, false);
                builder.setView(view);
                builder.setCancelable(false);
                TextView title = (TextView) view.findViewById(R.id.dialog_title_tv);
                title.setText(R.string.msg_invite_tip_dialog_title);

                TextView desc = (TextView) view.findViewById(R.id.dialog_desc_tv);
                desc.setText(R.string.msg_invite_tip_dialog_desc);

                ImageView close = (ImageView) view.findViewById(R.id.dialog_close_iv);
                Button ok = (Button) view.findViewById(R.id.dialog_positive_btn);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.cancel();
                            finish();
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });

                dialog = builder.create();
                dialog.show();

            }

            // The cursor is closed in both branches, after all reads from it are done.
            if (cursor != null)
                cursor.close();
        }

        /**
         * 取排序键的首字母
         *
         * @param str 排序键
         * @return 大写的首字母，不是字母时返回 "#"
         */
        private String getSortKey(String str) {
            // "zhang" gives "Z" and "7abc" gives "#"; null or empty keys also give "#".
            String sortKeyString = "#";
            if (!TextUtils.isEmpty(str)) {
                sortKeyString = str.substring(0, 1).toUpperCase();
                if (sortKeyString.matches("[A-Z]")) {
                    return sortKeyString;
                }
            }
            return "#";
        }
    }
}
