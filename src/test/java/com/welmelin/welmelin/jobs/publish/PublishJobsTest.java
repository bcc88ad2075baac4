/*
 * Drives the publish flow from its starting screens under Robolectric. The gallery fragment lists
 * the JPEGs that Photos serves, the publish fragment composes text, tags and category, and posting
 * yields an intent for ServicePublish. The test then runs that service itself, so the upload
 * reaches the server's store. Results are read from fragment views looked up by their class simple
 * name, from dialogs and toasts, from windows added to the window manager, and from the store's
 * posts, files and log under its lock. Most helpers first call waitUntil(() -> true) so that
 * pending work settles.
 */
package com.welmelin.welmelin.jobs.publish;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.welmelin.welmelin.AppTest;
import com.welmelin.welmelin.AppTestRunner;
import com.welmelin.welmelin.Backend;
import com.welmelin.welmelin.MUSoftApplication;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.game.ActGameDetail;
import com.welmelin.welmelin.activity.publish.ActPublish;
import com.welmelin.welmelin.activity.publish.ActPublishNew;
import com.welmelin.welmelin.activity.publish.PhotoFragment;
import com.welmelin.welmelin.activity.publish.PhotoGalleryFragment;
import com.welmelin.welmelin.activity.publish.PhotoPreviewFragment;
import com.welmelin.welmelin.activity.publish.PublishFragment;
import com.welmelin.welmelin.activity.publish.ServicePublish;
import com.welmelin.welmelin.activity.publish.TakePics;
import com.welmelin.welmelin.model.PhotoFolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static com.welmelin.welmelin.Backend.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing photos (J29-J32) and the older publish screen, run from their starts against the stand-in server. */
public class PublishJobsTest extends AppTest {
	/**
	 * Single-permission arrays, compared with what the screens request and passed back as results.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION}, CAMERA = {Manifest.permission.CAMERA};
	/**
	 * A one-entry grant that matches those arrays.
	 */
	private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
	private Context app;

