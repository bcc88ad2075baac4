/*
 * Binds a list of News posts into feed rows and handles every tap on those rows. getView reuses
 * one ViewHolder per row view and fills in the author, the first picture, the hashtag-linked
 * caption, the like count, the reward label and the inline comments. When an MU_XListView parent
 * shows one of the last four rows, getView also asks it to load more. Each bind creates an OCL
 * tied to the row's position, which changes the post in the data list at once, sends the matching
 * request with a NET_ query code, and uses that code in its reply callbacks to confirm or undo the
 * change. Deleting, topping and commenting also post EventBus events.
 */
package com.welmelin.welmelin.activity.all;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Dialog;
import com.tortemex.sdk.widget.MU_Toast;
import com.tortemex.sdk.widget.MU_XListView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActUserAgreement;
import com.welmelin.welmelin.activity.detail.ActAwardDetail;
import com.welmelin.welmelin.activity.detail.ActDetailWithFragment;
import com.welmelin.welmelin.activity.detail.ActGoodPerson;
import com.welmelin.welmelin.activity.detail.ActReplies;
import com.welmelin.welmelin.activity.detail.DetailReplyAdapter;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Comment;
import com.welmelin.welmelin.model.CommentEvent;
import com.welmelin.welmelin.model.News;
import com.welmelin.welmelin.model.PlaceId;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.PostTopEvent;
import com.welmelin.welmelin.model.Reply;
import com.welmelin.welmelin.model.User;
import com.welmelin.welmelin.util.DateFormat;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.ShareUtil;
import com.welmelin.welmelin.util.UtilJump;
import com.welmelin.welmelin.widget.ActBigPic;
import com.welmelin.welmelin.widget.DoubleTapDraweeView;
import com.welmelin.welmelin.widget.NoScrollListView;
import com.welmelin.welmelin.widget.TagClick;
import com.welmelin.welmelin.widget.TagSelectingTextView;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

public class NewsAdapter extends IFListAdapter<News>{

	/**
	 * OCL reads, edits and reorders posts in this list by the row positions it captured at bind
	 * time.
	 */
	public ArrayList<News> data;
	/**
	 * Each request carries one of these query codes, and onSuccessReply and onFailureReply get it
	 * back, so one listener can tell replies apart. Only NET_ADDCOMMENT, NET_ADDREORT,
	 * NET_TOP_POST and the two place codes have success handling.
	 */
	private final int NET_GOOD=1,NET_NOGOOD=2,NET_ADDCOMMENT=3,NET_ADDSHARE=4,NET_ADDREORT=5,NET_DELETE=6,NET_MODIFY_DESCRIPTION = 7,
			NET_FAV = 10,NET_NOFAV = 11,NET_ADDFOLLOWPLACE = 12,NET_CANCELFOLLOWPLACE = 13,NET_TOP_POST=-1000;

	/**
	 * One share helper serves the whole adapter; it is used once the first picture of a post has
	 * been decoded for sharing.
	 */
	private ShareUtil shareUtil = new ShareUtil();

	/**
	 * The list is also kept in data so that OCL can edit and reorder posts by position.
	 */
	public NewsAdapter(ArrayList<News> data,Context c) {
		super(data,c);
		this.data=data;
	}

