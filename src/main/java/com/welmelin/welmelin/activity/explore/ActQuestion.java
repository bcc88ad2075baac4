/*
 * Shows a list of common questions loaded from the server through the SDK ListAction, grouped
 * under type headers, with a fixed feedback entry appended after each successful load. onCreate
 * binds the views and the click handler, then initData builds the adapter over the shared
 * dataQuestions list. It then hands the list, tip view, URL and model classes to a
 * ListConfiguration that the ListAction uses to fill that same list. Tapping a question opens its
 * answer in ActWeb, and tapping the appended entry opens the feedback screen.
 */
package com.welmelin.welmelin.activity.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Questions;
import com.welmelin.welmelin.model.QuestionsList;
import com.welmelin.welmelin.util.UtilJump;

import java.util.ArrayList;

/**
 * 
 * @ClassName: ActQuestion
 * @Description:常见问题
 */
public class ActQuestion extends ActBase {

	private ListAction<QuestionsList> actionQuestions;
	private IFListAdapter<QuestionsList> adapterQuestions;
	private ListConfiguration<QuestionsList> configurationQuestions;

	/**
	 * Shared by the adapter, the load listener and the click handler; the ListAction fills it and
	 * the success listener appends one entry to it.
	 */
	private ArrayList<QuestionsList> dataQuestions;
	private MU_XListView lv_question;
	private MU_TipView tip_question;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_question);
		ImageView title_back = (ImageView) findViewById(R.id.ibtn_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lv_question = (MU_XListView) findViewById(R.id.lv_question);
		tip_question = (MU_TipView) findViewById(R.id.tip_question);
		// List positions run one higher than data indices (position - 1 is used for lookup), so
		// the appended entry, stored at index size - 1, arrives here as position size.
		lv_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last entry is the "submit a new question" item
				if (position == dataQuestions.size()) {
					UtilJump.jump2Act(ActQuestion.this,
							ActExploreAddFeedback.class);
				} else
					UtilJump.jump2Act(ActQuestion.this, ActWeb.class, "url",
							dataQuestions.get(position - 1).answer);
			}
		});

		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		actionQuestions = null;
		adapterQuestions = null;
		lv_question = null;
	}

	private void initData() {

		// Must exist before initAdapter runs, because the adapter is built over this same list
		// object and the builder receives it again below.
		dataQuestions = new ArrayList<QuestionsList>();

		initAdapter();

		ListConfBuilder<QuestionsList> builderQuestions = new ListConfBuilder<QuestionsList>();
		configurationQuestions = builderQuestions
				.setAdapter(adapterQuestions, dataQuestions)
				.setView(lv_question, tip_question)
				.setURL(ConstantUrl.COMMON_COMMONPROBLEM)
				.setClass(Questions.class, QuestionsList.class)
				.setOnListNetworkListener(new IFOnListNetworkListener() {

					@Override
					public void onDataLoadSuccess() {
						// Runs after each successful load, so this entry follows the fetched
						// questions; its type differs from theirs, so getView shows a header above
						// it.
						QuestionsList questionList = new QuestionsList();
						questionList.type = "反馈";
						questionList.title = "我要提交新的问题！";
						dataQuestions.add(questionList);
						adapterQuestions.notifyDataSetChanged();
					}

					@Override
					public void onDataLoadFailure() {
					}
				}).setTypeHTTP(2).build();
		// These flags are set on the already built configuration, before initList is given it.
		configurationQuestions.typeAutoRefresh = true;
		configurationQuestions.typeGetAll = true;
		configurationQuestions.typeShowNoDataToast = false;
		actionQuestions = new ListAction<QuestionsList>(this);
		actionQuestions.initList(configurationQuestions);

	}

	private void initAdapter() {
		adapterQuestions = new IFListAdapter<QuestionsList>(dataQuestions, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Recycled rows carry their holder as a tag; a new row gets a holder that is
				// filled after inflation below.
				if (convertView == null)
					holder = new ViewHolder();
				else
					holder = (ViewHolder) convertView.getTag();

				if (convertView == null) {
					convertView = LayoutInflater.from(c.get()).inflate(
							R.layout.item_question, null);
					holder.tvType = (TextView) convertView
							.findViewById(R.id.text1);
					holder.tvName = (TextView) convertView
							.findViewById(R.id.text2);
					holder.re1 = (RelativeLayout) convertView
							.findViewById(R.id.re1);
					holder.re2 = (RelativeLayout) convertView
							.findViewById(R.id.re2);
					convertView.setTag(holder);
				}
				// 获取position对应的数据
				if (position == 0)
					holder.re1.setVisibility(View.VISIBLE);
				else if (getItem(position).type != null
						&& !getItem(position).type
								.equals(getItem(position - 1).type))
					holder.re1.setVisibility(View.VISIBLE);
				else
					holder.re1.setVisibility(View.GONE);
				// Above, re1 shows on row 0 and wherever type changes from the previous row, e.g.
				// types A, A, B show it on rows 0 and 2; a null type hides it on any row but 0.
				// Appending "" turns a null field into the text "null" instead of failing.
				holder.tvType.setText(getItem(position).type + "");
				holder.tvName.setText(getItem(position).title + "");
				return convertView;
			}

			// Caches the row's child views so findViewById runs only when a row is inflated.
			class ViewHolder {
				public TextView tvType;
				public TextView tvName;
				public RelativeLayout re1;
				public RelativeLayout re2;
			}
		};
	}
}
