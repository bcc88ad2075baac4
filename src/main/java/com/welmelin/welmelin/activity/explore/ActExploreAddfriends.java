/*
 * Reads the phone's contacts, uploads their names, numbers and sort letters to the server, and
 * shows the returned list with a sticky section header and an A–Z index bar. onCreate builds the
 * adapter over resultContacts, then getParamsWrapper either reads the contacts straight away or
 * asks for READ_CONTACTS. postContacts then sends whatever getParams has gathered into the joined
 * m* strings. Once the permission is granted, either in onRequestPermissionsResult or after
 * returning from the app settings screen, the contacts are read and posted again. onSuccessReply
 * copies the reply into resultContacts and only then attaches the list's scroll listener and the
 * index bar's touch listener.
 */
package com.welmelin.welmelin.activity.explore;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.GetConcernedOrInvitation;
import com.welmelin.welmelin.model.GetConcernedOrInvitationList;

import java.util.ArrayList;

public class ActExploreAddfriends extends ActBase {
    private LinearLayout titleLayout;
    private RelativeLayout sectionToastLayout;
    private TextView title, sectionToastText;
    private Button alphabetButton;
    private ListView contactsListView;
    private ImageView ibtnBack;
    /**
     * Built once in onCreate over resultContacts, so the list is refreshed by changing that list
     * in place and notifying the adapter.
     */
    private AddfriendsAdapter adapter;

    // 联系人列表
    private ArrayList<GetConcernedOrInvitation> allContacts = new ArrayList<GetConcernedOrInvitation>();
    // 查询结果联系人列表
    private ArrayList<GetConcernedOrInvitation> resultContacts = new ArrayList<GetConcernedOrInvitation>();

    private static final int NET_GETCONCERNEDORINVITATION = 2;