	// set briefly after a span click so the content view's own click is ignored
	private boolean spannableClicked = false;
	/**
	 * Called for every visible row. One convertView is reused across many posts, so any view that
	 * one branch below shows or fills needs another branch that hides or resets it; otherwise a
	 * recycled row keeps the previous post's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// When a view is recycled, its holder comes from the view's tag. For a new row the holder
		// starts empty and is filled after inflating below.
		if (convertView == null) {
			holder = new ViewHolder();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Automatic paging: with 20 rows, binding positions 16 to 19 calls startLoadMore. It does
		// not when the list has a single row, autoLoadingMore is off, a load is already running,
		// or the list is in its no-more state.
		if (getCount()!=1&&position >= getCount()-4 && autoLoadingMore) {
			// The class name must match exactly, so a subclass of MU_XListView never triggers
			// loading.
			if (parent.getClass().getName().equals("com.tortemex.sdk.widget.MU_XListView")) {
				MU_XListView xlistview = (MU_XListView) parent;
				if (!xlistview.isPullLoading() && !xlistview.inNoMoreState()) {
					xlistview.startLoadMore();
				}
			}
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(c.get()).inflate(
					R.layout.item_home2, parent, false);
			holder.ivHead = (SimpleDraweeView) convertView.findViewById(R.id.iv_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivPic = (DoubleTapDraweeView) convertView.findViewById(R.id.iv_pic);
			holder.animationImage = (ImageView) convertView.findViewById(R.id.like_anim);
			holder.tvLoc = (TextView) convertView.findViewById(R.id.tv_loc);
			holder.tvShow = (TextView) convertView.findViewById(R.id.tv_show);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvLikesNumber = (TextView) convertView.findViewById(R.id.tv_likes_num);
			holder.likeNumberContainer = (LinearLayout)convertView.findViewById(R.id.tv_likes_number_container);
			holder.tvViewAllComments = (TextView) convertView.findViewById(R.id.view_all_comments);
			holder.tvAddComment = (TextView) convertView.findViewById(R.id.add_comment);
			holder.likeButton = (SimpleDraweeView)convertView.findViewById(R.id.like_button);
			holder.commentButton = (SimpleDraweeView)convertView.findViewById(R.id.comment_button);
			holder.favoriteButton = (SimpleDraweeView)convertView.findViewById(R.id.favorite_button);
			holder.shareButton = (SimpleDraweeView)convertView.findViewById(R.id.share_button);
			holder.moreButton = (SimpleDraweeView)convertView.findViewById(R.id.more_button);
			holder.lvReply = (NoScrollListView) convertView.findViewById(R.id.lv_reply);
			holder.adapterReply = new DetailReplyAdapter(c.get());
			// These ids come only from the post bound first into this row. They are replaced when
			// a later bind shows a post that carries comments.
			holder.adapterReply.postUserId=getItem(position).user_id;
			holder.adapterReply.newsId=getItem(position).getId();
			holder.lvReply.setAdapter(holder.adapterReply);
			holder.llHead = (RelativeLayout) convertView.findViewById(R.id.ll_head);
			holder.mHashTagSelectingTextView = new TagSelectingTextView();
			convertView.setTag(holder);
		}

		final News news = getItem(position);

		// The replies are cleared before refilling, so a recycled row never shows another post's
		// comments. A post with no comments, or with no list, hides the reply list.
		if (news.comment_num>0&&news.comment_list!=null) {
			holder.adapterReply.replyList.clear();
			holder.adapterReply.replyList.addAll(news.comment_list);
			holder.adapterReply.notifyDataSetChanged();
			holder.adapterReply.newsId = news.id;
			holder.adapterReply.postUserId = news.user_id;
			holder.lvReply
					.setVisibility(View.VISIBLE);
		} else {
			holder.lvReply
					.setVisibility(View.GONE);
		}
		if (news.user_logo!=null&&!news.user_logo.equals("")) {
			holder.ivHead.setImageURI(Uri.parse(news.user_logo));
		} else {
			holder.ivHead.setImageURI(Uri.parse(""));
		}
		holder.tvName.setText(news.user_name);
		holder.tvTime.setText(DateFormat.DateFormatByLong(news.time,c.get()));
		// Only the first picture is shown, sized to the full screen width and the post's
		// imageHeight; on a 1080 px wide screen with imageHeight 720, the view is set to 1080 by
		// 720.
		if (news.pic_list != null && news.pic_list.size() > 0 && news.pic_list.get(0)!=null) {
			final int screenWidth = GetFocus4Edit.getScreenWidth(c.get());
			holder.ivPic.setMaxWidth(screenWidth);
			holder.ivPic.setMaxHeight(news.imageHeight);
			holder.ivPic.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, news.imageHeight));
			holder.ivPic.setVisibility(View.VISIBLE);

			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(news.pic_list.get(0).pic_url)).setProgressiveRenderingEnabled(true).build();
			// Passing the old controller lets the recycled view reuse it. Tap-to-retry reloads
			// after a failed fetch, and animated images start playing by themselves.
			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(holder.ivPic.getController())
					.setAutoPlayAnimations(true)
					.setTapToRetryEnabled(true)
					.build();

			holder.ivPic.setController(draweeController);
		} else {
			holder.ivPic.setVisibility(View.GONE);
		}

		// Zero likes hides the count, one like uses the singular string, and two or more put the
		// number into the plural string.
		if (news.good_num > 0){
			holder.likeNumberContainer.setVisibility(View.VISIBLE);
			if (news.good_num > 1) {
				holder.tvLikesNumber.setText(String.format(c.get().getString(R.string.likes_in_profile), news.good_num));
			} else {
				holder.tvLikesNumber.setText(c.get().getString(R.string.one_like));
			}
		}else{
			holder.likeNumberContainer.setVisibility(View.GONE);
		}

		// A caption that is only whitespace is hidden like an empty one. Otherwise the text is
		// shown as "name: caption" with its hashtags made clickable.
		if (news.content != null&&!news.content.trim().equals("")) {
			holder.tvContent.setVisibility(View.VISIBLE);

			holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder ss = holder.mHashTagSelectingTextView.addClickablePart(news.user_name+": "+news.content,
					new TagClick(){
				@Override
				public void clickedTag(CharSequence tag) {
					// The flag stays set for 100 ms, so OCL.onClick ignores the tvContent click
					// that the same touch delivers after the span's click.
					spannableClicked = true;
					holder.tvContent.postDelayed(new Runnable() {
						@Override
						public void run() {
							spannableClicked = false;
						}
					}, 100);
					String tagString = tag.toString();
					News newsItem = getItem(position);
					int tagIndex = -1;

					// pick the longest known hashtag contained in the clicked text
					if (newsItem.hashtagList != null && newsItem.hashtagList.size() != 0) {
						// Of the post's hashtags found inside the tapped text, the longest wins.
						// For tapped "#catfood" with hashtags "#cat" and "#catfood", both match,
						// but length 8 beats 4. When lengths are equal, the earlier hashtag stays.
						for (int index=0; index<newsItem.hashtagList.size(); index++) {
							if (tagString.contains(newsItem.hashtagList.get(index).hashtagName)) {
								if (tagIndex == -1) {
									tagIndex = index;
								} else if (newsItem.hashtagList.get(index).hashtagName.length() > newsItem.hashtagList.get(tagIndex).hashtagName.length()) {
									tagIndex = index;
								}
							}
						}
					}

					// A matched tag opens the grid by its numeric id. Otherwise the grid is looked
					// up by name, with full-width and ASCII hash signs stripped, then trimmed and
					// URL-encoded, so "＃sunset " is sent as "sunset".
					if (tagIndex>=0){
						Intent intent=new Intent(c.get(),ActDetailWithFragment.class);
						intent.putExtra("viewType",1);
						intent.putExtra("url", String.format("%s?hashtagID=%d", ConstantUrl.WelmelinGetLatestForGridView, newsItem.hashtagList.get(tagIndex).hashtagID));
						intent.putExtra("title",tagString);
						c.get().startActivity(intent);
					}else{
						Intent intent=new Intent(c.get(),ActDetailWithFragment.class);
						intent.putExtra("viewType",1);
						intent.putExtra("url", String.format("%s?hashtagName=%s", ConstantUrl.WelmelinGetLatestForGridView, URLEncoder.encode(tagString.replaceAll("＃","").replaceAll("#","").trim())));
						intent.putExtra("title",tagString);
						c.get().startActivity(intent);
					}
				}
			}, 0, "#345d99");
			// This span runs from 0 to the name's length, which covers exactly the name before ":
			// ". Tapping it opens a profile instead of a hashtag search.
			if(!news.user_name.isEmpty())
					ss.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View view) {
							spannableClicked = true;
							holder.tvContent.postDelayed(new Runnable() {
								@Override
								public void run() {
									spannableClicked = false;
								}
							}, 100);
							// The current user goes to their own data page; anyone else goes to
							// the author's profile page, opened with the author's id.
							if (((MUSoftApplication) c.get().getApplicationContext()).getCurrentUserId().equals(getItem(position).user_id)) {
								UtilJump.jump2Act(c.get(), ActMeMydata.class, "fromFlag", "0", "username", getItem(position).user_name);
							} else {
								UtilJump.jump2Act(c.get(), ActMePersoninfo.class, "userid", getItem(position).user_id, "username", getItem(position).user_name);
							}
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(c.get().getResources().getColor(R.color.location_color));
						}
					},0,news.user_name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvContent.setText(ss,TextView.BufferType.SPANNABLE);
		} else {
			holder.tvContent.setVisibility(View.GONE);
		}

		// One OCL per bind serves all twelve views below, and onClick tells them apart by view id.
		// The position it holds is the one this row shows right now.
		OCL ocl = new OCL(position);
		holder.tvContent.setOnClickListener(ocl);
		holder.likeNumberContainer.setOnClickListener(ocl);
		holder.likeButton.setOnClickListener(ocl);
		holder.commentButton.setOnClickListener(ocl);
		holder.favoriteButton.setOnClickListener(ocl);
		holder.shareButton.setOnClickListener(ocl);
		holder.moreButton.setOnClickListener(ocl);
		holder.tvAddComment.setOnClickListener(ocl);
		holder.tvViewAllComments.setOnClickListener(ocl);
		holder.tvLoc.setOnClickListener(ocl);
		holder.ivPic.setOnClickListener(ocl);
		holder.llHead.setOnClickListener(ocl);

		// The text is cleared as well as hidden, so a recycled row keeps no stale address.
		if (news.address!=null&&!news.address.equals("")) {
			holder.tvLoc.setText(news.address);
			holder.tvLoc.setVisibility(View.VISIBLE);
		} else {
			holder.tvLoc.setText("");
			holder.tvLoc.setVisibility(View.GONE);
		}

		// isHide values 1, 2, 3 and 5 each pick a reward label, and all of them open the agreement
		// page through OCL type 1. Any other value falls through to the award check.
		if (news.isHide==1) {
			holder.tvShow.setVisibility(View.VISIBLE);

			String content = String.format(c.get().getString(R.string.hiding_award_label), news.bonus);
			String bonusText = Integer.toString(news.bonus);

			// The bonus digits are coloured red at their first occurrence in the label; for bonus
			// 50 in "Reward 50 points", the span covers indexes 7 to 9. If the digits are not in
			// the label, the span covers the same number of characters from the start instead.
			int start = content.indexOf(bonusText);
			if (start < 0) start = 0;
			int end = start + bonusText.length();

			SpannableStringBuilder style = new SpannableStringBuilder(content);
			ForegroundColorSpan rSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(rSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvShow.setText(style);

			holder.tvShow.setOnClickListener(new OCL(position, 1));

		} else if (news.isHide==2) {
			holder.tvShow.setVisibility(View.VISIBLE);

			String content = String.format(c.get().getString(R.string.showing_award_label), news.bonus);
			String bonusText = Integer.toString(news.bonus);

			int start = content.indexOf(bonusText);
			if (start < 0) start = 0;
			int end = start + bonusText.length();

			SpannableStringBuilder style = new SpannableStringBuilder(content);
			ForegroundColorSpan rSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(rSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvShow.setText(style);
			holder.tvShow.setOnClickListener(new OCL(position, 1));

		} else if (news.isHide==3) {
			holder.tvShow.setVisibility(View.VISIBLE);

			String content = String.format(c.get().getString(R.string.exposed_award_label), news.bonus);
			String bonusText = Integer.toString(news.bonus);

			int start = content.indexOf(bonusText);
			if (start < 0) start = 0;
			int end = start + bonusText.length();

			SpannableStringBuilder style = new SpannableStringBuilder(content);
			ForegroundColorSpan rSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(rSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvShow.setText(style);
			holder.tvShow.setOnClickListener(new OCL(position, 1));

		} else if (news.isHide==5) {
			holder.tvShow.setVisibility(View.VISIBLE);

			String content = String.format(c.get().getString(R.string.shown_award_label), news.bonus);
			String bonusText = Integer.toString(news.bonus);

			int start = content.indexOf(bonusText);
			if (start < 0) start = 0;
			int end = start + bonusText.length();

			SpannableStringBuilder style = new SpannableStringBuilder(content);
			ForegroundColorSpan rSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(rSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvShow.setText(style);
			holder.tvShow.setOnClickListener(new OCL(position, 1));

		} else if (news.isAward>0&&news.bonus>0) {
			holder.tvShow.setVisibility(View.VISIBLE);

			String content = String.format(c.get().getString(R.string.won_award_label), news.bonus);
			String bonusText = Integer.toString(news.bonus);

			int start = content.indexOf(bonusText);
			if (start < 0) start = 0;
			int end = start + bonusText.length();

			SpannableStringBuilder style = new SpannableStringBuilder(content);
			ForegroundColorSpan rSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(rSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.tvShow.setText(style);
			holder.tvShow.setOnClickListener(new OCL(position, 2));

		} else {
			holder.tvShow.setVisibility(View.GONE);
		}



		// "View all" appears only when the server's count is larger than the number of comments
		// carried along; for example, with 12 comments and 3 in the list, it shows and its text
		// says 12.
		if (news.comment_list!=null&&news.comment_num>news.comment_list.size()) {
			holder.tvViewAllComments.setVisibility(View.VISIBLE);
			holder.tvViewAllComments.setText(String.format(c.get().getString(R.string.view_all_comments), news.comment_num));
		} else {
			holder.tvViewAllComments.setVisibility(View.GONE);
		}

		// The button icons are local drawables addressed by "res" URIs, so the same drawee views
		// that load remote images can show them.
		if(news.isGood==1) {
			holder.likeButton.setImageURI(new Uri.Builder()
					.scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
					.path(String.valueOf(R.drawable.like_button_selected))
					.build());
		}else {
			holder.likeButton.setImageURI(new Uri.Builder()
					.scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
					.path(String.valueOf(R.drawable.like_button))
					.build());
		}

		if(news.isCollect==1) {
			holder.favoriteButton.setImageURI(new Uri.Builder()
					.scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
					.path(String.valueOf(R.drawable.favorite_button_selected))
					.build());
		}else {
			holder.favoriteButton.setImageURI(new Uri.Builder()
					.scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
					.path(String.valueOf(R.drawable.favorite_button))
					.build());
		}

		if (news.address!=null&&!news.address.equals("")) {
			holder.tvLoc.setText(news.address);
			holder.tvLoc.setVisibility(View.VISIBLE);
		} else {
			holder.tvLoc.setVisibility(View.GONE);
		}

		// A double tap on the picture always plays the heart animation but only adds a like.
		// Unlike the like button, it never removes one.
		holder.ivPic.setOnDoubleClickListener(new DoubleTapDraweeView.OnDoubleClickListener() {
			@Override
			public void onDoubleClick(DoubleTapDraweeView imageView) {
				Animation pulse_fade = AnimationUtils.loadAnimation(c.get(), R.anim.pulse_fade_in);
				pulse_fade.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {holder.animationImage.setVisibility(View.VISIBLE);}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {holder.animationImage.setVisibility(View.GONE);}});
				holder.animationImage.startAnimation(pulse_fade);

				if (data.get(position).isGood != 1) {
					RequestParams pGood=new RequestParams();
					User user = new User();
					user.user_id = ((MUSoftApplication)c.get().getApplicationContext()).getCurrentUserId();
					user.user_logo = ((MUSoftApplication)c.get().getApplicationContext()).getUserLogo();
					pGood.put("id", data.get(position).getId() + "");

					// This listener ignores both replies, so the like added below stays even if
					// the request fails.
					IFNetworkGeneralAction.getData(c.get(), new IFOnNetworkListener() {
						@Override
						public void onSuccessReply(Object object, int queryCode) {}
						@Override
						public void onFailureReply(String string, int queryCode) {}
					}, ConstantUrl.POST_ADDPOSTLIKES, pGood ,SimpleModel.class, NET_GOOD);

					// The like shows at once: the flag is set, the count goes up, the user's
					// avatar goes to the front of the likers list, and every row is rebound.
					data.get(position).isGood = 1;
					data.get(position).good_num++;
					if (data.get(position).user_good_list != null) {
						data.get(position).user_good_list.add(0, user);
					}
					NewsAdapter.this.notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	/**
	 * Filled once per inflated row and stored as the view's tag. adapterReply and the hashtag
	 * helper last as long as the row view does.
	 */
	static class ViewHolder {
		public TextView tvName,tvTime,tvLoc,tvShow,tvContent,tvAddComment,tvViewAllComments,tvLikesNumber;
		public SimpleDraweeView ivHead;
		public RelativeLayout llHead;
		public DoubleTapDraweeView ivPic;
		public LinearLayout likeNumberContainer;
		public SimpleDraweeView likeButton, commentButton, favoriteButton, shareButton, moreButton;
		public ImageView animationImage;
		public NoScrollListView lvReply;
		public DetailReplyAdapter adapterReply;
		public TagSelectingTextView mHashTagSelectingTextView;
	}

