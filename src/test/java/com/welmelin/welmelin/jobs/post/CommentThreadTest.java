/*
 * Tests the full comment thread screen and the comments shown inline on a card. Comments are
 * seeded through Poster calls before the card opens, and the thread screen is built from the
 * intent the card starts. Replies, emoji and deletions made there are checked first in the store,
 * then on the thread rows and on the card's comment count, which must follow each change.
 */
package com.welmelin.welmelin.jobs.post;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.detail.ActReplies;
import com.welmelin.welmelin.model.Reply;
import com.welmelin.welmelin.util.EmojiFaceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: the whole thread (ActReplies) and the comments shown on the card. */
public class CommentThreadTest extends CardTest {

	/**
	 * True when the post has a comment with this target value and content; negated, it waits for a
	 * deleted comment to disappear.
	 */
	static boolean comment(Store s, String post, int to, String content) {
		return s.comments.values().stream().anyMatch(k -> k.post == id(post) && k.to == to && k.content.equals(content));
	}

	/** The row of the comment with this text, in a list of replies. */
	static View row(ListView lv, String content) {
		// Matches by the Reply's content, so each test keeps its comment texts unique; only
		// attached rows are searched.
		for (int k = 0; k < lv.getChildCount(); k++) {
			Object item = lv.getItemAtPosition(lv.getPositionForView(lv.getChildAt(k)));
			if (item instanceof Reply && content.equals(((Reply) item).content))
				return lv.getChildAt(k);
		}
		return null;
	}

	@Test
	public void readTheWholeThreadReplyToACommenterWithEmojiAndDeleteOwn() throws Exception {
		String p0 = b.post("other"), p = b.post("busy thread");
		for (String t : new String[] { "c one", "c two", "c three" })
			c.call("/post/addcomment/", "id=" + p + "&content=" + Poster.enc(t));
		b.call("/post/addcomment/", "id=" + p + "&content=owner");
		me.call("/post/addcomment/", "id=" + p + "&content=mine");
		ListView lv = cards(p0, p);
		// The five seeded comments give this total on the card's link; the post without comments
		// hides the link.
		assertEquals("查看全部5条评论", text(lv, p, R.id.view_all_comments));
		assertEquals(View.GONE, card(lv, p0).findViewById(R.id.view_all_comments).getVisibility());
		click(lv, p, R.id.view_all_comments);
		Intent i = next();
		assertEquals(ActReplies.class.getName(), i.getComponent().getClassName());
		ActReplies replies = Robolectric.buildActivity(ActReplies.class, i).setup().get();
		ListView rl = (ListView) replies.findViewById(R.id.lv);
		assertTrue(Backend.waitUntil(() -> row(rl, "c one") != null && row(rl, "mine") != null));
		// Comments by others show no delete button to the signed-in user.
		assertEquals(View.GONE, row(rl, "c one").findViewById(R.id.btn_delete).getVisibility());

		replies.findViewById(R.id.btn_reply).performClick();
		// Sending with an empty box raises a toast instead of posting.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		// Tapping c's comment makes the next send a reply to c, as the hint shows.
		row(rl, "c two").findViewById(R.id.tv_content).performClick();
		EditText et = (EditText) replies.findViewById(R.id.et_reply);
		assertEquals("回复用户0003：", et.getHint().toString());
		replies.findViewById(R.id.btn_face).performClick();
		View faces = replies.findViewById(R.id.add_tool);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The face panel's first child is the emoji grid; item 0 inserts the first face's code
		// into the box.
		GridView grid = (GridView) ((ViewGroup) faces).getChildAt(0);
		grid.performItemClick(null, 0, 0);
		et.append(" hi");
		// The stored text is the face code followed by the typed text, and the thread shows it
		// with exactly one image span.
		String sent = EmojiFaceUtils.faceImgNamesCode[0] + " hi";
		replies.findViewById(R.id.btn_reply).performClick();
		assertTrue(serverUntil(s -> comment(s, p, id(c.id), sent)));
		assertTrue(Backend.waitUntil(() -> row(rl, sent) != null));
		CharSequence shown = ((TextView) row(rl, sent).findViewById(R.id.tv_content)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		// The box is cleared after a send; text sent without choosing a commenter is stored with
		// target 0.
		assertEquals("", et.getText().toString());
		et.setText("to all");
		replies.findViewById(R.id.btn_reply).performClick();
		assertTrue(serverUntil(s -> comment(s, p, 0, "to all")));
		// The two new comments raise the card's count from five to seven.
		assertTrue(Backend.waitUntil(() -> text(lv, p, R.id.view_all_comments).equals("查看全部7条评论")));

		row(rl, "mine").findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = dialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(serverUntil(s -> !comment(s, p, 0, "mine")));
		// Deleting the own comment removes its row and lowers the card's count to six.
		assertTrue(Backend.waitUntil(() -> row(rl, "mine") == null && text(lv, p, R.id.view_all_comments).equals("查看全部6条评论")));
	}

	@Test
	public void cardCommentsReplyToOthersAndDeleteOwn() throws Exception {
		String p = b.post("short thread"), p2 = c.post("quiet");
		c.call("/post/addcomment/", "id=" + p + "&content=hello");
		me.call("/post/addcomment/", "id=" + p + "&content=my own");
		ListView lv = cards(p, p2);
		ListView inline = (ListView) card(lv, p).findViewById(R.id.lv_reply);
		// Both seeded comments show inline on the card.
		assertEquals(2, inline.getChildCount());

		inline.getChildAt(0).findViewById(R.id.tv_content).performClick();
		assertEquals("回复用户0003：", ((EditText) dialog().findViewById(R.id.et)).getHint().toString());
		// An empty reply just closes the dialog.
		answer("");
		assertFalse(dialog().isShowing());
		inline.getChildAt(0).findViewById(R.id.tv_content).performClick();
		answer("hello back");
		assertTrue(serverUntil(s -> comment(s, p, id(c.id), "hello back")));
		assertTrue(Backend.waitUntil(() -> row(inline, "hello back") != null));

		// Tapping one's own inline comment asks to delete it instead of replying; the positive
		// button confirms.
		row(inline, "my own").findViewById(R.id.tv_content).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(serverUntil(s -> !comment(s, p, 0, "my own")));
		assertTrue(Backend.waitUntil(() -> row((ListView) card(lv, p).findViewById(R.id.lv_reply), "my own") == null));

		// After b deletes the post, a reply to hello fails: it never appears inline, and the toast
		// starts with -4:.
		b.call("/my/delMyPostByPostId/", "id=" + p);
		row((ListView) card(lv, p).findViewById(R.id.lv_reply), "hello").findViewById(R.id.tv_content).performClick();
		answer("too late");
		assertTrue(Backend.waitUntil(() -> row((ListView) card(lv, p).findViewById(R.id.lv_reply), "too late") == null));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-4:"));
	}
}