    /**
     * Section letters in index order: position 0 is '#' and 1 to 26 are A to Z. Both the sticky
     * header and the index bar turn a section number into a letter with charAt on this string, so
     * section numbers must stay within 0..26.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    // 上一次第一个可见元素，如果change了说明翻屏了
    private int lastFirstVisibleItem = -1;

    Context mContext = null;
    /**
     * Parallel lists with one entry per contact row read. getParams joins them into the
     * comma-separated mNumber, mName and mSort strings that postContacts sends.
     */
    private ArrayList<String> mContactsNumber = new ArrayList<String>();
    private String mNumber = "";
    private ArrayList<String> mContactsName = new ArrayList<String>();
    private String mName = "";
    private ArrayList<String> mContactsSort = new ArrayList<String>();
    private String mSort = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_expolore_addfriends);
        IFsetShowWaitingDialog(true);
        adapter = new AddfriendsAdapter(this,
                R.layout.item_explore_addfriends, resultContacts, alphabet);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        sectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
        title = (TextView) findViewById(R.id.tv_mtitle);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(this.getResources().getString(
                R.string.find_friends_title));
        ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActExploreAddfriends.this.finish();
            }
        });
        sectionToastText = (TextView) findViewById(R.id.section_toast_text);
        alphabetButton = (Button) findViewById(R.id.alphabetButton);
        contactsListView = (ListView) findViewById(R.id.lv_contacts);

        // Column order matters: getParams reads the name at index 0 and the number at index 2. The
        // sort index 1 picks the sort_key column, which also orders the query.
        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                "sort_key",
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        getParamsWrapper(projection, 1);
        postContacts();
    }

    private void postContacts() {
        // All three strings are built in the same contact order, so the nth entries of strname,
        // strphone and strfirst describe the same contact.
        RequestParams params_net = new RequestParams();
        params_net.put("strname", mName);
        params_net.put("strphone", mNumber);
        params_net.put("strfirst", mSort);
        params_net.put("type", "1");
        // The request carries whatever getParams has filled in so far (nothing before the
        // permission is granted).
        IFPostNetworkData(ConstantUrl.MY_GETCONCERNEDORINVITATION,
                            params_net, GetConcernedOrInvitationList.class,
                            NET_GETCONCERNEDORINVITATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ibtnBack.setOnClickListener(null);
        ibtnBack = null;
        adapter = null;
        contactsListView = null;
    }


        /**
         * Both request codes are 0, but they arrive through different callbacks
         * (onRequestPermissionsResult and onActivityResult), so they don't clash.
         */
        final int REQUEST_CODE_ASK_CONTACTS_PERMISSION = 0;
        final int OPEN_APPLICATION_SETTINGS = 0;

        /**
         * Reads the contacts at once only when the permission is held or the system is older than
         * API 23, where runtime permissions don't apply. Otherwise it either explains the need and
         * offers the app settings screen, when the system says a rationale should be shown, or
         * asks for the permission directly. In both cases the contacts are read later, in
         * onActivityResult or onRequestPermissionsResult.
         */
        private void getParamsWrapper(String[] projection, int sortColumnIndex) {
                if (Build.VERSION.SDK_INT >= 23 &&
                        checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                new AlertDialog.Builder(this).setMessage(getString(R.string.get_contacts_permission_to_find_friends))
                            .setPositiveButton(getString(R.string.grant_button_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS ,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, OPEN_APPLICATION_SETTINGS);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.cancel_button_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining in the dialog closes the whole screen rather than
                                    // leaving it without contacts.
                                    ActExploreAddfriends.this.finish();
                                }
                            }).create().show();
                        } else {
                                requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACTS_PERMISSION);
                        }
                } else {
                        getParams(projection, sortColumnIndex);
                }
        }

        private void getParams(String[] projection, int sortColumnIndex) {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Rows come back ordered by the column at sortColumnIndex, which is sort_key for every
            // caller here.
            Cursor cursor = getContentResolver().query(uri, projection , null, null, projection[sortColumnIndex]);
            // With no cursor or no rows, nothing is collected and the m* strings keep their
            // previous values.
            if(cursor != null && cursor.moveToFirst()){
                do {
                    String name = cursor.getString(0);
                    String num = cursor.getString(2);
                    String sort;
                    // An empty sort key falls back to '#', the first section in alphabet.
                    if(cursor.getString(sortColumnIndex).equals("")){
                        sort = "#";
                    }else{
                        sort = cursor.getString(sortColumnIndex);
                    }
                    // Commas are stripped from names because the list is sent as one comma-joined
                    // string, so "Lee, Ann" becomes "Lee Ann" and can't split into two entries.
                    // Spaces in numbers go too: "138 0000 1111" becomes "13800001111".
                    name = name.replaceAll(",", "");
                    num = num.replaceAll(" ", "");
                    // Only the first character of the sort key is kept, as the contact's section
                    // letter.
                    sort = sort.substring(0,1);

                    // Empty values become a single space so each contact still fills one slot, and
                    // the three joined strings keep the same number of fields.
                    if (TextUtils.isEmpty(num)) {
                        mContactsNumber.add(" ");
                    } else {
                        mContactsNumber.add(num);
                    }
                    if (TextUtils.isEmpty(name)) {
                        mContactsName.add(" ");
                    } else {
                        mContactsName.add(name);
                    }
                    if(TextUtils.isEmpty(sort)){
                        mContactsSort.add(" ");
                    }else{
                        mContactsSort.add(sort);
                    }
                } while (cursor.moveToNext());
                cursor.close();
                mNumber = "";
                mName = "";
                mSort = "";
                if(mContactsNumber.size() == 0 || mContactsName.size() == 0){
                    return;
                }
                // Worked example: numbers ["111","222"] give "111,222,", and the substring below
                // trims the trailing comma to "111,222". Names and sort letters are joined the
                // same way, in the same order.
                for (int i = 0; i < mContactsNumber.size(); i++) {
                    mNumber += mContactsNumber.get(i) + ",";
                    mName += mContactsName.get(i) + ",";
                    mSort += mContactsSort.get(i) + ",";
                }
                mNumber = mNumber.substring(0, mNumber.length() - 1);
                mName = mName.substring(0, mName.length() - 1);
                mSort = mSort.substring(0, mSort.length() - 1);
            }
        }



    @Override
    public void onSuccessReply(Object object, int queryCode) {
        super.onSuccessReply(object, queryCode);
        switch (queryCode) {
        case NET_GETCONCERNEDORINVITATION:
            GetConcernedOrInvitationList data = (GetConcernedOrInvitationList) object;
            allContacts = data.getListItem();
            // Any non-empty reply replaces what is shown; an empty one leaves the previous list
            // and listeners as they are.
            if (allContacts.size() > 0) {
                resultContacts.clear();//防止在搜索的时候这里再次调用加倍
                // resultContacts is filled in place rather than replaced because the adapter holds
                // this same list.
                for (GetConcernedOrInvitation contact : allContacts) {
                        resultContacts.add(contact);
                    }
                // Listeners are attached only after a non-empty reply, so the index bar does
                // nothing before data arrives.
                setupContactsListView();
                setAlpabetListener();
            }
            break;

        default:
            break;
        }
    }

    private void setupContactsListView() {
        contactsListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Guards the adapter lookups and the charAt call while the list is empty.
                if (resultContacts.size() > 0) {
                    int section = adapter.getSectionForPosition(firstVisibleItem);
                    int nextSecPosition = adapter
                            .getPositionForSection(section + 1);
                    // Each time the first visible row changes, the header is reset to its resting
                    // place and relabelled with that row's section letter. Within the same row,
                    // only the push-up below can move it.
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        title.setText(String.valueOf(alphabet.charAt(section)));
                    }
                    // When the row right after the first visible one starts the next section, the
                    // header is pushed up as the first row scrolls away. Example: a header height
                    // of 60 and a first-row bottom of 40 give topMargin -20. Once that bottom is
                    // back at 60 or more, the margin returns to 0.
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                    .getLayoutParams();
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                titleLayout.setLayoutParams(params);
                            } else {
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                     // Remembered so the header is relabelled only when the first visible row
                     // changes, not on every scroll callback.
                     lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });
    }

    private void setAlpabetListener() {
        alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float alphabetHeight = alphabetButton.getHeight();
                float y = event.getY();
                // 字母条分为 27 个分区，每个分区占高度的 1/27
                int sectionPosition = (int) (y / alphabetHeight / 0.037037037f);
                // A finger dragged above or below the bar gives a value outside 0..26, which is
                // clamped to '#' or 'Z'. Example: a bar height of 540 and y of 100 give
                // 100/540/0.037 ≈ 5, which is the letter E.
                if (sectionPosition < 0) {
                    sectionPosition = 0;
                } else if (sectionPosition > 26) {
                    sectionPosition = 26;
                }

                String sectionLetter = String.valueOf(alphabet
                        .charAt(sectionPosition));
                // The position is looked up on every event, but only down and move events jump the
                // list to it.
                int position = adapter.getPositionForSection(sectionPosition);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    alphabetButton
                            .setBackgroundResource(R.drawable.a_z_click);
                    sectionToastLayout.setVisibility(View.VISIBLE);
                    sectionToastText.setText(sectionLetter);
                    contactsListView.setSelection(position);
                    break;
                case MotionEvent.ACTION_MOVE:
                    sectionToastText.setText(sectionLetter);
                    contactsListView.setSelection(position);
                    break;
                // Any other action, such as up or cancel, restores the bar's normal background and
                // hides the letter popup.
                default:
                    alphabetButton.setBackgroundResource(R.drawable.a_z);
                    sectionToastLayout.setVisibility(View.GONE);
                    break;
                }
                // Returning true consumes the gesture, so move and up events keep arriving at this
                // listener.
                return true;
            }
        });
    }

    public void searchResult(boolean isAll) {

    }

        @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_ASK_CONTACTS_PERMISSION: {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                                                "sort_key",
                                                                ContactsContract.CommonDataKinds.Phone.NUMBER};
                // Calls getParams directly since the permission is now held, then posts again with
                // the collected contacts.
                getParams(projection, 1);
                postContacts();
            } else {
                finish();
            }
            return;
        }

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

        @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == OPEN_APPLICATION_SETTINGS) {
            // The settings screen returns no result of its own, so the permission tells whether
            // the user granted it there.
            if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                       "sort_key",
                                       ContactsContract.CommonDataKinds.Phone.NUMBER
                                        };
                // Goes through getParamsWrapper, which now finds the permission granted and reads
                // the contacts before the post below.
                getParamsWrapper(projection, 1);
                postContacts();
            } else {
                finish();
            }
        }
    }

}
