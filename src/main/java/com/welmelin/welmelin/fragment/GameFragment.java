/*
 * Shows a paged list of games that the SDK's ListAction loads and auto-refreshes, and asks the
 * server once per view creation for an invitation message that is handed to the list adapter.
 * Tapping the title bar scrolls the list to the top. Tapping a game row opens its detail screen
 * with the game's id, name and home image URL. Destroying the view cancels pending requests and
 * drops the adapter, list action and configuration.
 */
package com.welmelin.welmelin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.game.ActGameDetail;
import com.welmelin.welmelin.activity.game.GameListAdapter;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Game;
import com.welmelin.welmelin.model.GetGame;
import com.welmelin.welmelin.model.InvitationMessage;

import java.util.ArrayList;

public class GameFragment extends Fragment implements IFOnNetworkListener {
	private View mMainView;
	private MU_XListView lv;
	private ArrayList<Game> data;
	private GameListAdapter adapter;
	private ListAction<Game> action;
	private ListConfiguration<Game> configuration;
	private MU_TipView tip;
	private RelativeLayout rlChat; // 私聊的按钮
	private RelativeLayout rlMsg; // 消息的按钮
	private PopupWindow pop;
	private RelativeLayout mTopView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_game, container, false);
		mTopView = (RelativeLayout) mMainView.findViewById(R.id.rl_title);
		mTopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// lv is only set in initGameUI, so a tap that arrives before that does nothing.
				if(lv != null){
					lv.setSelection(0);
				}
			}
		});
		// The list and adapter are built before the invitation request goes out, since its reply
		// calls into the adapter.
		initGameUI();
		getInvitationMessage();
		return mMainView;
	}

	private void initGameUI() {
		lv = (MU_XListView) mMainView.findViewById(R.id.lv_game_list);
		tip = (MU_TipView) mMainView.findViewById(R.id.tip_game_list);
		tip.setTipText("暂无游戏");
		tip.setOnRefresh(true);
		initGameListView();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two list positions are not game rows, so positions are shifted by 2:
				// position 2 opens data index 0 and position 5 opens index 3, while positions 0
				// and 1 are ignored.
				if (position >= 2) {
					Game game = data.get(position - 2);
					Intent intent = new Intent(getActivity(), ActGameDetail.class);
					intent.putExtra("GameID", game.gameID);
					intent.putExtra("GameName", game.gameName);
					intent.putExtra("GameHomeImageURL", game.homePicUrl);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The same data list is given to the adapter and to the configuration, so the rows ListAction
	 * loads are the rows the adapter shows.
	 */
	public void initGameListView() {
		data = new ArrayList<Game>();
		adapter = new GameListAdapter(data, getActivity());
		ListConfBuilder<Game> build = new ListConfBuilder<Game>();
		configuration = build.setAdapter(adapter, data).setView(lv, tip).setURL(ConstantUrl.GAME_GETGAMELIST).setClass(GetGame.class, Game.class).setTypeHTTP(2).build();
		// Turns on auto refresh and paging, and turns off the toasts for empty results and for
		// success.
		configuration.typeAutoRefresh = true;
		configuration.typePage = true;
		configuration.typeShowNoDataToast = false;
		configuration.typeShowSuccessToast = false;
		action = new ListAction<Game>(getActivity());
		action.initList(configuration);
	}

	private void getInvitationMessage() {
		RequestParams params = new RequestParams();
		params.put("type", 0);
		// Uses query code 0; the reply comes back through onSuccessReply or onFailureReply.
		IFNetworkGeneralAction.getData(getContext(), this, ConstantUrl.GET_INVITATION_MESSAGE, params, InvitationMessage.class, 0);
	}

	@Override
	public void onSuccessReply(Object data, int queryCode) {
		// The reply is cast without checking queryCode, since this fragment issues only this one
		// request with itself as listener.
		InvitationMessage msg = (InvitationMessage)data;
		String message = msg.getMessage();
		adapter.setInvitationMessage(message);
	}

	@Override
	public void onFailureReply(String errorMsg, int queryCode) {
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
    public void onPause() {
		super.onPause();
	}
    
	@Override
	public void onDestroyView() {
		// Requests are cancelled first so that a pending invitation reply is dropped before
		// adapter is set to null; super runs last, after the cleanup.
		IFNetworkManager.client.cancelRequests(getContext(), true);
        IFNetworkManager.client.cancelRequests(getActivity(), true);
        if (rlChat != null) {
            rlChat.setOnClickListener(null);
            rlChat = null;
        }
        if (rlMsg != null) {
            rlMsg.setOnClickListener(null);
            rlMsg = null;
        }
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
            }
            pop = null;
        }
        mTopView.setOnClickListener(null);
        mTopView = null;
        mMainView = null;
        adapter = null;
        action = null;
        configuration = null;
		super.onDestroyView();
	}

	/**
	 * 当Fragment由可见变为不可见或者相反的时候，会调用此方法。当Fragment可见时，此方法参数为true，否则为false
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (this.getView() != null) {
			this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
