/*
 * Shows one game's page as a single pull-to-refresh list whose first row, drawn by each adapter,
 * holds the tab buttons and a header image. The New, Hot, Rank and (when gameId is not 1) Mine
 * tabs each get their own data list, adapter, ListConfiguration and ListAction. Each set is built
 * on the first tap and reused afterwards, and all of them are bound to the same lv and tip views,
 * so switching tabs rebinds that shared list. onCreateView starts two requests, for the game info
 * and the invitation text; both come back through onSuccessReply and are pushed into any adapters
 * already built. A camera button checks GPS before jumping to the publish screen.
 */
package com.welmelin.welmelin.activity.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.activity.IFNetworkFragment;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.me.ActMeMybomb;
import com.welmelin.welmelin.activity.publish.ActPublishNew;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.GameInfo;
import com.welmelin.welmelin.model.GameRank;
import com.welmelin.welmelin.model.GameRankList;
import com.welmelin.welmelin.model.InvitationMessage;
import com.welmelin.welmelin.model.News;
import com.welmelin.welmelin.model.NewsList;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;
import com.welmelin.welmelin.widget.ActionSheet;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GameDetailListView extends IFNetworkFragment implements ActionSheet.ActionSheetListener, MU_XListView.OnXScrollListener {

    /**
     * Hashtag handed to the publish screen; it becomes empty when the arguments lack GameName.
     */
    private String gameName = "";
    private int gameId;

    /**
     * Latest invitation text, empty until the GET_INVITATION_MESSAGE reply arrives; it is copied
     * into the rank adapter when that adapter is built.
     */
    private String invitationMessage = "";

    /**
     * Header image address used by every adapter. It starts from the GameHomeImageURL argument and
     * is replaced by the game-info reply.
     */
    private String homeImageURL;

    /**
     * Request ids for the network calls, matched in onSuccessReply.
     */
    final int GET_GAME_INFO = 0;
    final int GET_INVITATION_MESSAGE = 1;

    private SimpleDraweeView cameraButton;

    /**
     * Shared by every adapter's header row, so a tap on a tab button in any list reaches this one
     * handler.
     */
    private View.OnClickListener onClickListener;

    /**
     * The one list view all tabs draw into; every configuration and the rule adapter are bound to
     * it.
     */
    private MU_XListView lv;
    private MU_TipView tip;

    /**
     * The same list reference is handed to both the New adapter and its builder, so they work on
     * one instance.
     */
    private ArrayList<News> newData;
    private String newURL;
    private GameDetailNewsAdapter newAdapter;
    private ListConfiguration<News> newConfiguration;
    private ListAction<News> newAction;

    private ArrayList<News> hotData;
    private String hotURL;
    private GameDetailNewsAdapter hotAdapter;
    private ListConfiguration<News> hotConfiguration;
    private ListAction<News> hotAction;

    private ArrayList<News> mineData;
    private String mineURL;
    private GameDetailNewsAdapter mineAdapter;
    private ListConfiguration<News> mineConfiguration;
    private ListAction<News> mineAction;

    /**
     * Rank rows are GameRank and use their own adapter type, which is never registered with
     * EventBus.
     */
    private ArrayList<GameRank> rankData;
    private String rankURL;
    private GameRankListAdapter rankAdapter;
    private ListConfiguration<GameRank> rankConfiguration;
    private ListAction<GameRank> rankAction;

    /**
     * The Rule tab has no ListAction; its one-row list is set on lv directly.
     */
    private GameDetailRuleAdapter ruleAdapter;
    private ArrayList<String> ruleData;

    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_home_list, container, false);

        // The arguments bundle must be set, because getArguments() is dereferenced directly.
        // Missing string keys become empty, and a missing GameId becomes 1, which turns the Mine
        // tab into an action sheet.
        homeImageURL = getArguments().getString("GameHomeImageURL");
        if(homeImageURL == null) {
            homeImageURL = "";
        }

        gameId = getArguments().getInt("GameId",1);

        gameName = getArguments().getString("GameName");
        if(gameName == null) {
            gameName = "";
        }

        cameraButton = (SimpleDraweeView) mainView.findViewById(R.id.btn_photo);
        // Starts visible; onXScrolling later hides or shows it.
        cameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraButtonClick();
            }
        });

        // Order matters. initClickListener must run before initListView because the New adapter
        // captures onClickListener when it is constructed, and initUI must run before it because
        // the configuration binds lv and tip. The two requests are only started here, and their
        // replies may arrive after the list is built, which is why onSuccessReply patches adapters
        // in place.
        getHomeImageURL();
        initClickListener();
        initUI();
        initListView();
        getInvitationMessage();
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests issued for this activity are cancelled before the adapters are dropped. The
        // three news adapters were registered with EventBus when built and must be unregistered,
        // or the bus keeps them subscribed. Hot and Mine are null if their tabs were never opened.
        IFNetworkManager.client.cancelRequests(getActivity(), true);
        if(newAdapter != null) {
            EventBus.getDefault().unregister(newAdapter);
            newAdapter = null;
        }
        if(hotAdapter != null) {
            EventBus.getDefault().unregister(hotAdapter);
            hotAdapter = null;
        }
        if(mineAdapter != null) {
            EventBus.getDefault().unregister(mineAdapter);
            mineAdapter = null;
        }
        // Rank and rule adapters were never registered, so they are only dropped.
        rankAdapter = null;
        ruleAdapter = null;
    }

    /**
     * Asks for the invitation text of type 1 for this game; the reply is matched by
     * GET_INVITATION_MESSAGE in onSuccessReply.
     */
    private void getInvitationMessage() {
        RequestParams params = new RequestParams();

        params.put("type", 1);
        params.put("hashtag", gameId);

        IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.GET_INVITATION_MESSAGE, params, InvitationMessage.class, GET_INVITATION_MESSAGE);
    }

    private void onCameraButtonClick() {
        // Without GPS the user is offered the location settings. Cancelling still goes on to the
        // publish screen.
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if(!gpsEnabled) {
            showGpsSettingDialog();
        } else {
            showPicDialog();
        }
    }

    private void showGpsSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null)
                .setMessage(R.string.gps_setting_message)
                .setPositiveButton(R.string.enable_gps_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen; the publish screen is not
                        // opened on this path.
                        Intent viewIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS,null);
                        startActivity(viewIntent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showPicDialog();
                    }
                }).show();
    }

    private void showPicDialog() {
        // Opens the publish screen with the game name as its Hashtag extra.
        UtilJump.jump2Act(getActivity(), ActPublishNew.class,"Hashtag",gameName);
    }

    private void initClickListener() {
        onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the header Buttons receive this listener, so the cast holds.
                Button button = (Button)v;
                int tappedButtonId = button.getId();

                // Tapping the tab that is already selected does nothing.
                if(tappedButtonId == selectedButtonId) {
                    return;
                }

                // For gameId 1 the Mine button opens an action sheet instead of switching lists,
                // so the selection is left unchanged. For example, with New selected, tapping Mine
                // shows the sheet and New stays selected. A second Mine tap shows the sheet again,
                // because Mine still differs from selectedButtonId.
                if(tappedButtonId != R.id.gameMineButton || gameId != 1) {
                    selectedButtonId = tappedButtonId;
                }

                // An in-flight refresh or load-more on the shared list is stopped before another
                // tab takes it over.
                if(lv.isRefreshing()) {
                    lv.stopLoadMore();
                    lv.stopRefresh();
                }

                if(tappedButtonId == R.id.gameNewButton) {
                    newButtonClicked();
                } else if(tappedButtonId == R.id.gameHotButton) {
                    hotButtonClicked();
                } else if(tappedButtonId == R.id.gameRankButton) {
                    rankButtonClicked();
                } else if(tappedButtonId == R.id.gameRuleButton) {
                    ruleButtonClicked();
                } else if (tappedButtonId == R.id.gameMineButton) {
                    mineButtonClicked();
                }
            }
        };
    }

    private void initUI() {
        lv = (MU_XListView) mainView.findViewById(R.id.f_lv_home);
        lv.setHeaderDividersEnabled(false);
        tip = (MU_TipView) mainView.findViewById(R.id.f_tip_home);
        // Text the tip view shows when a list has no rows.
        tip.setTipText("暂无内容,或者您查看的帖子已被删除");
    }

    //初始化listview，默认设置为新鲜
    public void initListView() {
        // Marks New as selected, so taps on New are ignored until another tab is chosen.
        selectedButtonId = R.id.gameNewButton;

        newData = new ArrayList<>();
        newAdapter = new GameDetailNewsAdapter(newData, getActivity(), homeImageURL, onClickListener);
        // Registered so post deletions and profile updates reach this adapter; it is unregistered
        // in onDestroyView.
        EventBus.getDefault().register(newAdapter);
        // Index 0 highlights the New button in the header row.
        newAdapter.setSelectedButtonIndex(0);
        newURL = ConstantUrl.WelmelinGetLatestForListView;

        ListConfBuilder<News> builder = new ListConfBuilder<>();
        newConfiguration = builder.setAdapter(newAdapter, newData)
                                    .setView(lv, tip)
                                    .setURL(newURL)
                                    .setClass(NewsList.class, News.class)
                                    .setTypeHTTP(1)
                                    .setOnListNetworkListener(new IFOnListNetworkListener() {
                                        @Override
                                        public void onDataLoadSuccess() {
                                        }

                                        @Override
                                        public void onDataLoadFailure() {
                                        }
                                    }).build();
        // Only the first bind auto-refreshes; newButtonClicked clears this flag before rebinding.
        newConfiguration.typeAutoRefresh = true;
        newConfiguration.typePage = false;
        newConfiguration.typeGetAll = false;//获取服务器数据是否从0开始
        newConfiguration.typeShowNoDataToast = false;
        newConfiguration.typeShowSuccessToast = false;
        newConfiguration.updatedTimeKey = "gameNewListUpdatedTime";
        // Both refresh and load-more requests carry the game id and the screen width in pixels.
        newConfiguration.refreshParams.put("hashTagID", gameId);
        newConfiguration.loadMoreParams.put("hashTagID", gameId);
        int screenWidth = GetFocus4Edit.getScreenWidth(getActivity());
        newConfiguration.refreshParams.add("screenWidth", screenWidth + "");
        newConfiguration.loadMoreParams.add("screenWidth",screenWidth + "");

        // Only the New configuration sets this fragment as its scroll listener; the Hot, Rank and
        // Mine configurations do not.
        newConfiguration.onScrollListener = this;
        newAction = new ListAction<>(getActivity());
        newAction.initList(newConfiguration);
    }

    /**
     * Id of the header button whose tab is showing; onClickListener compares each tap against it.
     */
    int selectedButtonId;

    private void newButtonClicked() {
        // The New tab always exists after initListView, so a revisit rebinds its saved
        // configuration with auto refresh switched off.
        newConfiguration.typeAutoRefresh = false;
        newAction.initList(newConfiguration);
    }

    private void hotButtonClicked() {
        // Built on the first visit only; later visits reuse the same data, adapter and action and
        // rebind with auto refresh off. A null adapter, as left by onDestroyView, also causes a
        // rebuild.
        if (hotData == null || hotAdapter == null) {
            hotData = new ArrayList<>();
            hotAdapter = new GameDetailNewsAdapter(hotData, getActivity(), homeImageURL, onClickListener);
            EventBus.getDefault().register(hotAdapter);
            // Index 1 highlights Hot in this adapter's header row.
            hotAdapter.setSelectedButtonIndex(1);
            hotURL = ConstantUrl.WelmelinGetHottestForListView;

            ListConfBuilder<News> builder = new ListConfBuilder<>();
            hotConfiguration = builder.setAdapter(hotAdapter, hotData)
                                        .setView(lv, tip)
                                        .setURL(hotURL)
                                        .setClass(NewsList.class, News.class)
                                        .setTypeHTTP(1)
                                        .setOnListNetworkListener(new IFOnListNetworkListener() {
                                            @Override
                                            public void onDataLoadSuccess() {
                                            }
                                            @Override
                                            public void onDataLoadFailure() {
                                            }
                                        }).build();
            hotConfiguration.typeAutoRefresh = true;
            hotConfiguration.typePage = false;
            hotConfiguration.typeGetAll = false;//获取服务器数据是否从0开始
            hotConfiguration.typeShowNoDataToast = false;
            hotConfiguration.typeShowSuccessToast = false;
            hotConfiguration.refreshParams.put("hashTagID", gameId);
            hotConfiguration.loadMoreParams.put("hashTagID", gameId);
            hotConfiguration.updatedTimeKey = "gameHotListUpdatedTime";
            int screenWidth = GetFocus4Edit.getScreenWidth(getActivity());
            hotConfiguration.refreshParams.add("screenWidth", screenWidth + "");
            hotConfiguration.loadMoreParams.add("screenWidth",screenWidth + "");
            hotAction = new ListAction<>(getActivity());
            hotAction.initList(hotConfiguration);
        } else {
            hotConfiguration.typeAutoRefresh = false;
            hotAction.initList(hotConfiguration);
        }
    }

    private void ruleButtonClicked() {
        // The rule list holds a single entry, a page address built from gameId.
        if(ruleData == null) {
            ruleData = new ArrayList<>();
            ruleData.add("http://www.gamerules.example/gamerule/game_" + gameId + "_cn.html");
        }

        if(ruleAdapter == null) {
            ruleAdapter = new GameDetailRuleAdapter(ruleData, getActivity(), homeImageURL, onClickListener);
            // Index 3 highlights Rule in the header this adapter draws.
            ruleAdapter.setSelectedButtonIndex(3);
        }

        //锁住listview不能刷新加载更多
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);

        // The adapter is set directly, without a ListAction, so no list request is made for this
        // tab.
        lv.setAdapter(ruleAdapter);
    }

    private void mineButtonClicked() {
        // Game 1 shows a four-item action sheet whose choices go to onOtherButtonClick; other
        // games get a list tab built like Hot.
        if(gameId == 1) {
            ActionSheet.createBuilder(getActivity(), getFragmentManager())
                    .setCancelableOnTouchOutside(true).setCancelButtonTitle(R.string.cancel_button_title)
                    .setOtherButtonTitles(getString(R.string.my_treasure_title), getString(R.string.my_bombs_title), getString(R.string.friends_treasure_title), getString(R.string.history_won_photos_title))
                    .setListener(this).show();
        }
        else {
            if (mineData == null || mineAdapter == null) {
                mineData = new ArrayList<>();
                mineAdapter = new GameDetailNewsAdapter(mineData, getActivity(), homeImageURL, onClickListener);
                EventBus.getDefault().register(mineAdapter);
                // Index 4 highlights Mine in the header row.
                mineAdapter.setSelectedButtonIndex(4);
                mineURL = ConstantUrl.WelmelinGetMyGalleryForListView;

                ListConfBuilder<News> builder = new ListConfBuilder<>();
                mineConfiguration = builder.setAdapter(mineAdapter, mineData)
                        .setView(lv, tip)
                        .setURL(mineURL)
                        .setClass(NewsList.class, News.class)
                        .setTypeHTTP(1)
                        .setOnListNetworkListener(new IFOnListNetworkListener() {
                            @Override
                            public void onDataLoadSuccess() {
                            }

                            @Override
                            public void onDataLoadFailure() {
                            }
                        }).build();
                mineConfiguration.typeAutoRefresh = true;
                mineConfiguration.typePage = false;
                mineConfiguration.typeGetAll = false;//获取服务器数据是否从0开始
                mineConfiguration.typeShowNoDataToast = false;
                mineConfiguration.typeShowSuccessToast = false;
                mineConfiguration.refreshParams.put("hashTagID", gameId);
                mineConfiguration.loadMoreParams.put("hashTagID", gameId);
                mineConfiguration.updatedTimeKey = "gameMineListUpdatedTime";
                int screenWidth = GetFocus4Edit.getScreenWidth(getActivity());
                mineConfiguration.refreshParams.add("screenWidth", screenWidth + "");
                mineConfiguration.loadMoreParams.add("screenWidth", screenWidth + "");
                mineAction = new ListAction<>(getActivity());
                mineAction.initList(mineConfiguration);
            } else {
                mineConfiguration.typeAutoRefresh = false;
                mineAction.initList(mineConfiguration);
            }
        }
    }

    private void rankButtonClicked() {
        // Built once like Hot, but the adapter receives the invitation text known at this moment;
        // a later reply updates it in onSuccessReply.
        if (rankData == null || rankAdapter == null) {
            rankData = new ArrayList<>();
            rankAdapter = new GameRankListAdapter(rankData, getActivity(), homeImageURL, onClickListener);
            rankAdapter.setSelectedButtonIndex(2);
            rankAdapter.invitationMessage = invitationMessage;

            rankURL = ConstantUrl.GAME_GETRANK;

            ListConfBuilder<GameRank> builder = new ListConfBuilder<>();
            rankConfiguration = builder.setAdapter(rankAdapter, rankData)
                    .setView(lv, tip)
                    .setURL(rankURL)
                    .setClass(GameRankList.class, GameRank.class)
                    .setTypeHTTP(1)
                    .setOnListNetworkListener(new IFOnListNetworkListener() {
                        @Override
                        public void onDataLoadSuccess() {
                        }

                        @Override
                        public void onDataLoadFailure() {
                        }
                    }).build();
            rankConfiguration.typeAutoRefresh = true;
            // Unlike the other tabs, Rank sets typePage to true. It sends gameID as a string
            // instead of hashTagID, and sends no screen width.
            rankConfiguration.typePage = true;
            rankConfiguration.typeGetAll = false;//获取服务器数据是否从0开始
            rankConfiguration.typeShowNoDataToast = false;
            rankConfiguration.typeShowSuccessToast = false;
            rankConfiguration.updatedTimeKey = "gameRankListUpdatedTime";
            rankConfiguration.refreshParams.put("gameID", gameId + "");
            rankConfiguration.loadMoreParams.put("gameID", gameId + "");

            rankAction = new ListAction<>(getActivity());
            rankAction.initList(rankConfiguration);
        } else {
            rankConfiguration.typeAutoRefresh = false;
            rankAction.initList(rankConfiguration);
        }
    }

    private void getHomeImageURL() {
        // Posts the game id to fetch GameInfo; the reply's home picture address replaces
        // homeImageURL.
        RequestParams params = new RequestParams("gameID", gameId + "");

        IFNetworkGeneralAction.postData(getContext(), this, ConstantUrl.GAME_GETGAMEINFO, params, GameInfo.class, GET_GAME_INFO);
    }

    @Override
    public void onSuccessReply(Object obj, int id) {
        super.onSuccessReply(obj, id);

        // The new image address goes into every adapter created so far
        // and each one is redrawn so the header image updates. Adapters created later read the
        // field instead.
        switch (id) {
            case GET_GAME_INFO:
                GameInfo gameInfo = (GameInfo) obj;
                homeImageURL = gameInfo.getHomePicUrl();
                if (newAdapter != null) {
                    newAdapter.homeImageURL = homeImageURL;
                    newAdapter.notifyDataSetChanged();
                }
                if (hotAdapter != null) {
                    hotAdapter.homeImageURL = homeImageURL;
                    hotAdapter.notifyDataSetChanged();
                }
                if (rankAdapter != null) {
                    rankAdapter.homeImageURL = homeImageURL;
                    rankAdapter.notifyDataSetChanged();
                }
                if (ruleAdapter != null) {
                    ruleAdapter.homeImageURL = homeImageURL;
                    ruleAdapter.notifyDataSetChanged();
                }
                if (mineAdapter != null) {
                    mineAdapter.homeImageURL = homeImageURL;
                    mineAdapter.notifyDataSetChanged();
                }
                break;


            // No redraw is requested, so the text is used the
            // next time rows are drawn.
            case GET_INVITATION_MESSAGE:
                InvitationMessage message = (InvitationMessage) obj;
                invitationMessage = message.getMessage();

                if (rankAdapter != null) {
                    rankAdapter.invitationMessage = invitationMessage;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureReply(String msg, int id) {
        super.onFailureReply(msg, id);
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Indexes follow the order of titles set in mineButtonClicked: my_treasure_title,
        // my_bombs_title, friends_treasure_title, history_won_photos_title.
        switch(index) {
            case 0:
                UtilJump.jump2Act(getActivity(), ActGameMine.class);
                break;
            case 1:
                UtilJump.jump2Act(getActivity(), ActMeMybomb.class);
                break;
            case 2:
                UtilJump.jump2Act(getActivity(), ActGameStatistics.class);
                break;
            case 3:
                UtilJump.jump2Act4Int(getActivity(), ActDetailWithFragment.class,"type",12);
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onXScrolling(View view, float v) {
        // Values between -20 and 20 leave visibility as it is. For example, 25 shows the button,
        // -30 hides it, and -10 changes nothing.
        if(v > 20) {
            cameraButton.setVisibility(View.VISIBLE);
        }

        if(v < -20) {
            cameraButton.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the shared list; in the news adapters index 0 is the header row, so the first post
     * is index 1.
     */
    public void setSelection(int index){
        lv.setSelection(index);
    }
}