	@Before
	public void storage() {
		app = RuntimeEnvironment.getApplication();
		// Storage must be mounted before any screen queries the media store. The grants let
		// screens skip permission requests unless a test denies them again.
		Photos.mount();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION[0], CAMERA[0]);
	}

	@Test
	public void j29PicksPhotosFromFoldersAndPreviewsThem() throws Exception {
		Backend.signIn("13800110001", "pw11");
		// Modified at seconds 1000, 3000 and 2000, so newest-first order is b, c, a.
		String a = Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, null, null);
		String b = Photos.photo("Pictures", "b.jpg", 30, 40, 0x00ff00, 3000, null, null);
		String c = Photos.photo("Pictures", "c.jpg", 20, 20, 0x0000ff, 2000, null, null);
		// A zero-length .jpg that Photos lists but the gallery leaves out of its cells.
		new File(Environment.getExternalStorageDirectory(), "Pictures/empty.jpg").createNewFile();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With GPS off, the camera tab first asks to open location settings; the negative button
		// goes on to the gallery.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		main.findViewById(R.id.mMainCameraRb).performClick();
		AlertDialog gps = dialog();
		assertEquals(app.getString(R.string.gps_setting_message), shadowOf(gps).getMessage().toString());
		gps.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ActPublishNew pub = gallery(started(main, ActPublishNew.class));
		// The camera cell comes first, with an empty string as its item.
		assertEquals(Arrays.asList("", b, c, a), cells(pub));

		pub.findViewById(R.id.gallery_button).performClick();
		ListView folders = folders();
		// Folder 0 holds all 3 photos, and the others are named by directory with their counts.
		assertEquals("3 Pictures 2 Camera 1", folder(folders, 0).getCount() + " " + folder(folders, 1).getName() + " " + folder(folders, 1).getCount()
				+ " " + folder(folders, 2).getName() + " " + folder(folders, 2).getCount());
		// The Pictures folder has no camera cell, so cell 1 is c. Back in folder 0, cell 3 is a,
		// so the selection is c then a in tap order.
		folders.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList(b, c), cells(pub));
		tick(pub, 1);
		pub.findViewById(R.id.gallery_button).performClick();
		folders().performItemClick(null, 0, 0);
		tick(pub, 3);
		assertEquals(Arrays.asList(c, a), pub.getSelectedPhotos());
		assertEquals("预览(2) 发送(2/9)", text(pub.getWindow().getDecorView(), R.id.preview_button) + " " + text(pub.getWindow().getDecorView(), R.id.send_button));

		pub.findViewById(R.id.preview_button).performClick();
		View preview = view(pub, PhotoPreviewFragment.class);
		// The preview opens on the first selected photo, c.
		assertEquals("1/2 原图", text(preview, R.id.tv_title) + " " + text(preview, R.id.full_image_button));
		preview.findViewById(R.id.full_image_background).performClick();
		// Checking full image shows c's formatted file size and marks c for a full upload.
		assertEquals("原图(" + Formatter.formatFileSize(app, new File(c).length()) + ")", text(preview, R.id.full_image_button));
		assertTrue(pub.isFullImageChecked(c));
		preview.findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		GridView chosen = (GridView) view(pub, PublishFragment.class).findViewById(R.id.photo_grid_view);
		// The compose grid holds the two photos plus a last cell that reopens the gallery.
		assertEquals(3, chosen.getAdapter().getCount());

		// Cell 2 is that extra cell. Backing out of the gallery it opens removes the gallery
		// fragment and keeps the selection.
		chosen.performItemClick(null, 2, 0);
		pub.getSupportFragmentManager().executePendingTransactions();
		pub.onBackPressed();
		Backend.settle();
		assertNull(pub.getSupportFragmentManager().findFragmentByTag("PhotoGalleryFragment"));
		assertEquals(3, chosen.getAdapter().getCount());
	}

	@Test
	public void j29ShotTakenWhileTheScreenIsRecreatedJoinsTheSelection() throws Exception {
		Backend.signIn("13800110009", "pw11");
		String a = Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, null, null);
		ActivityController<ActPublishNew> controller = Robolectric.buildActivity(ActPublishNew.class).setup();
		assertTrue(waitUntil(() -> controller.get().findViewById(R.id.bottom).getVisibility() == View.VISIBLE));
		// Ticks a, which is cell 1, before tapping the camera cell 0.
		tick(controller.get(), 1);
		grid(controller.get()).performItemClick(null, 0, 0);
		Intent capture = started(controller.get(), null);
		// The camera intent carries a content uri, and Photos.path maps it back to the file the
		// test writes as the shot.
		String shot = Photos.path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Photos.write(new File(shot), 64, 48, 0x0000ff);
		Bundle state = new Bundle();
		// Tears the activity down with its state saved. The capture result is then delivered to a
		// new instance built from that state, before it resumes.
		controller.pause().saveInstanceState(state).stop().destroy();
		ActivityController<ActPublishNew> again = Robolectric.buildActivity(ActPublishNew.class).create(state).start().restoreInstanceState(state);
		shadowOf(again.get()).receiveResult(capture, Activity.RESULT_OK, null);
		again.resume();
		waitUntil(() -> true);
		// The restored selection keeps a and appends the shot.
		assertEquals(Arrays.asList(a, shot), again.get().getSelectedPhotos());
		assertEquals(3, ((GridView) view(again.get(), PublishFragment.class).findViewById(R.id.photo_grid_view)).getAdapter().getCount());
	}

	@Test
	public void j29CameraCellShootsALocatedPhotoAndTheLocationAnswerOpensNoCamera() throws Exception {
		Backend.signIn("13800110002", "pw11");
		// Both permissions are denied, so the screen has to request location on start.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION[0], CAMERA[0]);
		Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, null, null);
		ActivityController<ActPublishNew> controller = Robolectric.buildActivity(ActPublishNew.class).setup();
		ActPublishNew pub = controller.get();
		assertArrayEquals(LOCATION, shadowOf(pub).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION[0]);
		// Granting location must not start the camera, and the loop drains every started activity
		// to check that.
		pub.onRequestPermissionsResult(0, LOCATION, GRANTED);
		for (Intent i; (i = shadowOf(pub).getNextStartedActivity()) != null; )
			assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// A network fix lets the gallery finish loading.
		shadowOf((LocationManager) pub.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil(() -> pub.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);

		GridView grid = (GridView) pub.findViewById(R.id.gv_photo);
		// Tapping the camera cell asks for the camera permission, and request code 1 answers it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertArrayEquals(CAMERA, shadowOf(pub).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA[0]);
		pub.onRequestPermissionsResult(1, CAMERA, GRANTED);
		Intent capture = started(pub, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		String shot = Photos.path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The shot goes into a welmelin folder, named with a 14-digit stamp.
		assertTrue(shot, shot.matches(".*/welmelin/IMG\\d{14}\\.jpg"));
		Photos.write(new File(shot), 64, 48, 0x0000ff);
		// The result arrives while the activity is stopped, and the selection is checked after it
		// restarts.
		controller.pause().stop();
		shadowOf(pub).receiveResult(capture, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		waitUntil(() -> true);
		assertEquals(Arrays.asList(shot), pub.getSelectedPhotos());
		assertEquals(2, ((GridView) view(pub, PublishFragment.class).findViewById(R.id.photo_grid_view)).getAdapter().getCount());
		// The fix's coordinates were written into the shot's EXIF and read back as lat_lng.
		assertEquals("31.2_121.5", TakePics.getGeoDegree(shot));

		Backend.settle();
		((GridView) view(pub, PublishFragment.class).findViewById(R.id.photo_grid_view)).performItemClick(null, 1, 0);
		assertTrue(waitUntil(() -> pub.getSupportFragmentManager().findFragmentByTag("PhotoGalleryFragment").getView()
				.findViewById(R.id.bottom).getVisibility() == View.VISIBLE));
		grid(pub).performItemClick(null, 0, 0);
		Intent second = started(pub, null);
		String shot2 = Photos.path((Uri) second.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Photos.write(new File(shot2), 64, 48, 0x00ff00);
		shadowOf(pub).receiveResult(second, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(shot, shot2), pub.getSelectedPhotos());
	}

	@Test
	public void j30ComposesTagsCategoryAndHandsThePostToTheService() throws Exception {
		Backend.signIn("13800110003", "pw11");
		String a = Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, null, null);
		String b = Photos.photo("DCIM/Camera", "b.jpg", 30, 40, 0x00ff00, 2000, null, null);
		String c = Photos.photo("DCIM/Camera", "c.jpg", 20, 20, 0x0000ff, 3000, null, null);
		// Newest first, cells 1 and 2 are c then b.
		ActPublishNew pub = gallery(null);
		tick(pub, 1, 2);
		Fragment gallery = pub.getSupportFragmentManager().findFragmentByTag("PhotoGalleryFragment");
		// Detaching and reattaching the gallery rebuilds its view. The selection survives, as the
		// 1/2 count in the preview below shows.
		pub.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
		pub.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
		assertTrue(waitUntil(() -> pub.findViewById(R.id.bottom).getVisibility() == View.VISIBLE));
		pub.findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		View compose = view(pub, PublishFragment.class);
		LinearLayout tags = (LinearLayout) compose.findViewById(R.id.hash_tag_linear_layout);
		((TextView) compose.findViewById(R.id.photo_description)).setText("晚霞");

		// hashtagDialog taps add tag and picks a source: item 1 lists the games and item 0 lets
		// the user type a tag. Game item 1 gives #街拍#.
		AlertDialog games = hashtagDialog(compose, 1);
		assertEquals("捉迷藏，看世界", games.getListView().getAdapter().getItem(0));
		shadowOf(games).clickOnItem(1);
		games.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog typed = hashtagDialog(compose, 0);
		// Confirming the typed dialog with nothing entered adds no chip.
		typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		typed = hashtagDialog(compose, 0);
		((TextView) typed.findViewById(R.id.et)).setText("猫");
		typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertEquals("#街拍# X |#猫# X |+ 添加标签|", chips(tags));
		// Confirming the games list again, with no new choice made, leaves the chips as they were.
		hashtagDialog(compose, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertEquals("#街拍# X |#猫# X |+ 添加标签|", chips(tags));
		// Tapping a chip removes it. The last child is the add button, not a tag.
		tags.getChildAt(1).performClick();
		assertEquals("#街拍# X |+ 添加标签|", chips(tags));
		compose.findViewById(R.id.category_background).performClick();
		AlertDialog categories = dialog();
		// There are 26 categories. Item 11 shows 美食 and is sent to the service as Food.
		assertEquals(26, categories.getListView().getAdapter().getCount());
		shadowOf(categories).clickOnItem(11);
		assertEquals("美食", text(compose, R.id.category));

		GridView photos = (GridView) compose.findViewById(R.id.photo_grid_view);
		photos.performItemClick(null, 0, 0);
		View preview = view(pub, PhotoPreviewFragment.class);
		assertEquals("1/2", text(preview, R.id.tv_title));
		// Deleting in the preview drops c and leaves only b. Backing out then removes every
		// PhotoFragment.
		preview.findViewById(R.id.delete_button).performClick();
		assertEquals("1/1", text(preview, R.id.tv_title));
		pub.onBackPressed();
		assertTrue(pub.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PhotoFragment));
		photos.performItemClick(null, 1, 0);
		waitUntil(() -> ((PhotoGalleryFragment) pub.getSupportFragmentManager().findFragmentByTag("PhotoGalleryFragment")).getView()
				.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
		// Cell 1 of the reopened gallery is c, which is appended after b.
		tick(pub, 1);
		pub.getSupportFragmentManager().findFragmentByTag("PhotoGalleryFragment").getView().findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		assertEquals(Arrays.asList(b, c), pub.getSelectedPhotos());

		pub.onBackPressed();
		AlertDialog cancel = dialog();
		assertEquals(app.getString(R.string.confirm_cancel_publish), shadowOf(cancel).getMessage().toString());
		// Declining the cancel dialog keeps the screen open.
		cancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(pub.isFinishing());
		compose.findViewById(R.id.post_button).performClick();
		Intent service = shadowOf(pub).getNextStartedService();
		HashMap<String, Boolean> expected = new HashMap<>();
		expected.put(b, false);
		expected.put(c, false);
		// No photo was marked for full image, so every path maps to false.
		assertEquals(expected, service.getSerializableExtra("PhotoPathList"));
		// Each tag is followed by a space, so the single tag plus this separator shows two spaces
		// before Food.
		assertEquals("SERVICE_PUBLISH 晚霞 #街拍#  Food", service.getAction() + " " + service.getStringExtra("Content") + " "
				+ service.getStringExtra("HashTags") + " " + service.getStringExtra("Category"));
		// Posting returns to MainActivity with clear-top and single-top, and the publish screen
		// finishes.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started(pub, MainActivity.class).getFlags());
		assertTrue(pub.isFinishing());
	}

	@Test
	public void j31UploadsInTheBackgroundShowsItsStatusAndReportsAFailure() throws Exception {
		Backend.signIn("13800110004", "pw11");
		// Only a carries GPS, and the post takes its 22.5, 114.1.
		String a = Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, 22.5, 114.1);
		String b = Photos.photo("DCIM/Camera", "b.jpg", 30, 40, 0x00ff00, 2000, null, null);
		// MainActivity is kept so that its tab and its teardown of the status can be checked.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		ActPublishNew pub = gallery(null);
		tick(pub, 1, 2);
		Intent service = post(pub, "上传");
		// Log entries from before the upload are skipped when checking the request order.
		int logged = log().size();
		upload(service);
		assertTrue(waitUntil(() -> app.getString(R.string.uploading_succeed).equals(status())));
		// A finished upload switches MainActivity to the home tab.
		assertEquals(R.id.mMainHomeRb, ((RadioGroup) main.findViewById(R.id.mMainRadioGroup)).getCheckedRadioButtonId());
		Store.Post p = post("上传");
		assertEquals(ActionCommon.readPreference(app, "USERID", ""), "" + p.uid);
		assertEquals("22.5 114.1 2", p.lat + " " + p.lng + " " + p.pics.size());
		// The photos are 40x30 and 30x40, so each stored pic has an area of 1200 whichever way it
		// is turned.
		assertTrue(p.pics.get(0).w * p.pics.get(0).h == 1200 && p.pics.get(1).w * p.pics.get(1).h == 1200);
		// After the upload, the log must show addpost followed later by a fetch of the following
		// list.
		assertTrue(String.join("\n", log()), waitUntil(() -> String.join("\n", log().subList(logged, log().size()))
				.matches("(?s).*GET post/addpost .*\nPOST index/getfollowingforlistview .*")));
		// Advancing the main looper two seconds removes the status.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(status());

		// b is deleted from disk while still listed, this time flagged true, and the upload
		// reports failure.
		HashMap<String, Boolean> gone = new HashMap<>();
		gone.put(b, true);
		new File(b).delete();
		upload(new Intent(service).putExtra("PhotoPathList", gone));
		assertTrue(waitUntil(() -> app.getString(R.string.uploading_fail).equals(status())));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(status());

		// With the cookie store cleared, the same upload fails, and only the first post with this
		// content exists.
		IFNetworkManager.getCookieStore().clear();
		upload(service);
		assertTrue(waitUntil(() -> app.getString(R.string.uploading_fail).equals(status())));
		assertEquals(1, count("上传"));
		// Destroying MainActivity removes the floating status.
		mc.pause().stop().destroy();
		assertNull(status());
	}

	@Test
	public void j32GameCameraButtonPostsWithTheGameHashtag() throws Exception {
		Backend.signIn("13800110005", "pw11");
		Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, null, null);
		ActGameDetail game = Robolectric.buildActivity(ActGameDetail.class,
				new Intent(app, ActGameDetail.class).putExtra("GameID", 2).putExtra("GameName", "街拍")).setup().get();
		LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the dialog's positive button opens location settings instead of
		// publishing.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		game.findViewById(R.id.btn_photo).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(game, null).getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		game.findViewById(R.id.btn_photo).performClick();
		// With GPS on, the camera button starts ActPublishNew with the game name as the Hashtag
		// extra, and that extra preselects the chip.
		Intent next = started(game, ActPublishNew.class);
		assertEquals("街拍", next.getStringExtra("Hashtag"));
		ActPublishNew pub = gallery(next);
		tick(pub, 1);
		pub.findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		assertEquals("#街拍# X |+ 添加标签|", chips((LinearLayout) view(pub, PublishFragment.class).findViewById(R.id.hash_tag_linear_layout)));
		Intent service = post(pub, "街头");
		assertEquals("#街拍# ", service.getStringExtra("HashTags"));
		upload(service);
		// The stored content is the description followed by the tag, with no space between or
		// after.
		assertTrue(waitUntil(() -> count("街头#街拍#") == 1));
		assertEquals("街拍", post("街头#街拍#").tags.get(0).name);
	}

	@Test
	public void oldPublishScreenStartedByIntentPicksTagsAndPosts() throws Exception {
		Backend.signIn("13800110006", "pw11");
		// a carries GPS 39.9, 116.3, which the post is expected to carry.
		String a = Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, 39.9, 116.3);
		String b = Photos.photo("Pictures", "b.jpg", 30, 40, 0x00ff00, 2000, null, null);
		ActPublish act = Robolectric.buildActivity(ActPublish.class,
				new Intent(app, ActPublish.class).putExtra("type", "2").putExtra("gameName", "街拍")).setup().get();
		waitUntil(() -> true);
		assertEquals("#街拍#", text(act.getWindow().getDecorView(), R.id.tv_label));
		// Setup starts a pick intent, which is answered with a's media uri.
		pick(act, started(act, null), a);
		assertEquals("1/1", text(act.getWindow().getDecorView(), R.id.tv_picnum));
		act.findViewById(R.id.imgBtnAdd).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.rb_pic).performClick();
		pick(act, started(act, null), a);
		// Picking a again toasts about the duplicate and leaves the count at 1/1.
		assertEquals("图片重复了 1/1", ShadowToast.getTextOfLatestToast() + " " + text(act.getWindow().getDecorView(), R.id.tv_picnum));
		act.findViewById(R.id.imgBtnAdd).performClick();
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.rb_pic).performClick();
		pick(act, started(act, null), b);
		assertEquals("2/2", text(act.getWindow().getDecorView(), R.id.tv_picnum));
		// The crop output goes to crop_b.jpg beside b. The cropped file then replaces b in the
		// list, leaving a and the crop.
		act.findViewById(R.id.btnCrop).performClick();
		Intent crop = started(act, null);
		String cropped = new File(b).getParent() + "/crop_b.jpg";
		assertEquals(cropped, ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Photos.write(new File(cropped), 20, 20, 0x00ff00);
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropped))));

		((TextView) act.findViewById(R.id.etPublicText)).setText("旧版");
		act.findViewById(R.id.btnPost).performClick();
		Intent service = shadowOf(act).getNextStartedService();
		// A TreeMap sorts the keys, so the HashMap's order doesn't matter.
		assertEquals("[" + a + ", " + cropped + "] #街拍#", new java.util.TreeMap<>((HashMap<?, ?>) service.getSerializableExtra("PhotoPathList")).keySet()
				+ " " + service.getStringExtra("HashTags"));
		assertTrue(act.isFinishing());
		upload(service);
		assertTrue(waitUntil(() -> count("旧版#街拍#") == 1));
		assertEquals("39.9 116.3", post("旧版#街拍#").lat + " " + post("旧版#街拍#").lng);

		shadowOf(act).clearNextStartedActivities();
		// Empty grant arrays for the camera (1) and location (0) requests still end in a pick
		// intent.
		act.onRequestPermissionsResult(1, CAMERA, new int[0]);
		act.onRequestPermissionsResult(0, LOCATION, new int[0]);
		assertEquals(Intent.ACTION_PICK, started(act, null).getAction());
	}

	@Test
	public void galleryWithoutStorageSaysSoAndSelectionStopsAtNine() throws Exception {
		Backend.signIn("13800110007", "pw11");
		// With storage removed, the screen toasts and keeps its bottom bar hidden.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActPublishNew none = Robolectric.buildActivity(ActPublishNew.class).setup().get();
		assertEquals(app.getString(R.string.no_sd_card_installed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, none.findViewById(R.id.bottom).getVisibility());

		Photos.mount();
		// Ten 8x8 photos, one more than the limit of nine.
		for (int i = 0; i < 10; i++)
			Photos.photo("DCIM/Camera", i + ".jpg", 8, 8, 0x111111 * i, 1000 + i, null, null);
		ActPublishNew pub = gallery(null);
		// Ticking cell 1 twice selects and then unselects it, and with nothing selected the send
		// button is hidden.
		tick(pub, 1);
		tick(pub, 1);
		assertEquals(View.INVISIBLE, pub.findViewById(R.id.send_button).getVisibility());
		// Cell 1 is ticked again along with nine more. The tenth tick is refused with a toast,
		// leaving nine selected.
		tick(pub, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		assertEquals(app.getString(R.string.max_select_photo_message), ShadowToast.getTextOfLatestToast());
		assertEquals(9, pub.getSelectedPhotos().size());
		assertEquals("发送(9/9)", text(pub.getWindow().getDecorView(), R.id.send_button));
	}

	@Test
	public void onWifiFullImagesGoUpUnchangedUnlessUncheckedAndTheLastDeleteHidesPost() throws Exception {
		Backend.signIn("13800110008", "pw11");
		String a = Photos.photo("DCIM/Camera", "a.jpg", 40, 30, 0xff0000, 1000, null, null);
		String b = Photos.photo("DCIM/Camera", "b.jpg", 30, 40, 0x00ff00, 2000, null, null);
		((MUSoftApplication) app).setNetType(ConnectivityManager.TYPE_WIFI);
		ActPublishNew pub = gallery(null);
		tick(pub, 1, 2);
		pub.findViewById(R.id.preview_button).performClick();
		View preview = view(pub, PhotoPreviewFragment.class);
		assertEquals("原图(" + Formatter.formatFileSize(app, new File(b).length()) + ")", text(preview, R.id.full_image_button));
		preview.findViewById(R.id.full_image_background).performClick();
		assertEquals("原图", text(preview, R.id.full_image_button));
		preview.findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		upload(post(pub, "原图"));
		assertTrue(waitUntil(() -> count("原图") == 1));
		List<Store.Pic> pics = post("原图").pics;
		byte[] original = Files.readAllBytes(new File(a).toPath());
		// Exactly one uploaded file matches a's bytes: a went up unchanged, and b, which was
		// unchecked, did not.
		synchronized (AppTestRunner.server.store) {
			assertEquals(1, (Arrays.equals(original, AppTestRunner.server.store.files.get(pics.get(0).key)) ? 1 : 0)
					+ (Arrays.equals(original, AppTestRunner.server.store.files.get(pics.get(1).key)) ? 1 : 0));
		}

		// A second screen with one photo: deleting it in the preview closes the preview and hides
		// post. Confirming cancel then finishes the screen.
		ActPublishNew again = gallery(null);
		tick(again, 1);
		again.findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		View compose = view(again, PublishFragment.class);
		((GridView) compose.findViewById(R.id.photo_grid_view)).performItemClick(null, 0, 0);
		view(again, PhotoPreviewFragment.class).findViewById(R.id.delete_button).performClick();
		waitUntil(() -> true);
		assertNull(again.getSupportFragmentManager().findFragmentByTag("PhotoPreviewFragment"));
		assertEquals(View.INVISIBLE, compose.findViewById(R.id.post_button).getVisibility());
		again.onBackPressed();
		AlertDialog cancel = dialog();
		assertEquals(app.getString(R.string.confirm_cancel_publish), shadowOf(cancel).getMessage().toString());
		cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertTrue(again.isFinishing());
	}

	private static ActPublishNew gallery(Intent intent) {
		ActPublishNew pub = Robolectric.buildActivity(ActPublishNew.class, intent).setup().get();
		// A visible bottom bar is taken as the sign that the gallery has loaded. A null intent is
		// allowed.
		assertTrue(waitUntil(() -> pub.findViewById(R.id.bottom).getVisibility() == View.VISIBLE));
		return pub;
	}

	private static GridView grid(ActPublishNew pub) {
		// Looks the gallery up by tag on every call, because the fragment and its views can be
		// rebuilt between steps.
		return (GridView) pub.getSupportFragmentManager().findFragmentByTag("PhotoGalleryFragment").getView().findViewById(R.id.gv_photo);
	}

	private static List<String> cells(ActPublishNew pub) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < grid(pub).getAdapter().getCount(); i++)
			l.add((String) grid(pub).getAdapter().getItem(i));
		return l;
	}

	/** Taps the check boxes of the given grid cells. */
	private static void tick(ActPublishNew pub, int... cells) {
		for (int cell : cells) {
			// Waits before each tap so the grid has settled after the previous one. Cell numbers
			// include the camera cell when it is shown.
			waitUntil(() -> true);
			grid(pub).getChildAt(cell).findViewById(R.id.checkbox).performClick();
		}
	}

	/** Sends the selection, types the description and posts; returns the service intent. */
	private static Intent post(ActPublishNew pub, String description) {
		// Sends only when the compose fragment isn't already showing.
		if (pub.getSupportFragmentManager().findFragmentByTag("PublishFragment") == null)
			pub.findViewById(R.id.send_button).performClick();
		waitUntil(() -> true);
		View compose = view(pub, PublishFragment.class);
		((TextView) compose.findViewById(R.id.photo_description)).setText(description);
		compose.findViewById(R.id.post_button).performClick();
		return shadowOf(pub).getNextStartedService();
	}

	/** Runs the service as Android does: created, then the intent handled on its worker thread. */
	private static void upload(Intent service) {
		// Start id 1, flags 0. Callers poll with waitUntil afterwards, because the intent is
		// handled off the test thread.
		Robolectric.buildIntentService(ServicePublish.class, service).create().startCommand(0, 1);
	}

	private static void pick(ActPublish act, Intent pick, String path) {
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick intent with the media uri that Photos derives from the path.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Photos.uri(path)));
	}

	private static Intent started(Activity from, Class<?> to) {
		waitUntil(() -> true);
		// Takes the next started activity in start order, and checks its class only when one is
		// given.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (to != null)
			assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	private static View view(FragmentActivity act, Class<?> fragment) {
		waitUntil(() -> true);
		// Fragments are tagged with their class simple name.
		return act.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName()).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		waitUntil(() -> true);
		// Returns the latest dialog of all, so it must be called right after the action that opens
		// the wanted dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog hashtagDialog(View compose, int item) {
		waitUntil(() -> true);
		// The add-tag button opens a list of sources. The chosen item's dialog then replaces it as
		// the latest.
		compose.findViewById(R.id.add_hash_tag).performClick();
		shadowOf(dialog()).clickOnItem(item);
		return dialog();
	}

	private static String chips(LinearLayout tags) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < tags.getChildCount(); i++)
			s.append(((TextView) tags.getChildAt(i)).getText()).append('|');
		return s.toString();
	}

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Views added directly to the window manager, where the floating status and the folder
		// list are found.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** The floating upload status, or null without one. */
	private static String status() {
		for (View v : windows())
			if (v.findViewById(R.id.uploadingStatus) != null)
				return text(v, R.id.uploadingStatus);
		return null;
	}

	private static ListView folders() {
		waitUntil(() -> true);
		for (View v : windows()) {
			ListView l = listIn(v);
			// Takes the first window whose list starts with a PhotoFolder, and returns null when
			// there is none.
			if (l != null && l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) instanceof PhotoFolder)
				return l;
		}
		return null;
	}

	private static ListView listIn(View v) {
		// Depth-first, returning the first ListView found.
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	private static PhotoFolder folder(ListView folders, int i) {
		return (PhotoFolder) folders.getAdapter().getItem(i);
	}

	private static List<String> log() {
		synchronized (AppTestRunner.server.store) {
			// Copies under the lock so callers can read the copy while the server goes on
			// appending.
			return new ArrayList<>(AppTestRunner.server.store.log);
		}
	}

	private static Store.Post post(String content) {
		synchronized (AppTestRunner.server.store) {
			// Returns the first post with exactly this content, or null when there is none.
			for (Store.Post p : AppTestRunner.server.store.posts.values())
				if (p.content.equals(content))
					return p;
		}
		return null;
	}

	private static int count(String content) {
		synchronized (AppTestRunner.server.store) {
			int n = 0;
			// Counts exact matches, so a post whose content has tags appended only matches the
			// full text.
			for (Store.Post p : AppTestRunner.server.store.posts.values())
				n += p.content.equals(content) ? 1 : 0;
			return n;
		}
	}
}