	/**
	 * Must be set to true from outside for getView to ask the list to load more.
	 */
	public Boolean autoLoadingMore = false;

	/**
	 * Handles clicks, double taps and network replies for one row. position is fixed when the
	 * listener is built, so after a reorder the rows are only correct again once
	 * notifyDataSetChanged rebinds them.
	 */
	public class OCL implements View.OnClickListener,DoubleTapDraweeView.OnDoubleClickListener,IFOnNetworkListener {
		int position = -1;

		public int postType = -1;

		/**
		 * Types 1 and 2 are used only for the reward label; every other view gets -1 through the
		 * other constructor.
		 */
		public OCL(int position, int type) {
			this.position = position;
			this.postType = type;
		}

		public OCL(int position) {
			this.position = position;
			this.postType = -1;
		}

		@Override
		public void onClick(View v) {

			// A missing "USERPHONE" preference falls back to "-1", which counts as logged out.
			// Then every tap handled here, even opening the map or a picture, only shows the login
			// toast.
			String number = ActionCommon.readPreference(c.get(), "USERPHONE", "-1");

			final int isDel = data.get(position).isDel;

			int viewId = v.getId();
			final News news = data.get(position);
			final String postId = news.id;

			if ("-1".equals(number)) {
				MU_Toast.showDefaultToast(c.get().getApplicationContext(), c.get().getResources().getString(R.string.pleaseLogin));
				return;
			}
			if (viewId == R.id.tv_show && postType == 1) {
				UtilJump.jump2Act(c.get(), ActUserAgreement.class, "flag", "3");
			} else if (viewId == R.id.tv_show && postType == 2) {
				UtilJump.jump2Act(c.get(), ActAwardDetail.class, "id", news.id);
			} else if (viewId == R.id.tv_content) {
				// Taps on tvContent right after a span click are skipped. Otherwise, posts with
				// isDel 1 open the caption editor, and all others open a reply addressed to the
				// author.
				if (!spannableClicked) {
					if (isDel == 1) {
						showModifyDialog(position);
					}else{
						commentPhoto(position,true);
					}
				}
			} else if (viewId == R.id.ll_head) {
				// Posts with isDel 1 open the own-data page, and others open the author's profile
				// page; both get the author's id, avatar and name.
				if (isDel==1) {
					UtilJump.jump2Act(c.get(), ActMeMydata.class, "userid", data.get(position).user_id, "userlogo", data.get(position).user_logo, "username", data.get(position).user_name);
				} else {
					UtilJump.jump2Act(c.get(), ActMePersoninfo.class, "userid", data.get(position).user_id, "userlogo", data.get(position).user_logo, "username", data.get(position).user_name);
				}
			} else if (viewId == R.id.tv_loc) {
				// lat and lng are strings that must parse as decimals, because Double.parseDouble
				// throws on null or malformed values.
				Intent i=new Intent(c.get(),ActMap.class);
				i.putExtra("lat", Double.parseDouble(data.get(position).lat));
				i.putExtra("lng", Double.parseDouble(data.get(position).lng));
				i.putExtra("isRefreshable", true);
				i.putExtra("title", data.get(position).address);
				c.get().startActivity(i);
			} else if (viewId == R.id.favorite_button) {
				// The favourite flag changes locally before any reply arrives. Cancelling sends
				// the id under "pidList", and adding sends it under "id". The reply handlers have
				// no case for these codes, so only the generic failure hint can follow.
				RequestParams pFav=new RequestParams();
				if(news.isCollect==1){
					pFav.put("pidList", postId + "");
					IFNetworkGeneralAction.getData(c.get(), this, ConstantUrl.POST_CANCELFAVORITE, pFav, SimpleModel.class, NET_NOFAV);
					data.get(position).isCollect=0;
					notifyDataSetChanged();
				}else{
					pFav.put("id", postId + "");
					IFNetworkGeneralAction.getData(c.get(), this, ConstantUrl.POST_ADDFAVORITE, pFav, SimpleModel.class, NET_FAV);
					data.get(position).isCollect=1;
					notifyDataSetChanged();
				}
			} else if (viewId == R.id.like_button) {
				// Takes the same path as a picture double tap handled by onDoubleClick.
				likePhoto();
			} else if (viewId == R.id.tv_likes_number_container) {
				UtilJump.jump2Act(c.get(), ActGoodPerson.class, "id", news.id);
			} else if (viewId == R.id.add_comment || viewId == R.id.comment_button) {
				commentPhoto(position,false);
			}
			else if (viewId == R.id.view_all_comments) {
				// The inline comments travel with the intent, and reload asks the replies page to
				// fetch them again.
				Intent intent = new Intent(c.get(), ActReplies.class);
				intent.putExtra("id", news.id);
				intent.putExtra("postUserId", news.user_id);
				intent.putExtra("replyList", news.comment_list);
				intent.putExtra("reload", true);
				intent.putExtra("showKey", false);
				c.get().startActivity(intent);
			} else if (viewId == R.id.more_button) {
				// Any exception thrown while building the menu is logged instead of crashing the
				// click.
				try{
					showMoreDialog(position);
				}catch (Exception e){
					MULog.printException(e);
				}

			} else if (viewId == R.id.share_button) {
				try {
					// Only the first picture is shared; for a post without pictures this line
					// throws, and the catch below logs it. FULL_FETCH lets the pipeline download
					// the picture when it is not cached.
					Uri uri = Uri.parse(news.pic_list.get(0).pic_url);
					ImageRequest imageRequest =
							ImageRequestBuilder.newBuilderWithSource(uri)
									.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
									.build();

					DataSource<CloseableReference<CloseableImage>>
							dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

					// Results arrive on the UI thread, since the share dialog needs an Activity. A
					// null or recycled bitmap is skipped, and a failure only reads the cause.
					dataSource.subscribe(new BaseBitmapDataSubscriber() {
						@Override
						protected void onNewResultImpl(Bitmap bitmap) {
							if (bitmap == null || bitmap.isRecycled()) {
								return;
							}
							shareUtil.share((Activity) c.get(), news.user_name, news.content, news.id, bitmap, "");
						}

						@Override
						protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
							dataSource.getFailureCause();
						}
					}, UiThreadImmediateExecutorService.getInstance());
				} catch (Exception e){
					MULog.printException(e);
				}

			} else if (viewId == R.id.iv_pic) {
				// When getNetType() is not 1, a confirmation dialog comes first. Both paths open
				// the viewer with the same two lists.
				if (((MUSoftApplication) c.get().getApplicationContext()).getNetType()!=1) {
					AlertDialog fullImageDialog = new AlertDialog.Builder(c.get())
							.setMessage(R.string.full_image_warning_message)
							.setPositiveButton(R.string.continue_button_title, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The large and small URLs are collected in the same order, so
									// index i in BIGPICS and in SMALLPICS refers to the same
									// picture.
									ArrayList<String> bigPics = new ArrayList<String>();
									ArrayList<String> smallPics = new ArrayList<String>();
									for (int i = 0; i < data.get(position).pic_list.size(); i++) {
										bigPics.add(data.get(position).pic_list.get(i).pic_detail_url);
										smallPics.add(data.get(position).pic_list.get(i).pic_url);
									}

									Intent intent = new Intent(c.get(), ActBigPic.class);
									intent.putExtra("BIGPICS", bigPics.toArray(new String[0]));
									intent.putExtra("SMALLPICS", smallPics.toArray(new String[0]));
									c.get().startActivity(intent);
								}
							})
							.setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					fullImageDialog.setCanceledOnTouchOutside(true);
					fullImageDialog.show();
				} else {
					ArrayList<String> bigPics = new ArrayList<String>();
					ArrayList<String> smallPics = new ArrayList<String>();
					for (int i = 0; i < data.get(position).pic_list.size(); i++) {
						bigPics.add(data.get(position).pic_list.get(i).pic_detail_url);
						smallPics.add(data.get(position).pic_list.get(i).pic_url);
					}

					Intent intent = new Intent(c.get(), ActBigPic.class);
					intent.putExtra("BIGPICS", bigPics.toArray(new String[0]));
					intent.putExtra("SMALLPICS", smallPics.toArray(new String[0]));
					c.get().startActivity(intent);
				}
			}
		}

		/**
		 * Edits the caption: the new text replaces content locally and is sent with the post id.
		 * The keyboard is hidden on both buttons before the dialog is dismissed.
		 */
		private void showModifyDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c.get());

			View view = LayoutInflater.from(c.get()).inflate(R.layout.dialog_modify_title, null);
			final EditText etTitle = (EditText) view.findViewById(R.id.et);
			etTitle.setText(data.get(position).content);
			builder.setView(view);
			builder.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					News n = data.get(position);
					n.content = etTitle.getText().toString();
					notifyDataSetChanged();
					RequestParams p = new RequestParams();
					p.put("post_id", n.id);
					p.put("content", n.content);
					IFNetworkGeneralAction.getData(c.get(), OCL.this, ConstantUrl.POST_UPDATETITLE, p, SimpleModel.class, NET_MODIFY_DESCRIPTION);
					GetFocus4Edit.hideIMM(c.get());
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetFocus4Edit.hideIMM(c.get());
					dialog.dismiss();
				}
			});
			final AlertDialog dialog = builder.create();
			// Showing the dialog toggles the soft keyboard, so typing can start at once.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager) c.get().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.show();
		}

		/**
		 * toPhotoOwner is true for a caption tap: the hint names the author, and the request
		 * carries toUserId and toUserName. From the comment buttons, it is a plain comment.
		 */
		private void commentPhoto(final int position, final boolean toPhotoOwner) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c.get());
			View view = LayoutInflater.from(c.get()).inflate(R.layout.dialog_modify_title, null);
			final EditText etTitle = (EditText) view.findViewById(R.id.et);
			if (toPhotoOwner) {
				etTitle.setHint(String.format(c.get().getString(R.string.reply_someone_comments), getItem(position).user_name));
			} else {
				etTitle.setHint(R.string.comments_placeholder);
			}
			builder.setView(view);
			builder.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Empty text just closes the dialog; nothing is sent or added.
					if (etTitle.getText().toString().isEmpty()) {
						GetFocus4Edit.hideIMM(c.get());
						dialog.dismiss();
					} else {
						RequestParams pReply=new RequestParams();
						pReply.put("id", getItem(position).getId() + "");
						if (toPhotoOwner) {
							pReply.put("toUserId", getItem(position).user_id);
							pReply.put("toUserName", getItem(position).user_name);
						}
						pReply.put("content", etTitle.getText().toString().trim());
						// Sent as a post request; the reply comes back to onSuccessReply or
						// onFailureReply under NET_ADDCOMMENT.
						IFNetworkGeneralAction.postData(c.get(), OCL.this, ConstantUrl.POST_ADDCOMMENT, pReply, Comment.class, NET_ADDCOMMENT);

						// show the new comment locally right away
						Reply reply = new Reply();
						// The empty id marks this reply as not yet confirmed. The reply handlers
						// find it by an empty getId() and then either set the server's id or
						// remove it.
						reply.commentid = "";
						if (toPhotoOwner) {
							reply.to_user_id = getItem(position).user_id;
							reply.to_user_name = getItem(position).user_name;
							reply.to_user_logo = getItem(position).user_logo;
						}
						reply.from_user_id = ((MUSoftApplication) c.get().getApplicationContext()).getCurrentUserId();
						reply.from_user_name = ((MUSoftApplication) c.get().getApplicationContext()).getUserName();
						reply.from_user_logo = ((MUSoftApplication) c.get().getApplicationContext()).getUserLogo();
						reply.content = etTitle.getText().toString();
						// Time is stored in whole seconds; for example, 5250 ms becomes 5.
						reply.time = System.currentTimeMillis() / 1000;
						// A post delivered with no comment list gets one here; the count is raised
						// with it so "view all" stays consistent.
						if (getItem(position).comment_list == null) {
							getItem(position).comment_list = new ArrayList<Reply>();
						}
						getItem(position).comment_list.add(reply);
						getItem(position).comment_num++;
						notifyDataSetChanged();
						GetFocus4Edit.hideIMM(c.get());
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GetFocus4Edit.hideIMM(c.get());
					dialog.dismiss();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager imm = (InputMethodManager) c.get().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			dialog.show();
		}

		/**
		 * Posts with isDel 1 get delete, modify and top; others get report and top. The same item
		 * index therefore means different actions in the two menus.
		 */
		public void showMoreDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c.get());

			ArrayList<String> itemsList = new ArrayList<String>();
			final News news = data.get(position);
			if(news.isDel==1) {
				itemsList.add(c.get().getString(R.string.delete_button_title));
				itemsList.add(c.get().getString(R.string.modify_photo_description));
			}else {
				itemsList.add(c.get().getString(R.string.report_button_title));
			}
			itemsList.add(c.get().getString(R.string.top_button_title));
			final String[] items = itemsList.toArray(new String[0]);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					switch (item) {
						case 0:
							// Delete asks for confirmation first. After sending the request, it
							// posts a PostDeleteEvent at once, without waiting for the reply.
							if(news.isDel==1) {

								MU_Dialog.showDoneCancelDialog(c.get(),
										c.get().getResources().getString(R.string.dlg_delete),
										null,
										c.get().getResources().getString(R.string.delete_button_title),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												RequestParams delRP = new RequestParams();
												delRP.put("id", news.id);
												IFNetworkGeneralAction.getData(c.get(), OCL.this, ConstantUrl.MY_DELMYPOSTBYPOSTID, delRP, SimpleModel.class, NET_DELETE);
												PostDeleteEvent event = new PostDeleteEvent();
												event.postId = getItem(position).id;
												EventBus.getDefault().post(event);
											}
										},
										c.get().getResources().getString(R.string.cancel_button_title),
										null);
							}else if(news.isReport==0){
								// A report is sent only once per post: isReport is set here, and
								// again on success.
								RequestParams pMore=new RequestParams();
								pMore.put("id", news.id);
								IFNetworkGeneralAction.getData(c.get(), OCL.this, ConstantUrl.POST_ADDREORT, pMore,SimpleModel.class, NET_ADDREORT);
								news.isReport=1;
							}
							break;
						case 1:
							// with only two items, the second one is "top"
							if (items.length > 2) {
								showModifyDialog(position);
								break;
							}
						// Reached by index 2 in the three-item menu, or by falling through from
						// index 1 in the two-item menu.
						case 2:
							topPhoto(position);
							break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}

		/**
		 * Moves the post to the first row unless it is already there, sends the top request and
		 * posts a PostTopEvent straight away. A failed reply only shows a toast and leaves the
		 * post first.
		 */
		private void topPhoto(int p){
			News n = data.get(p);
			if(p!=0){
				data.remove(p);
				data.add(0, n);
				notifyDataSetChanged();
			}
			RequestParams params = new RequestParams();
			params.put("postID", n.id);
			IFNetworkGeneralAction.postData(c.get(), this, ConstantUrl.TOP_POST, params, SimpleModel.class, NET_TOP_POST);

			PostTopEvent event = new PostTopEvent();
			event.postId = n.id;
			EventBus.getDefault().post(event);
		}

		/**
		 * Likes only when the double-tapped view is the picture.
		 */
		@Override
		public void onDoubleClick(DoubleTapDraweeView imageView) {
			if(imageView.getId()==R.id.iv_pic) {
				likePhoto();
			}
		}

		/**
		 * Toggles the like for this listener's position and changes the post before the reply
		 * arrives. Neither like code has a case in onSuccessReply.
		 */
		private void likePhoto() {
			RequestParams pGood=new RequestParams();
			User user = new User();
			user.user_id = ((MUSoftApplication)c.get().getApplicationContext()).getCurrentUserId();
			user.user_logo = ((MUSoftApplication)c.get().getApplicationContext()).getUserLogo();
			pGood.put("id", data.get(position).getId() + "");
			if(data.get(position).isGood==1){
				IFNetworkGeneralAction.getData(c.get(), this, ConstantUrl.POST_CANCELPOSTLIKES, pGood ,SimpleModel.class, NET_NOGOOD);
				data.get(position).isGood = 0;
				data.get(position).good_num--;
				if (data.get(position).user_good_list != null) {
					// Only the first entry with the current user's id is removed. The loop breaks
					// right after removing it, because continuing a for-each after changing the
					// list would throw ConcurrentModificationException.
					for (User u : data.get(position).user_good_list) {
						if (u.user_id.equals(user.user_id)) {
							data.get(position).user_good_list.remove(u);
							break;
						}
					}
				}
				notifyDataSetChanged();
			}else{
				IFNetworkGeneralAction.getData(c.get(), this, ConstantUrl.POST_ADDPOSTLIKES, pGood ,SimpleModel.class, NET_GOOD);
				data.get(position).isGood = 1;
				data.get(position).good_num++;
				if (data.get(position).user_good_list != null) {
					data.get(position).user_good_list.add(0, user);
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Only the codes listed below change state here; likes, favourites, deletes and caption
		 * edits get no confirmation step.
		 */
		@Override
		public void onSuccessReply(Object object, int queryCode) {
			switch (queryCode) {
				// comment_list is not null here, because commentPhoto creates it before sending.
				case NET_ADDCOMMENT:
					Comment comment=(Comment) object;
					Reply reply = comment.data;
					// The comment shown when it was sent takes the server's id, so that it can be
					// deleted.
					for (Reply shown : data.get(position).comment_list) {
						if (shown.getId().isEmpty() && shown.from_user_id.equals(reply.from_user_id)) {
							shown.commentid = reply.commentid;
							break;
						}
					}
					// Other screens learn of the new comment through a CommentEvent carrying the
					// server's reply and its post id.
					CommentEvent event = new CommentEvent();
					event.postId = reply.post_id;
					event.type = CommentEvent.ADD_COMMENT;
					event.comment = reply;
					EventBus.getDefault().post(event);
					break;
				// Marks the post as reported, rebinds, and shows a success toast.
				case NET_ADDREORT:
					data.get(position).isReport=1;
					notifyDataSetChanged();
					MU_Toast.showDefaultToast(c.get().getApplicationContext(), c.get().getString(R.string.report_succeed));
					break;
				// Follow-place replies either clear place_id or set it from the returned PlaceId.
				case NET_CANCELFOLLOWPLACE:
					data.get(position).place_id="";
					notifyDataSetChanged();
					break;
				case NET_ADDFOLLOWPLACE:
					data.get(position).place_id=((PlaceId) object).getPlaceId();
					notifyDataSetChanged();
					break;
				case NET_TOP_POST:
					MU_Toast.showDefaultToast(c.get().getApplicationContext(),c.get().getString(R.string.top_succeed));
					break;
			}
		}

		@Override
		public void onFailureReply(String string, int queryCode) {
			// Every failure shows the generic hint first; topping a post adds its own toast, and a
			// comment shown when it was sent is taken away again.
			IFNetworkErrorHinter.hintError(c.get(), string);
			switch (queryCode) {
				case NET_ADDCOMMENT:
					// The first unconfirmed reply is removed and the count lowered, undoing what
					// commentPhoto added. Breaking right after the removal keeps the for-each from
					// running on a changed list.
					for (Reply r : data.get(position).comment_list) {
						if (r.getId().isEmpty()) {
							data.get(position).comment_list.remove(r);
							data.get(position).comment_num--;
							break;
						}
					}
					notifyDataSetChanged();
					break;
				case NET_TOP_POST:
					MU_Toast.showDefaultToast(c.get().getApplicationContext(),c.get().getString(R.string.top_fail));
					break;
			}
		}
	}
}
