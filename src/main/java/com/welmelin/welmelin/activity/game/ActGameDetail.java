/*
 * Shows the "GameName" extra in the title bar. On first creation it adds a GameDetailListView
 * fragment, tagged "gameDetailListView", with the game's id, name and home image URL as arguments.
 * Tapping the top bar scrolls that fragment back to its first row.
 */
package com.welmelin.welmelin.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

/**
 * Hosts GameDetailListView for one game. The fragment reads the game id as "GameId".
 */
public class ActGameDetail extends ActBase {

	private ImageView ibtnBack;
	private RelativeLayout mTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_detail);
		String gameName = getIntent().getStringExtra("GameName");
		((TextView) findViewById(R.id.tv_title)).setText(gameName);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopView = (RelativeLayout) findViewById(R.id.top);
		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up by tag on each tap rather than kept in a field, so it also finds the
				// fragment restored after recreation.
				GameDetailListView fragment = (GameDetailListView) getSupportFragmentManager().findFragmentByTag("gameDetailListView");
				fragment.setSelection(0);
			}
		});
		// After recreation the fragment manager restores the fragment with its arguments, so
		// adding it again would create a duplicate.
		if (savedInstanceState == null) {
			GameDetailListView fragment = new GameDetailListView();
			Bundle args = new Bundle();
			// Read from the extra "GameID" but passed on as "GameId", with 1 when the extra is
			// absent.
			args.putInt("GameId", getIntent().getIntExtra("GameID", 1));
			args.putString("GameName", gameName);
			args.putString("GameHomeImageURL", getIntent().getStringExtra("GameHomeImageURL"));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "gameDetailListView").commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		mTopView.setOnClickListener(null);
		mTopView = null;
	}
}
