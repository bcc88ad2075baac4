/*
 * Runs the app's util and widget helpers under Robolectric on a plain Application and checks what
 * each one visibly produces: formatted strings, spans laid over unchanged text, parsed lists,
 * rearranged view trees and the order of listener callbacks. Each test builds its own input in
 * memory or in the temporary folder. The tests share only the context and the folder rule, so none
 * relies on another running first.
 */
package com.welmelin.welmelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.publish.TakePics;
import com.welmelin.welmelin.widget.ActionSheet;
import com.welmelin.welmelin.widget.BadgeView;
import com.welmelin.welmelin.widget.TagClick;
import com.welmelin.welmelin.widget.TagSelectingTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The rules with branches of util and widget: relative times, emoji spans, xml lists, hashtags,
 * badge, action sheet and the photo EXIF helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; photoFiles writes its JPEG
	 * and the compressed copy there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void relativeTimes() {
		// DateFormatByLong takes seconds, as the old * 1000 below confirms. Each case sits 10 s
		// past a whole unit, so 310 s still truncates to 5 minutes and 10810 s to 3 hours.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", DateFormat.DateFormatByLong(now - 30, c));
		assertEquals("5分钟前", DateFormat.DateFormatByLong(now - 5 * 60 - 10, c));
		assertEquals("3小时前", DateFormat.DateFormatByLong(now - 3 * 3600 - 10, c));
		// 90000 s is 25 hours back and must read as yesterday rather than as a day count.
		assertEquals("昨天", DateFormat.DateFormatByLong(now - 86400 - 3600, c));
		assertEquals("3天前", DateFormat.DateFormatByLong(now - 3 * 86400 - 10, c));
		// Ten days back falls past the relative cases into an absolute date. The expected text
		// uses the same default zone and locale as the code under test.
		long old = now - 10 * 86400;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old * 1000)), DateFormat.DateFormatByLong(old, c));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(old * 1000)), DateFormat.DateFormatByLong(old, true, c));
		// timeDiff counts whole days from the first argument to the second: 86399 s is one second
		// short of a day and gives 0, and 172800 s gives 2.
		assertEquals(0, DateFormat.timeDiff(100, 100 + 86399));
		assertEquals(2, DateFormat.timeDiff(100, 100 + 2 * 86400));
	}

	@Test
	public void emojiBecomeImagesOverTheSameText() throws Exception {
		String text = "a" + EmojiFaceUtils.faceImgNamesCode[0] + "b" + EmojiFaceUtils.faceImgNamesCode[0];
		SpannableString span = EmojiParseMsgUtil.getSpanByString(c, text);
		assertEquals(text, span.toString());
		ImageSpan[] images = span.getSpans(0, span.length(), ImageSpan.class);
		assertEquals(2, images.length);
		// Summing makes the check independent of span order. For a face code L chars long, the
		// images start at 1 and L+2 and end at L+1 and 2L+2. So 5 and 9 hold only for L = 2, with
		// both images sitting exactly over their codes.
		assertEquals(5, span.getSpanStart(images[0]) + span.getSpanStart(images[1]));
		assertEquals(9, span.getSpanEnd(images[0]) + span.getSpanEnd(images[1]));

		SpannableString tagged = new SpannableString("x[e]emoji_3[/e] [E]nothing[/E]");
		// The pattern is case-insensitive, so both tags match it.
		EmojiParseMsgUtil.dealExpression(c, tagged, Pattern.compile("\\[e\\](.*?)\\[/e\\]", Pattern.CASE_INSENSITIVE), 0);
		ImageSpan[] faces = tagged.getSpans(0, tagged.length(), ImageSpan.class);
		// Only one image appears, so the tag naming nothing gets no face while emoji_3 does.
		assertEquals(1, faces.length);
		assertEquals(1, tagged.getSpanStart(faces[0]));
		// The image covers the whole tag: 3 + 7 + 4 = 14 chars, starting after the x.
		assertEquals(15, tagged.getSpanEnd(faces[0]));
	}

	@Test
	public void facePanelInsertsAndDeletes() {
		FrameLayout tool = new FrameLayout(c);
		final List<Object> events = new ArrayList<Object>();
		// The helper is expected to put its face grid into tool as child 0, which is read back
		// below.
		new EmojiSelectFaceHelper(Robolectric.setupActivity(FragmentActivity.class), tool).setFaceOpreateListener(
				new EmojiSelectFaceHelper.OnFaceOprateListener() {
					@Override
					public void onFaceSelected(SpannableString spanEmojiStr) {
						events.add(spanEmojiStr);
					}

					@Override
					public void onFaceDeleted() {
						events.add("deleted");
					}
				});
		GridView grid = (GridView) tool.getChildAt(0);
		// Position 2 selects the third face; the id argument plays no part in what is asserted.
		grid.performItemClick(null, 2, 2);
		// A position one past the last face acts as the delete key.
		grid.performItemClick(null, EmojiFaceUtils.faceImgs.length, 0);
		// Events arrive in click order, so the face comes first and the deletion second.
		SpannableString face = (SpannableString) events.get(0);
		// The reported span holds the face's text code with one image over it, ready to insert
		// into an input.
		assertEquals(EmojiFaceUtils.faceImgNamesCode[2], face.toString());
		assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);
		assertEquals("deleted", events.get(1));
	}

	@Test
	public void xmlLists() {
		// With no tag names, each map is keyed id and name; for the prefix list id holds the
		// country and name holds the dial code.
		ArrayList<HashMap<String, String>> prefixes = UtilXml.getXML(c, R.xml.xml_mobile_prefix);
		assertEquals("中国", prefixes.get(0).get("id"));
		assertEquals("86", prefixes.get(0).get("name"));
		ArrayList<HashMap<String, String>> provinces = UtilXml.getXML(c, R.xml.xml_provinces, "Province", "ProvinceName");
		assertTrue(provinces.size() > 1);
		String pid = provinces.get(0).get("id");
		// The trailing pair filters on attribute PID equal to the first province's id. Such a
		// filter must give fewer cities than the unfiltered call below.
		ArrayList<HashMap<String, String>> cities = UtilXml.getXML(c, R.xml.xml_cities, "City", "CityName", "PID", pid);
		assertTrue(cities.size() > 0);
		assertTrue(cities.size() < UtilXml.getXML(c, R.xml.xml_cities, "City", "CityName").size());
		// An id that matches nothing yields an empty list rather than null.
		assertEquals(0, UtilXml.getXML(c, R.xml.xml_districts, "District", "DistrictName", "CID", "no such id").size());
	}

	@Test
	public void hashtagsAreClickable() {
		final List<CharSequence> clicked = new ArrayList<CharSequence>();
		// Half-width and full-width hash pairs both count as tags. The empty pair ## makes no
		// span, hence two spans.
		SpannableStringBuilder ss = new TagSelectingTextView().addClickablePart("me: a #cat# b ＃dog＃ ##", new TagClick() {
			@Override
			public void clickedTag(CharSequence text) {
				clicked.add(text);
			}
		}, 0, "#345d99");
		ClickableSpan[] spans = ss.getSpans(0, ss.length(), ClickableSpan.class);
		assertEquals(2, spans.length);
		// The handlers ignore the view, so null is enough to fire them.
		for (ClickableSpan span : spans) {
			span.onClick(null);
		}
		// contains is used because getSpans order is not guaranteed; the reported text keeps its
		// hash marks.
		assertTrue(clicked.contains("#cat#"));
		assertTrue(clicked.contains("＃dog＃"));
	}

	@Test
	public void badgeWrapsItsTarget() {
		LinearLayout parent = new LinearLayout(c);
		// A sibling at index 0 makes the check show that the wrapper takes the target's own index,
		// 1, and not the end of the parent.
		parent.addView(new View(c));
		View target = new View(c);
		parent.addView(target, new LinearLayout.LayoutParams(40, 30));
		// Creating the badge swaps the target in its parent for a FrameLayout that takes over the
		// 40x30 params. The target becomes child 0 and the badge child 1.
		BadgeView badge = new BadgeView(c, target);
		FrameLayout container = (FrameLayout) parent.getChildAt(1);
		assertEquals(40, container.getLayoutParams().width);
		assertEquals(target, container.getChildAt(0));
		assertEquals(badge, container.getChildAt(1));
		// The badge starts hidden until show is called.
		assertEquals(View.GONE, badge.getVisibility());
		badge.show();
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.hide();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void actionSheetReportsTheChosenIndex() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		final List<String> events = new ArrayList<String>();
		ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel_button_title)
				.setOtherButtonTitles("a", "b")
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						events.add("dismiss " + isCancel);
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						events.add("click " + index);
					}
				}).show();
		// show commits a fragment transaction that runs later; this forces it so the sheet's views
		// exist before they are searched.
		activity.getSupportFragmentManager().executePendingTransactions();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The sheet adds its root as the last child of the content view, with the button panel as
		// that root's first child.
		ViewGroup root = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		ViewGroup panel = (ViewGroup) root.getChildAt(0);
		// The panel's children are a, b and then the cancel button, whose resource text is 取消.
		assertEquals("取消", ((Button) panel.getChildAt(2)).getText().toString());
		// Clicking button b must report index 1. The dismissal that follows needs one more flush
		// to reach the listener.
		panel.getChildAt(1).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		// The click is reported before the dismissal, and a dismissal caused by a button click is
		// not a cancel.
		assertEquals("[click 1, dismiss false]", events.toString());
	}

	@Test
	public void photoFiles() throws Exception {
		File src = tmp.newFile("p.jpg");
		Bitmap bmp = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
		FileOutputStream fos = new FileOutputStream(src);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		assertEquals("3000x2000", TakePics.getImageSize(src.getPath()));
		// Bitmap.compress writes no GPS tags, so a fresh JPEG reads back as an empty string.
		assertEquals("", TakePics.getGeoDegree(src.getPath()));
		// The negative longitude checks that the west sign survives the round trip through the
		// EXIF tags.
		TakePics.writeInLatLng(src.getPath(), 39.9, -116.3);
		String dst = src.getPath() + "compressed";
		// The 3000x2000 source comes out at 750x500, a quarter on each side with the aspect ratio
		// kept. The GPS tags written above must be carried into the copy.
		TakePics.getCompressPic(src.getPath(), dst);
		assertEquals("750x500", TakePics.getImageSize(dst));
		// The location reads back as latitude and longitude joined by an underscore.
		String[] latLng = TakePics.getGeoDegree(dst).split("_");
		// The 1e-4 tolerance allows for EXIF storing degrees, minutes and seconds as rationals.
		assertEquals(39.9, Double.parseDouble(latLng[0]), 1e-4);
		assertEquals(-116.3, Double.parseDouble(latLng[1]), 1e-4);
	}
}
