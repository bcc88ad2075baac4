/*
 * Shows a detail screen that hosts one of two fragments in its container, chosen by the intent's
 * viewType: a FragmentDetailList built from intent extras, or a FragmentGrid given a url. Ids come
 * from the intent's data string when there is one, and otherwise from an "ids" list extra;
 * curIndex picks which id goes to the list fragment. Fragments are added only on a fresh start and
 * carry tags, so the top bar's click handler can look them up by tag to scroll back to the first
 * item.
 */
package com.welmelin.welmelin.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.all.FragmentGrid;

import java.util.ArrayList;

public class ActDetailWithFragment extends ActBase {

    /**
     * Index into idsList of the item to open first; it defaults to 0 when the extra is missing.
     */
    protected int curIndex = 0;
    protected ArrayList<String> idsList;
    private ImageView mBackBtn;
    private RelativeLayout mTopView;
    private int type;
    private String share_data;
    private TextView title;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private String stringTitle = "";
    private int viewType = 0; //0为listvew， 1为gridview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detaillist);
        curIndex = getIntent().getIntExtra("curIndex", 0);
        // A non-blank data string takes priority over the "ids" extra, so the list holds exactly
        // one id in that case.
        share_data = getIntent().getDataString();
        if (share_data == null || share_data.trim().equals("")) {
            idsList = getIntent().getStringArrayListExtra("ids");
        }else{
        	ArrayList<String> ids=new ArrayList<String>();
        	// Everything after the first 13 characters becomes the id; substring throws if the
        	// string is shorter than 13 characters.
        	ids.add(share_data.substring(13));
        	idsList=ids;
        }
        title = (TextView) findViewById(R.id.tv_title);
        // A missing "title" extra falls back to the photo_detail string resource.
        stringTitle = getIntent().getStringExtra("title");
        if (stringTitle != null) {
            title.setText(stringTitle);
        } else {
            title.setText(R.string.photo_detail);
        }
        mBackBtn = (ImageView) findViewById(R.id.ibtn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopView = (RelativeLayout) findViewById(R.id.top);
        // A tap on the top bar scrolls whichever fragment is showing back to its first row, found
        // by the tag it was added under.
        mTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewType is read at click time, so this uses the value assigned further down in
                // onCreate.
                if(viewType == 0){
                    FragmentDetailList fragmentList = (FragmentDetailList) getSupportFragmentManager().findFragmentByTag("fragmentDetailList");
                    fragmentList.setSelection(0);
                }else{
                    FragmentGrid fragmentGrid = (FragmentGrid) getSupportFragmentManager().findFragmentByTag("fragmentGrid");
                    fragmentGrid.setSelection(0);
                }
            }
        });
        viewType = getIntent().getIntExtra("viewType", 0);
        // After recreation the FragmentManager restores the tagged fragment itself, so adding it
        // again here would put a second copy in the container.
        if (savedInstanceState == null) {
            if (viewType == 0) {
                type = getIntent().getIntExtra("type", 0);
                FragmentDetailList fragment = new FragmentDetailList();
                Bundle args = new Bundle();
                args.putInt("type", type);
                args.putInt("sec", getIntent().getIntExtra("sec", 0));
                args.putInt("inc", getIntent().getIntExtra("inc", 0));
                // The id is passed only when curIndex falls inside the list, so a null or short
                // list leaves "id" unset instead of throwing.
                if (idsList != null && idsList.size() > curIndex) {
                    args.putString("id", idsList.get(curIndex));
                }
                // Type 999 also gets the whole id list and the start position; type 8 gets "lat"
                // and "lng" instead.
                if (type == 999 && idsList != null) {
                    args.putStringArrayList("ids", idsList);
                    args.putInt("pos", curIndex);
                } else if (type == 8) {
                    args.putString("lat", getIntent().getStringExtra("lat"));
                    args.putString("lng", getIntent().getStringExtra("lng"));
                }
                String userId = getIntent().getStringExtra("userid");
                if (userId != null) {
                  	args.putString("userid",userId);
                }
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "fragmentDetailList").commit();
            } else if (viewType == 1) {
                FragmentGrid fragmentGrid = new FragmentGrid();
                Bundle args = new Bundle();
                String url = getIntent().getStringExtra("url");
                // A missing url is passed on as an empty string, so the grid fragment always finds
                // a non-null value.
                if (url == null) {
                    url = "";
                }
                args.putString("url", url);
                fragmentGrid.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentGrid, "fragmentGrid").commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners and view references are dropped when the activity is destroyed.
        mBackBtn.setOnClickListener(null);
        mBackBtn = null;
        mTopView.setOnClickListener(null);
        mTopView = null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The result is forwarded only when the UMeng share controller has an SSO handler for this
        // request code; otherwise it is ignored.
        final UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Replaces the title that onCreate set, either with plain text or with a string resource id.
     */
    public void setDetailTitle(String t) {
        title.setText(t);
    }

    public void setDetailTitle(int resId) {
        title.setText(resId);
    }
}
