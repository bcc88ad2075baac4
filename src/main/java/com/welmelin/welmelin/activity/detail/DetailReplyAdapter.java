/*
 * Renders a post's replies as one styled line each and lets the user reply to them or delete them
 * in place. getView builds the text as either "sender + reply phrase + recipient + text" or
 * "sender: text". It then layers emoji, tappable names and tappable #tags# onto the same
 * spannable. Tapping elsewhere on a row opens a delete confirmation if the reply is the user's
 * own, or a reply dialog otherwise. Either action changes replyList at once and sends a request
 * with this adapter as the listener. onSuccessReply and onFailureReply then settle the list by
 * query code and post CommentEvents on EventBus so other screens can follow.
 */
package com.welmelin.welmelin.activity.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkErrorHinter;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.util.MULog;
import com.tortemex.sdk.widget.MU_Dialog;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Comment;
import com.welmelin.welmelin.model.CommentEvent;
import com.welmelin.welmelin.model.Reply;
import com.welmelin.welmelin.util.EmojiParseMsgUtil;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailReplyAdapter extends BaseAdapter implements IFOnNetworkListener{
    public ArrayList<Reply> replyList = new ArrayList<Reply>();
    public String newsId = "";
    public String postUserId = "";
    /**
     * The constructor casts its Context to Activity, so it must be given an Activity. The
     * no-argument constructor leaves this null, so such an adapter cannot draw rows or handle
     * taps.
     */
    private WeakReference<Activity> instance;
    /**
     * Query codes are passed with each request and switched on in the reply callbacks to tell an
     * add from a delete.
     */
    private final int NET_ADD_COMMENT = 0;
    private final int NET_DEL_COMMENT = 1;
    
    public DetailReplyAdapter() {}
    
    public DetailReplyAdapter(Context con) {
        instance = new WeakReference<Activity>((Activity)con);
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Reply getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever a row is added or removed.
        return position;
    }

    @Override
    public void onSuccessReply(Object object, int queryCode) {
    	switch (queryCode) {
		case NET_ADD_COMMENT:
			Comment c = (Comment)object;
			Reply r = c.data;
			// The row shown when the comment was sent takes the server's comment id, so that it
			// can be deleted.
			for (Reply shown : replyList) {
				// Only the first row with an empty getId() that was sent by the same user as the
				// server's reply is updated. If no row matches, nothing changes but the event is
				// still posted.
				if (shown.getId().isEmpty() && shown.from_user_id.equals(r.from_user_id)) {
					shown.commentid = r.commentid;
					break;
				}
			}
			CommentEvent event = new CommentEvent();
			event.postId = newsId;
			event.type = CommentEvent.ADD_COMMENT;
			event.comment = r;
			// Listeners receive the server's copy of the reply, not the locally built row.
			EventBus.getDefault().post(event);
			break;
		default:
			break;
		}
    }

    /**
     * A failed add takes the row shown at send time away again, and a failed delete puts the
     * removed row back (and announces it again); the user is told either way.
     */
    @Override
    public void onFailureReply(String errorMsg, int queryCode) {
    	IFNetworkErrorHinter.hintError(instance.get(), errorMsg);
    	switch (queryCode) {
		case NET_ADD_COMMENT:
			for (Reply shown : replyList) {
				// Only the first row with an empty getId() is removed. Breaking right after remove
				// also stops the loop from touching the iterator again.
				if (shown.getId().isEmpty()) {
					replyList.remove(shown);
					break;
				}
			}
			notifyDataSetChanged();
			break;
		case NET_DEL_COMMENT:
			if (deletedReply != null) {
				// min() keeps the saved index in range. For example, if deletedAt is 5 and only 3
				// rows are left, the row goes back at index 3, the end.
				replyList.add(Math.min(deletedAt, replyList.size()), deletedReply);
				notifyDataSetChanged();
				CommentEvent event = new CommentEvent();
				event.postId = newsId;
				event.type = CommentEvent.ADD_COMMENT;
				event.comment = deletedReply;
				// Cleared before posting, so a later failure cannot restore the same row twice.
				deletedReply = null;
				EventBus.getDefault().post(event);
			}
			break;
		default:
			break;
		}
    }

    /**
     * The row removed by the last delete request, and where it was, until that request fails.
     */
    private Reply deletedReply;
    /**
     * Only one delete is remembered; a second delete sent before the first one fails replaces
     * these values.
     */
    private int deletedAt;
    
    /**
     * Set when a name or tag span is tapped and reset 100 ms later, so the row's own click
     * listener, which runs for the same tap, does nothing during that window.
     */
    private boolean spannableClicked = false;
    class ViewHolder {
        TextView tv_content;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(instance.get()).inflate(R.layout.item_detail_reply2, parent, false);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(vh);
        }
        String fromName = getItem(position).from_user_name;
        String toName = getItem(position).to_user_name;
        String content = getItem(position).content;
        String strContent;
        // With a recipient, the recipient's name is formatted into the reply phrase between the
        // sender's name and the text. Without one, the line reads like "Ann: hi".
        if (toName != null && !toName.isEmpty()) {
			strContent = fromName + String.format(instance.get().getString(R.string.reply_someone_comments_in_detail), toName) + content;
		} else {
			strContent = fromName + ": " + content;
		}        
        SpannableString spanContent = EmojiParseMsgUtil.getSpanByString(instance.get(), strContent);    // 插入表情
        // Copies the emoji-parsed text, with its spans, into a new SpannableString that all later
        // setSpan calls write to.
        SpannableString span = new SpannableString(spanContent);
        
        // 微博表情
        //正则表达式        
        Pattern emojiPattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]", Pattern.CASE_INSENSITIVE);
        try {        	
			// A failure while handling [e]...[/e] tags is only logged, and the row is still shown.
			EmojiParseMsgUtil.dealExpression(instance.get(), span, emojiPattern, 0);
		} catch (Exception e) {
			MULog.e("a", e.getMessage());
		}        
        
        // 文字个性处理  全局回复评论用户
        if (!fromName.isEmpty()) {
        	// The sender's span covers characters 0 up to fromName.length(), the start of every
        	// line.
        	span.setSpan(new ClickableSpan() {
		        @Override
		        public void onClick(View widget) {
		        	spannableClicked = true;
		        	vh.tv_content.postDelayed(new Runnable() {							
								@Override
								public void run() {
									spannableClicked = false;
								}
							}, 100);
		        	// The tapped sender is compared with the stored user id: a match opens the
		        	// user's own page, anything else opens that user's profile.
		        	if (ActionCommon.readPreference(instance.get(), "USERID", "").equals(getItem(position).from_user_id)){
		        		UtilJump.jump2Act(instance.get(), ActMeMydata.class, "fromFlag", "0", "username", getItem(position).from_user_name);
		        	}else {
		        		UtilJump.jump2Act(instance.get(), ActMePersoninfo.class, "userid", getItem(position).from_user_id, "username", getItem(position).from_user_name);
					}		        	
		        }
		        @Override
		        public void updateDrawState(TextPaint ds) {
		        	ds.setColor(instance.get().getResources().getColor(R.color.location_color));
		        }
		    }, 0, fromName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        // 文字个性处理  指定用户名
        if (toName != null && !toName.isEmpty()) {
        	span.setSpan(new ClickableSpan() {
		        @Override
		        public void onClick(View widget) {
		        	spannableClicked = true;
		        	vh.tv_content.postDelayed(new Runnable() {							
								@Override
								public void run() {
									spannableClicked = false;
								}
							}, 100);
		        	if (ActionCommon.readPreference(instance.get(), "USERID", "").equals(getItem(position).to_user_id)){
		        		UtilJump.jump2Act(instance.get(), ActMeMydata.class, "fromFlag", "0", "username", getItem(position).to_user_name);
		        	}else {
		        		UtilJump.jump2Act(instance.get(), ActMePersoninfo.class, "userid", getItem(position).to_user_id, "username", getItem(position).to_user_name);
					}		        	
		        }
		        @Override
		        public void updateDrawState(TextPaint ds) {
		        	ds.setColor(instance.get().getResources().getColor(R.color.location_color));
		        }
		    }, strContent.indexOf(toName), strContent.indexOf(toName)+toName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        // ###处理
        strContent = strContent.replaceAll("＃", "#");
        // The full-width sign is replaced one character for one, so match offsets still fit span.
        // Example: "Ann: see #cats# now" matches at start 9 and end 15, and a tap opens the tag
        // page with hashtagName=cats.
        Pattern p = Pattern.compile("(#[^#]+#)");
    	Matcher m = p.matcher(strContent); 
    	while (m.find()) {
    		int start = m.start();
    		int end = m.end();
    		final CharSequence tagText = strContent.subSequence(start, end);
    		span.setSpan(new ClickableSpan() {
				public void onClick(View widget) {
					spannableClicked = true;
		        	vh.tv_content.postDelayed(new Runnable() {							
								@Override
								public void run() {
									spannableClicked = false;
								}
							}, 100);
					// 如果是话题，跳转到话题页面
					Intent intent = new Intent(instance.get(), ActDetailWithFragment.class);
					intent.putExtra("viewType", 1);
					// The tag's '#' signs are stripped and the result is trimmed and URL-encoded
					// before it goes into the query string.
					intent.putExtra("url", String.format("%s?hashtagName=%s", ConstantUrl.WelmelinGetLatestForGridView, URLEncoder.encode(tagText.toString().replaceAll("#", "").trim())));
		    		intent.putExtra("title", tagText.toString());	
		    		instance.get().startActivity(intent);
				}
		        @Override
		        public void updateDrawState(TextPaint ds) {
		        	ds.setColor(instance.get().getResources().getColor(R.color.hashtag_color));
		        }
		    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	// LinkMovementMethod is what makes the ClickableSpans respond to taps.
    	vh.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        vh.tv_content.setText(span);
        vh.tv_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the user's own reply asks to delete it; a tap on anyone else's opens
				// the reply dialog.
				if (!spannableClicked) {
					String myUserId = ActionCommon.readPreference(instance.get(), "USERID", "");
					if (getItem(position).from_user_id.equals(myUserId)) {
						MU_Dialog.showDoneCancelDialog(instance.get(), instance.get().getString(R.string.confirm_delete_comment_message), null, instance.get().getString(R.string.delete_button_title),
					        	new  DialogInterface.OnClickListener(){
					        		@Override
									public void onClick(DialogInterface dialog, int which) {
					        			RequestParams pReply = new RequestParams();
										// The id is read when the delete button is pressed, from
										// whatever row is at this position then.
										pReply.put("commentid", getItem(position).commentid);
										pReply.put("postid", newsId);
										IFNetworkGeneralAction.getData(instance.get(), DetailReplyAdapter.this, ConstantUrl.POST_DELCOMMENT, pReply, Comment.class, NET_DEL_COMMENT);
										// The row is removed and the event posted right after the
										// request is sent, without waiting for its result; a
										// failure puts it back.
										Reply r = replyList.get(position);
										// Saved before removal so onFailureReply can put the row
										// back at its old place.
										deletedReply = r;
										deletedAt = position;
					        			replyList.remove(position);
					        			notifyDataSetChanged();
					        			CommentEvent event = new CommentEvent();
										event.postId = newsId;
										event.type = CommentEvent.DEL_COMMENT;
										event.comment = r;
										EventBus.getDefault().post(event);
					        		}							        		
					        	},
					        	instance.get().getString(R.string.cancel_button_title), null);
					} else {
						commentPhoto(position);
					}
				}
			}
		});
        
        return convertView;
    }
    
    /**
     * Opens a text dialog addressed to the tapped reply's sender. An empty entry only closes the
     * dialog; otherwise the reply is sent and shown at once.
     */
    private void commentPhoto(final int position) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(instance.get());
		View view = LayoutInflater.from(instance.get()).inflate(R.layout.dialog_modify_title, null);
		final EditText etTitle = (EditText) view.findViewById(R.id.et);
		etTitle.setHint(String.format(instance.get().getString(R.string.reply_someone_comments), getItem(position).from_user_name));
		builder.setView(view);
		builder.setPositiveButton(R.string.ok_button_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (etTitle.getText().toString().isEmpty()) {
							GetFocus4Edit.hideIMM(instance.get());
							dialog.dismiss();
						} else {
							RequestParams pReply = new RequestParams();
							pReply.put("id", ""+newsId);
							pReply.put("toUserId", getItem(position).from_user_id);
							pReply.put("toUserName", getItem(position).from_user_name);
							// The server gets the trimmed text, while the local row below keeps
							// the text as typed.
							pReply.put("content", etTitle.getText().toString().trim());
							IFNetworkGeneralAction.postData(instance.get(), DetailReplyAdapter.this, ConstantUrl.POST_ADDCOMMENT, pReply, Comment.class, NET_ADD_COMMENT);
							// 添加到显示列表中
							Reply reply = new Reply();
							// The row starts with an empty commentid; onSuccessReply later copies
							// the server's id into it.
							reply.commentid = "";
							reply.post_id = newsId;
							reply.to_user_id = getItem(position).from_user_id;
							reply.to_user_name = getItem(position).from_user_name;
							reply.to_user_logo = getItem(position).from_user_logo;
							reply.from_user_id = ActionCommon.readPreference(instance.get(), "USERID", "");
							reply.from_user_name = ActionCommon.readPreference(instance.get(), "USERNAME", "");
							reply.from_user_logo = ActionCommon.readPreference(instance.get(), "USERLOGO", "");
							reply.content = etTitle.getText().toString();
							// Time is kept in whole seconds.
							reply.time = System.currentTimeMillis()/1000;
							// The new row is appended at the end of the list, whatever row was
							// tapped.
							replyList.add(reply);
							notifyDataSetChanged();
							
							GetFocus4Edit.hideIMM(instance.get());
							dialog.dismiss();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel_button_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GetFocus4Edit.hideIMM(instance.get());
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				((InputMethodManager) instance.get().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		dialog.show();
	}
	
}
