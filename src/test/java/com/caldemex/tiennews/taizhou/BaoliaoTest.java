/*
 * Covers the tip-off form, its picture and video pickers, the tip-off feed, and a post's detail
 * screen, against the restarted server replacement. Test files live in a temporary folder and are
 * listed in MediaRows, which answers the app's media-store queries. A pick is done in a set order.
 * addFrom opens the add popup and returns the started intent. picker builds PicSelectActivity from
 * that intent and waits for its grid. The picker's result, or a video Uri, is handed back with
 * receiveResult. Submitting then uploads, and feed and row read the post back as the list draws
 * it.
 */
package com.caldemex.tiennews.taizhou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldemex.tiennews.TestSupport;
import com.caldemex.tiennews.adapter.RebillionAdapter;
import com.caldemex.tiennews.model.RebillionModel;
import com.caldemex.tiennews.server.NewsServer;
import com.caldemex.tiennews.xlist.XListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tip-off tab (BaoliaoActivity with PicSelectActivity and the video picker), the tip-off feed and its detail. */
@RunWith(RobolectricTestRunner.class)
public class BaoliaoTest {

	/**
	 * Holds the picture and video files a test makes; JUnit deletes them after each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Registers MediaRows under the media store's authority, so every media query and insert
		// of the app and of putMedia reaches it. It is set up again for each test, so its rows
		// start empty.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
	}

	/** The device's media store: rows put in with insert, each answering its file path (_data). */
	public static class MediaRows extends ContentProvider {
		/**
		 * One entry per insert: the table Uri as a string and the file path. A row's id is its
		 * 1-based position across all tables together.
		 */
		private final List<String[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri table, ContentValues values) {
			rows.add(new String[] {table.toString(), values.getAsString(MediaStore.MediaColumns.DATA)});
			return ContentUris.withAppendedId(table, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			for (int i = 0; i < rows.size(); i++) {
				Uri table = Uri.parse(rows.get(i)[0]);
				if (uri.equals(table) || uri.equals(ContentUris.withAppendedId(table, i + 1))) {
					cursor.addRow(new Object[] {rows.get(i)[1]});
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Goes through the content resolver, so the row lands in MediaRows, and stores the file's
	 * absolute path in _data.
	 */
	private static Uri putMedia(Uri table, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	/** A real picture file (a copy of a server image) listed in the media store. */
	private File picture(String name) throws Exception {
		// The source image is a relative path, resolved against the working directory, so the test
		// must run from the project root.
		File f = new File(dir.getRoot(), name);
		Files.copy(new File("stubs/server/img/red.png").toPath(), f.toPath());
		putMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f);
		return f;
	}

	/**
	 * setLength makes a file of exactly size bytes without writing data. Only the size matters,
	 * for instance for the upload limit. It returns the media Uri, because a picked video comes
	 * back as intent data.
	 */
	private Uri video(String name, long size) throws Exception {
		File f = new File(dir.getRoot(), name);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(size);
		}
		return putMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f);
	}

	/** Opens the add popup and taps one of its buttons (photo / video); gives the intent started. */
	private static Intent addFrom(BaoliaoActivity b, int button) {
		// Popups are found through the latest one the shadow recorded. getNextStartedActivity
		// removes the intent it returns, so each call sees only the start that followed.
		b.findViewById(R.id.add_pic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(b).getNextStartedActivity();
	}

	/** PicSelectActivity as Baoliao starts it, once the worker has listed n images. */
	private static PicSelectActivity picker(Intent pick, int n) {
		PicSelectActivity p = Robolectric.buildActivity(PicSelectActivity.class, pick).setup().get();
		ListAdapter grid = ((GridView) p.findViewById(R.id.gridview)).getAdapter();
		// The images are listed on a worker thread. getItem(n - 1) throws while fewer rows exist,
		// which counts as not ready. The count must then be exactly n, so extra rows fail the
		// wait.
		TestSupport.await(n + " images listed", () -> {
			try {
				grid.getItem(n - 1);
				return grid.getCount() == n;
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
		});
		return p;
	}

	private static void tap(PicSelectActivity p, int position) {
		GridView grid = p.findViewById(R.id.gridview);
		// Fires the grid's item click listener the way a tap would, with a freshly built row view
		// and the position also used as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String submit(BaoliaoActivity b) {
		// Clears earlier toasts, so a null result means this submit showed none, as when it opens
		// a dialog or hands off to the upload.
		ShadowToast.reset();
		b.findViewById(R.id.btn_submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static RebillionListActivity feed() {
		RebillionListActivity f = Robolectric.buildActivity(RebillionListActivity.class).setup().get();
		XListView list = f.findViewById(R.id.lv_thumb);
		// Waits until the feed's wrapped adapter holds at least one post; the header and footer
		// are not counted.
		TestSupport.await("feed", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		return f;
	}

	/** The feed row (as the adapter draws it) of the post with this title. */
	private static View row(RebillionListActivity f, String title) {
		// Finds the post by title and has the adapter build its row, so the row's sub-views can be
		// checked; a missing title fails the test.
		XListView list = f.findViewById(R.id.lv_thumb);
		ListAdapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < posts.getCount(); i++) {
			if (title.equals(((RebillionModel) posts.getItem(i)).getTitle())) {
				return posts.getView(i, null, list);
			}
		}
		throw new AssertionError("no post " + title);
	}

	@Test
	public void tipOffWithPicturesAndVideoIsPostedAndShowsInFeed() throws Exception {
		// Three pictures are listed, but only the first two grid cells are tapped, so the result
		// must name exactly files one and two.
		File one = picture("one.png"), two = picture("two.png");
		picture("three.png");
		Uri clip = video("clip.mp4", 2048);
		BaoliaoActivity b = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
		TestSupport.loginSeedUser(b);

		Intent pick = addFrom(b, R.id.photo);
		assertEquals(PicSelectActivity.class.getName(), pick.getComponent().getClassName());
		PicSelectActivity p = picker(pick, 3);
		tap(p, 0);
		tap(p, 1);
		Button done = p.findViewById(R.id.finish);
		assertEquals(" 完成(2) ", done.getText().toString());
		done.performClick();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		JSONArray paths = new JSONArray(shadowOf(p).getResultIntent().getStringExtra("imgpaths"));
		// Compared as sets, since the order of the returned paths is not what is being tested.
		assertEquals(new HashSet<>(Arrays.asList(one.getPath(), two.getPath())),
				new HashSet<>(Arrays.asList(paths.getString(0), paths.getString(1))));
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());

		Intent pickVideo = addFrom(b, R.id.video);
		assertEquals(Intent.ACTION_PICK, pickVideo.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pickVideo.getData());
		shadowOf(b).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(clip));
		// The strip is filled asynchronously. Three children means the two pictures plus the
		// video.
		TestSupport.await("strip", () -> ((LinearLayout) b.findViewById(R.id.pic_layout)).getChildCount() == 3);

		// nanoTime makes the title unique, so row finds this post even among seeded posts.
		String title = "桥下发现流浪猫 " + System.nanoTime();
		type(b, R.id.et_title, title);
		type(b, R.id.et_content, "桥洞下有三只小猫，请动物救助站来看看。");
		b.findViewById(R.id.btn_submit).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在上传爆料信息，请稍候...", shadowOf(progress).getMessage().toString());
		// Success is shown by the toast. The form is then cleared, the strip is emptied and the
		// submit button is enabled again.
		TestSupport.await("upload", () -> "爆料成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(b, R.id.et_title));
		assertEquals("", text(b, R.id.et_content));
		assertEquals(0, ((LinearLayout) b.findViewById(R.id.pic_layout)).getChildCount());
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());

		// the feed lists it: the seed user's nick, the content and the two pictures (the video is no picture)
		View row = row(feed(), title);
		// The author is the nick that loginSeedUser stored, showing the upload took the user from
		// prefs.
		assertEquals("台州网友", ((TextView) row.findViewById(R.id.tv_author)).getText().toString());
		assertEquals("桥洞下有三只小猫，请动物救助站来看看。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_two).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_imgtwo).getVisibility());
	}

	@Test
	public void feedOpensPostAndTipOffForm() {
		// The feed's button opens the tip-off form. Tapping a seeded post's row opens
		// RebillionInfoActivity with rebellionId 1, which loads the post's fields and two
		// pictures. The wait covers both the second picture's image and the author face replacing
		// the default u_face.
		RebillionListActivity f = feed();
		f.findViewById(R.id.btn_rb).performClick();
		assertEquals(BaoliaoActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());

		row(f, "路口积水严重").findViewById(R.id.ll_item).performClick();
		Intent open = shadowOf(f).getNextStartedActivity();
		assertEquals(RebillionInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("rebellionId", 0));
		RebillionInfoActivity info = Robolectric.buildActivity(RebillionInfoActivity.class, open).setup().get();
		TestSupport.await("post", () -> text(info, R.id.tv_title).equals("路口积水严重"));
		assertEquals("台州网友", text(info, R.id.tv_author));
		assertEquals("2024-06-14 07:20:00", text(info, R.id.tv_addtime));
		assertEquals("东环大道路口积水已没过脚踝，请有关部门处理。", text(info, R.id.tv_content));
		LinearLayout pictures = info.findViewById(R.id.ll_content);
		assertEquals(2, pictures.getChildCount());
		TestSupport.await("pictures and face", () -> ((ImageView) pictures.getChildAt(1)).getDrawable() != null
				&& shadowOf(((ImageView) info.findViewById(R.id.iv_face)).getDrawable()).getCreatedFromResId() != R.drawable.u_face);

		// a feed row of a five-picture post marks its fourth picture "+5"; reused for a four-picture post, it does not
		RebillionAdapter adapter = new RebillionAdapter(f, true, Arrays.asList(post(5), post(4)));
		View reused = adapter.getView(0, null, f.findViewById(R.id.lv_thumb));
		assertEquals(Arrays.asList("+5"), drawnText(reused.findViewById(R.id.iv_four)));
		adapter.getView(1, reused, f.findViewById(R.id.lv_thumb));
		assertEquals(Arrays.asList(), drawnText(reused.findViewById(R.id.iv_four)));
	}

	/**
	 * A post with pictures copies of one image URL and imgnum set to match.
	 */
	private static RebillionModel post(int pictures) {
		RebillionModel post = new RebillionModel();
		post.setImgnum(pictures);
		post.setImglist(new ArrayList<>(Collections.nCopies(pictures, "http://app.news.example/img/blue.png")));
		post.setAddtime("2024-06-14 07:20:00");
		return post;
	}

	/** The text a view writes when drawn. */
	private static List<String> drawnText(View view) {
		// Catches only the drawText(String, float, float, Paint) overload; the 1×1 bitmap is just
		// a drawing target.
		List<String> texts = new ArrayList<>();
		view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}


	@Test
	public void feedRefreshesAndLoadsOnePageAtATime() {
		RebillionListActivity f = feed();
		XListView list = f.findViewById(R.id.lv_thumb);
		int posts = TestSupport.rows(list).getCount();
		// Lets pending timed work on the main looper run before the gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// pull to refresh, and a touch lays the list out (touch mode) before the first page comes again
		TestSupport.pullDown(list);
		// The pull clears the rows at once, before the refreshed page arrives.
		assertEquals(0, TestSupport.rows(list).getCount());
		list.onTouchModeChanged(true);
		TestSupport.await("refreshed", () -> TestSupport.rows(list).getCount() == posts);

		// a pull while the next page loads is not taken: the rows stay, none comes twice
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Tapping the footer starts loading the next page, so the pull that follows arrives
		// mid-load and must change nothing.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.pullDown(list);
		assertEquals(posts, TestSupport.rows(list).getCount());
		TextView more = list.findViewById(R.id.xlistview_footer_hint);
		// The footer hint returns to its normal text when the load ends. The count still equals
		// the first page, so no row came twice.
		TestSupport.await("next page", () -> f.getString(R.string.xlistview_footer_hint_normal).equals(more.getText().toString()));
		assertEquals(posts, TestSupport.rows(list).getCount());
	}

	@Test
	public void postClosedBeforeItsAnswerCameLoadsNothing() throws Exception {
		// Only create runs, so the detail request is under way when back is pressed and the screen
		// is destroyed.
		ActivityController<RebillionInfoActivity> info = Robolectric.buildActivity(RebillionInfoActivity.class,
				new Intent().putExtra("rebellionId", 1)).create();
		info.get().findViewById(R.id.btn_back).performClick();
		info.destroy();
		long until = System.currentTimeMillis() + 15000;
		// Sleeps while the main looper has nothing queued, up to 15 seconds, until the worker
		// posts the answer.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < until) {
			Thread.sleep(10); // the answer
		}
		shadowOf(Looper.getMainLooper()).idle(); // reaches the closed screen: no picture load starts for it
		// The answer reached the destroyed screen but filled nothing, so the title stays empty.
		assertEquals("", text(info.get(), R.id.tv_title));
	}

	@Test
	public void submitChecksLoginGateBigVideoAndFailedUpload() throws Exception {
		BaoliaoActivity b = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
		type(b, R.id.et_title, "标题");
		type(b, R.id.et_content, "内容");
		// Not logged in: no toast, only the login dialog; accepting it starts UserLoginActivity.
		assertNull(submit(b));
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录后才能爆料，是否登录？", shadowOf(gate).getMessage().toString());
		gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

		TestSupport.loginSeedUser(b);
		type(b, R.id.et_title, "");
		// With a login stored, an empty title or content is refused with a toast, and the button
		// stays enabled for another try.
		assertEquals("请输入标题。", submit(b));
		type(b, R.id.et_title, "标题");
		type(b, R.id.et_content, "");
		assertEquals("请输入内容。", submit(b));
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());

		type(b, R.id.et_content, "内容");
		// A 30000000-byte video is refused with the 30MB message before any upload starts.
		shadowOf(b).receiveResult(addFrom(b, R.id.video), Activity.RESULT_OK, new Intent().setData(video("big.mp4", 30000000)));
		assertEquals("上传的视频大小不能超过30MB", submit(b));
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());

		// offline: the upload fails and the form is kept for a retry
		shadowOf(Looper.getMainLooper()).idle();
		// iv_close is tapped before the next submits, which then get past the size check.
		b.findViewById(R.id.iv_close).performClick();
		// With the server stopped, the upload fails on a worker. The failure toast is awaited, and
		// the server is restarted in finally even if the wait times out.
		NewsServer.stop();
		try {
			assertNull(submit(b));
			TestSupport.await("failure", () -> "爆料失败，请检查您的网络状况。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.startServer();
		}
		assertEquals("标题", text(b, R.id.et_title));
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());

		// An HTML page instead of the expected XML answer ends in the same failure toast, and the
		// form stays usable.
		HttpServer portal = portal("json-app.example"); // an answer that is no XML fails the same way
		try {
			assertNull(submit(b));
			TestSupport.await("failure", () -> "爆料失败，请检查您的网络状况。".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			portal.stop(0);
			TestSupport.startServer();
		}
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());

		// a picked video or picture that is gone by the time of the submit stops it
		File clip = new File(dir.getRoot(), "gone.mp4");
		shadowOf(b).receiveResult(addFrom(b, R.id.video), Activity.RESULT_OK, new Intent().setData(video(clip.getName(), 2048)));
		// The video is listed, but its file is deleted before submit, so reading it fails with a
		// toast before any upload.
		clip.delete();
		assertEquals("视频读取失败，请重新选择。", submit(b));
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		b.findViewById(R.id.iv_close).performClick();
		File pic = picture("gone.png");
		shadowOf(b).receiveResult(addFrom(b, R.id.photo), Activity.RESULT_OK,
				new Intent().putExtra("imgpaths", new JSONArray().put(pic.getPath()).toString()));
		// The same for a picture: handed in as an imgpaths result, deleted, then refused at
		// submit.
		pic.delete();
		assertEquals("图片读取失败，请重新选择。", submit(b));
		assertTrue(b.findViewById(R.id.btn_submit).isEnabled());
	}

	/** Stands in for a network that answers every request to host with a page of its own instead of the server's; NewsServer is stopped. */
	static HttpServer portal(String host) throws Exception {
		// NewsServer is stopped first, and callers must stop this server and call
		// TestSupport.startServer when done. It binds port 80 on the address the host name
		// resolves to. Every path gets the same 200 HTML page.
		NewsServer.stop();
		HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
		portal.createContext("/", ex -> {
			byte[] page = "<html><body>请先登录网络</body>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		portal.start();
		return portal;
	}

	@Test
	public void pickerKeepsEarlierChoiceAndTakesAtMostTen() throws Exception {
		// Eleven pictures, one more than the picker takes.
		List<File> files = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			files.add(picture("p" + i + ".png"));
		}
		// An imgpaths extra preselects p3, so the count starts at 1.
		PicSelectActivity p = picker(new Intent().putExtra("imgpaths", new JSONArray().put(files.get(3).getPath()).toString()), 11);
		Button done = p.findViewById(R.id.finish);
		assertEquals(" 完成(1) ", done.getText().toString());
		for (int i = 0; i < 11; i++) {
			if (i != 3) {
				tap(p, i);
			}
		}
		// Ten taps on the others only reach 10. The last, on p10, is not taken because ten are
		// already chosen.
		assertEquals(" 完成(10) ", done.getText().toString());
		// Tapping the preselected p3 again deselects it, giving 9.
		tap(p, 3);
		assertEquals(" 完成(9) ", done.getText().toString());
		done.performClick();
		JSONArray paths = new JSONArray(shadowOf(p).getResultIntent().getStringExtra("imgpaths"));
		assertEquals(9, paths.length());
		// The result holds p0 but not p3 or p10: the earlier choice can be undone, and a tap past
		// the limit is dropped.
		assertNotEquals(-1, paths.toString().indexOf("p0.png"));
		assertEquals(-1, paths.toString().indexOf("p3.png"));
		assertEquals(-1, paths.toString().indexOf("p10.png"));
	}
}
