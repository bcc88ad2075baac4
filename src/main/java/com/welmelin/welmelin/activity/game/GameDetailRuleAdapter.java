/*
 * Builds a two-row list for a game detail screen: row 0 is a header with five tab buttons and a
 * cover image, and row 1 is a WebView that loads the first string in data as a URL. The caller
 * passes one click listener that all five tabs share, and marks the active tab with
 * setSelectedButtonIndex before the list redraws.
 */
package com.welmelin.welmelin.activity.game;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.util.GetFocus4Edit;

import java.util.ArrayList;

public class GameDetailRuleAdapter extends BaseAdapter {

	ArrayList<String> data;
	Context c;
	String homeImageURL;
	View.OnClickListener onClickListener;
	/**
	 * Index of the highlighted tab, from 0 to 4 in the order new, hot, rank, rule, mine. It starts
	 * at 0, and any other value leaves every tab unhighlighted.
	 */
	int selectedButtonIndex;
	public GameDetailRuleAdapter(ArrayList<String> data, Context c, String homeImageURL, View.OnClickListener onClickListener) {
		this.onClickListener=onClickListener;
		this.homeImageURL=homeImageURL;
		this.data = data;
		this.c = c;
	}

	/**
	 * This only stores the index. The header shows it the next time getView builds row 0, so the
	 * caller must make the list redraw.
	 */
	public void setSelectedButtonIndex(int buttonIndex){
		selectedButtonIndex = buttonIndex;
	}
	
	@Override
	public int getCount() {
		// The count is fixed at two rows however many strings data holds, and getView reads only
		// data.get(0).
		return 2;
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		// Neither branch reuses convertView, so each call inflates a fresh layout.
		if(position == 0){
			rootView=LayoutInflater.from(c).inflate(R.layout.act_game_detail_header, parent, false);
			Button newButton=(Button) rootView.findViewById(R.id.gameNewButton);
			Button hotButton=(Button) rootView.findViewById(R.id.gameHotButton);
			Button rankButton=(Button) rootView.findViewById(R.id.gameRankButton);
			Button ruleButton=(Button) rootView.findViewById(R.id.gameRuleButton);
			Button mineButton=(Button) rootView.findViewById(R.id.gameMineButton);
			
			newButton.setOnClickListener(onClickListener);
			hotButton.setOnClickListener(onClickListener);
			rankButton.setOnClickListener(onClickListener);
			ruleButton.setOnClickListener(onClickListener);
			mineButton.setOnClickListener(onClickListener);
			switch(selectedButtonIndex){
				case 0:
					newButton.setTextColor(Color.WHITE);
					newButton.setSelected(true);
					break;
				case 1:
					hotButton.setTextColor(Color.WHITE);
					hotButton.setSelected(true);
					break;
				case 2:
					rankButton.setTextColor(Color.WHITE);
					rankButton.setSelected(true);
					break;
				case 3:
					ruleButton.setTextColor(Color.WHITE);
					ruleButton.setSelected(true);
					break;
				case 4:
					mineButton.setTextColor(Color.WHITE);
					mineButton.setSelected(true);
					break;
			}
			
			SimpleDraweeView sv_gameHomeImage=(SimpleDraweeView) rootView.findViewById(R.id.gameHomeImageView);
			int sw=GetFocus4Edit.getScreenWidth(c);
			// The height is three quarters of the screen width, so a 1080 px wide screen gives 810
			// px and the cover keeps a 4:3 shape.
			int sh=sw*3/4;
			sv_gameHomeImage.setMaxWidth(sw);
			sv_gameHomeImage.setMaxHeight(sh);
			sv_gameHomeImage.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));
			sv_gameHomeImage.setImageURI(Uri.parse(homeImageURL));
			
		}else{
			rootView=LayoutInflater.from(c).inflate(R.layout.layout_webview, parent, false);
			WebView webView=(WebView) rootView.findViewById(R.id.webView);
			webView.loadUrl(data.get(0));
		}
		return rootView;
	}
}
