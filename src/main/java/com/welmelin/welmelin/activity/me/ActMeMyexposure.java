/*
 * Lists the exposure posts for one id passed in the intent, using the SDK's list action to load
 * records from a location-based exposure endpoint into an adapter-backed list view. onCreate binds
 * the views, reads the id, sets up item clicks and then calls getnewest. getnewest builds the
 * adapter and the list configuration and starts the list action. Tapping an item opens the detail
 * screen with every loaded id, so the user can page through them from the tapped one. onDestroy
 * drops the list objects.
 */
package com.welmelin.welmelin.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_Toast;
import com.tortemex.sdk.widget.MU_XListView;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Mypost;
import com.welmelin.welmelin.model.MypostList;
import com.welmelin.welmelin.util.DateFormat;

import java.util.ArrayList;

/**
 * 曝光记录
 */
public class ActMeMyexposure extends ActBase {

    /**
     * Backing list shared by the adapter and the list configuration; the item click handler also
     * walks it to build the id list for the detail screen.
     */
    private ArrayList<MypostList> dataExposure;
    private IFListAdapter<MypostList> adapterExposure;
    private com.tortemex.sdk.action.list.ListAction<MypostList> actionExposure;
    private com.tortemex.sdk.action.list.ListConfiguration<MypostList> configurationExposure;

    private String id;
    private ImageButton ibtnBack;
    private MU_XListView lvHit;
    private MU_TipView tipHit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_myexposure);

        ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        lvHit = (MU_XListView) findViewById(R.id.lv_hit);
        tipHit = (MU_TipView) findViewById(R.id.tip_hit);

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read once here and used later by getnewest for both the refresh and load-more
        // parameters, so it has to be set before getnewest runs.
        this.id = getIntent().getStringExtra("id");


        lvHit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Passes type 999, every loaded id in list order and the tapped index. The index
                // is position minus one, so list position 1 maps to ids[0], and the ids match the
                // rows only while dataExposure still holds what the adapter shows.
                Intent i = new Intent(ActMeMyexposure.this,
                        ActDetailWithFragment.class);
                ArrayList<String> ids = new ArrayList<String>();
                for (MypostList n : dataExposure)
                    ids.add(n.id);
                i.putExtra("type", 999);
                i.putExtra("ids", ids);
                i.putExtra("curIndex", position - 1);
                startActivity(i);
            }
        });

        getnewest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapterExposure = null;
        actionExposure = null;
        dataExposure = null;
        configurationExposure = null;
    }

    /**
     * 获取图片
     */
    public void getnewest() {
        // Each call creates a fresh list, adapter and configuration. Anything kept from an earlier
        // call no longer shares data with the list view.
        dataExposure = new ArrayList<MypostList>();
        adapterExposure = new IFListAdapter<MypostList>(dataExposure, this) {

            @Override
            public View getView(int position, View convertView, ViewGroup viewgroup) {
                ViewHolder holder = null;
                // The ViewHolder is stored in the row's tag, so findViewById runs only when a row
                // is inflated, and recycled rows reuse the cached views.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_myexposure, null);

                    holder.ivPicture = (SimpleDraweeView) convertView.findViewById(R.id.iv_picture);
                    holder.ivHeader = (SimpleDraweeView) convertView.findViewById(R.id.iv_header);
                    holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (dataExposure.size() == 0) {
                    MU_Toast.showDefaultToast(getApplicationContext(), "没有图片");
                } else {
                    // Each row shows the first entry of pic_list, so every item needs at least one
                    // picture; the time is formatted by DateFormat using the adapter's context.
                    holder.tvDay.setText(DateFormat.DateFormatByLong(getItem(position).time, c.get()));
                    holder.tvName.setText(getItem(position).user_name);
                    holder.ivPicture.setImageURI(Uri.parse(getItem(position).pic_list.get(0).pic_url));
                    holder.ivHeader.setImageURI(Uri.parse(getItem(position).user_logo));

                }
                return convertView;
            }

            class ViewHolder {
                public SimpleDraweeView ivHeader;
                public SimpleDraweeView ivPicture;
                public TextView tvName;
                public TextView tvDay;
            }
        };
        ListConfBuilder<MypostList> builder = new ListConfBuilder<MypostList>();
        // Builds the configuration with the adapter and its list, the list and tip views, the
        // exposure URL, HTTP type 1, and the Mypost and MypostList model classes for the response.
        configurationExposure = builder.setAdapter(adapterExposure, dataExposure)
                .setView(lvHit, tipHit).setURL(ConstantUrl.POST_GETEXPOSUREBYLOC)
                .setClass(Mypost.class, MypostList.class).setTypeHTTP(1).build();
        // These flags are set after build(), so they override what the builder produced for them.
        configurationExposure.typeAutoRefresh = true;
        configurationExposure.typePage = false;
        configurationExposure.typeGetAll = true;
        configurationExposure.typeShowNoDataToast = false;
        // The same id goes into both parameter maps, so a refresh and a load-more query the same
        // record.
        configurationExposure.loadMoreParams.put("id", id);
        configurationExposure.refreshParams.put("id", id);
        // initList receives the finished configuration, so every flag and parameter has to be in
        // place before this call.
        actionExposure = new ListAction<MypostList>(this);
        actionExposure.initList(configurationExposure);
    }
}
