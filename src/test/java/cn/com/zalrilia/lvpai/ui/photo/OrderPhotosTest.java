/*
 * Drives the order-photo screens against the Backend tables. Each test logs in, opens an order
 * detail by its id, walks the following screens by clicking ids or shown text, and checks toasts,
 * titles and the rows Backend holds afterwards. The helpers at the end find views by id inside a
 * list or grid (unwrapping a pull-to-refresh view first) or by visible text in the newest dialog
 * or top activity, click them, and call host.run before the next assertion reads the screen. Tests
 * that choose a picture write a PNG with picture() and register Gallery under the "media"
 * authority. Gallery.pictures is static, so each of these tests assigns it before registering the
 * provider.
 */
package cn.com.zalrilia.lvpai.ui.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.commonactivity.HuAlbumActivity;
import cn.com.zalrilia.lvpai.ui.order.CommentActivity;
import cn.com.zalrilia.lvpai.ui.order.LogisticsActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderDetailActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderJudgeActivity;
import cn.com.zalrilia.lvpai.ui.order.OrderTimelineActivity;
import cn.com.zalrilia.lvpai.ui.photocompleted.PhotoCompletedActivity;
import cn.com.zalrilia.lvpai.ui.photocompleted.PhotoPreviewActivity;
import cn.com.zalrilia.lvpai.ui.photocompleted.PhotoPreviewDetailActivity;

/** An order's photos (negatives to retouch, album photos, retouched photos), its rating and comment, its shipment and its timeline. */
public class OrderPhotosTest extends JobTest {
	@Test
	public void pickNegativesToRetouch() throws Exception {
		Login.as(this, "13800000002", "abc123");
		Activity d = detail("50");
		assertEquals("查看底片", text(d, R.id.order_status));
		click(R.id.select_pic);
		PhotoNegativeActivity n = await(PhotoNegativeActivity.class, 3000);
		assertEquals("挑选精修底片(0/3)", text(n, R.id.title));
		click(R.id.next);
		assertEquals("您还可以挑选3张底片！", toast());
		// Four taps against a limit of three: the fourth is refused with a toast and the title
		// stays at 3/3.
		for (int i = 0; i < 4; i++) pick(n, i);
		assertEquals("最多只能挑选3张底片", toast());
		assertEquals("挑选精修底片(3/3)", text(n, R.id.title));
		click(R.id.next);
		assertEquals("50", await(PhotoListActivity.class, 3000).getIntent().getStringExtra("orderid"));
		// status 82: the picks are sent from this screen
		Activity d2 = detail("51");
		click(R.id.select_pic);
		n = await(PhotoNegativeActivity.class, 3000);
		// "完成" with nothing picked is refused, and the toast gives the one slot still open on
		// order 51.
		click("完成");
		assertEquals("您还可以挑选1张底片！", toast());
		pick(n, 1);
		click("完成");
		assertTrue(n.isFinishing());
		// The detail only shows the new status after it has been handed n's result, so the status
		// check has to come after this call.
		back(d2, n);
		assertEquals("精修中", text(d2, R.id.order_status));
	}

	@Test
	public void pickPhotosForAlbums() throws Exception {
		Login.as(this, "13800000002", "abc123");
		// Sets isEpic on photos 501 to 503 before any screen loads; the ids stored below come from
		// these rows.
		for (int id = 501; id <= 503; id++) Backend.find("orderPhotos", id).put("isEpic", 1);
		detail("50");
		click(R.id.select_pic);
		click(R.id.next);
		PhotoListActivity l = await(PhotoListActivity.class, 3000);
		assertEquals("已选0/2张", text(cell(l, R.id.gridview, 0), R.id.tv_content));
		item(l, R.id.gridview, 0);
		PhotoSelectActivity s = await(PhotoSelectActivity.class, 3000);
		assertEquals("选择相片（0 / 2）", text(s, R.id.title));
		click(R.id.btn_ok);
		assertEquals("请选择相片", toast());
		// Three boxes against a limit of two: the third tap is refused, so the title reads 2/2 and
		// only the first two ids are saved.
		for (int i = 0; i < 3; i++) cell(s, R.id.gridview, i).findViewById(R.id.cbSelect).performClick();
		assertEquals("选择相片（2 / 2）", text(s, R.id.title));
		click(R.id.btn_ok);
		// The picks are saved on row 1 of orderFactoryGoods as comma-joined ids, in tap order.
		assertEquals("501,502", Backend.find("orderFactoryGoods", 1).get("photoIDs"));
		await(PhotoListActivity.class, 3000);
		// Gives the album list time to reload before its first cell's count is read again.
		host.run(1500);
		assertEquals("已选2/2张", text(cell(l, R.id.gridview, 0), R.id.tv_content));
		click(R.id.btnRight);
		// Finishing is refused while the second album still has no photo.
		assertEquals("请先为每个相册选好相片", toast());
		item(l, R.id.gridview, 1);
		cell(await(PhotoSelectActivity.class, 3000), R.id.gridview, 2).findViewById(R.id.cbSelect).performClick();
		click(R.id.btn_ok);
		await(PhotoListActivity.class, 3000);
		host.run(1500);
		click(R.id.btnRight);
		assertTrue(l.isFinishing());
		// Once every album has its photos, btnRight closes the list and order 50 moves to status
		// 91.
		assertEquals(91, Backend.find("orderDetails", 50).get("orderStatus"));
	}

	@Test
	public void reviewRetouchedPhotos() throws Exception {
		Login.as(this, "13800000002", "abc123");
		Activity d = detail("52");
		assertEquals("精修完成", text(d, R.id.order_status));
		click(R.id.photo);
		PhotoCompletedActivity c = await(PhotoCompletedActivity.class, 3000);
		item(c, R.id.listView, 1);
		PhotoPreviewActivity p = await(PhotoPreviewActivity.class, 3000);
		assertEquals("海景相册", text(p, R.id.title));
		// The button bar is hidden when the preview is reached from the completed list, and shown
		// when it is opened from order 53's detail.
		assertEquals(View.GONE, p.findViewById(R.id.ll_btn).getVisibility());
		item(p, R.id.photo_gridView, 1);
		assertEquals("#2", text(await(PhotoPreviewDetailActivity.class, 3000), R.id.title));
		// Both screens above the completed list are closed directly, so the cancel button that
		// follows belongs to the completed screen.
		host.top().finish();
		p.finish();
		host.run(500);
		click(R.id.cannel);
		// An empty reason is refused with a toast and the dialog stays open, so the reason can be
		// typed into it.
		tap("确定");
		assertEquals("请输入您不满意的理由", toast());
		((TextView) dialog().findViewById(R.id.content)).setText("肤色修得太白");
		tap("确定");
		assertTrue(c.isFinishing());
		back(d, c);
		assertEquals("精修中", text(d, R.id.order_status));
		// status 97: the order's retouched photos, accepted on this screen, lead to rating them
		d = detail("53");
		click(R.id.photo);
		p = await(PhotoPreviewActivity.class, 3000);
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_btn).getVisibility());
		click(R.id.sure);
		tap("确定");
		OrderJudgeActivity j = await(OrderJudgeActivity.class, 3000);
		// Accepting opens the rating screen with actionType 31, the same extras
		// rateTheRetouchingWithAPhoto opens it with.
		assertEquals("31", j.getIntent().getStringExtra("actionType"));
		assertEquals(121, Backend.find("orderDetails", 53).get("orderStatus"));
	}

	@Test
	public void rateTheRetouchingWithAPhoto() throws Exception {
		Login.as(this, "13800000002", "abc123");
		// Mounted storage, a one-picture gallery and the read permission together give the album
		// screen a readable picture to list.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Gallery.pictures = new String[] {picture()};
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity j = open(OrderJudgeActivity.class, new Intent("fromdetail").putExtra("actionType", "31").putExtra("orderId", "53").putExtra("title", "评价精修"));
		EditText content = (EditText) j.findViewById(R.id.txt_content);
		assertEquals("说说精修照片的感受吧", content.getHint().toString());
		click(R.id.btnRight);
		// Sending with no text shows the hint text as a toast.
		assertEquals("说说精修照片的感受吧", toast());
		ViewGroup judges = (ViewGroup) j.findViewById(R.id.ll_judges);
		// For judge row 0 this taps child 3 of its ll_views, and for row 1 child 4; the stored
		// total rating is then expected to be 5.
		for (int i = 0; i < 2; i++) ((ViewGroup) judges.getChildAt(i).findViewById(R.id.ll_views)).getChildAt(3 + i).performClick();
		assertTrue(((RadioButton) j.findViewById(R.id.btn_recommend)).isChecked());
		click(R.id.chk_niming);
		content.setText("修得很自然");
		item(j, R.id.mGridview, 0);
		// Item 0 of the photo grid opens a chooser, and "从相册选择" in it opens the album screen.
		tap("从相册选择");
		HuAlbumActivity a = await(HuAlbumActivity.class, 3000);
		cell(a, R.id.id_gridView, 0).findViewById(R.id.imgBtnSelect).performClick();
		click(R.id.btnRight);
		await(OrderJudgeActivity.class, 3000);
		click(R.id.btnRight);
		// A longer wait here, since sending includes the photo upload.
		host.run(3000);
		assertEquals("评价成功", toast());
		assertTrue(j.isFinishing());
		Map<String, Object> e = Backend.table("orderEvaluations").get(0);
		assertEquals("修得很自然", e.get("content"));
		assertEquals(5, e.get("totalRating"));
		assertEquals(1, e.get("anonymousType"));
		// The stored images value is one uploaded .jpg address whose file name is made only of
		// word characters.
		assertTrue(String.valueOf(e.get("images")).matches("http://api.example/upload/\\w+\\.jpg"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is the one that tells the order detail to reload, with
		// ischeckedtime set.
		Intent update = sent.get(sent.size() - 1);
		assertEquals(OrderDetailActivity.ORDERDETAIL_ACTION, update.getAction());
		assertTrue(update.getBooleanExtra("ischeckedtime", false));
	}

	@Test
	public void theAlbumStopsAtTheSlotsLeft() throws Exception {
		Login.as(this, "13800000002", "abc123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The second path comes from the first by replacing "sea", and the copy gives the gallery
		// two files with the same bytes.
		String sea = picture(), sand = sea.replace("sea", "sand");
		Files.copy(Paths.get(sea), Paths.get(sand), StandardCopyOption.REPLACE_EXISTING);
		Gallery.pictures = new String[] {sea, sand};
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Intent judge = new Intent("fromdetail").putExtra("actionType", "31").putExtra("orderId", "53").putExtra("title", "评价精修");
		open(OrderJudgeActivity.class, judge);
		// 8 of the 9 photos are stored: the picker stops at the 1 left
		Backend.table("orderEvaluations").get(0).put("images", String.join(",", Collections.nCopies(8, "http://api.example/upload/a.jpg")));
		Activity j = open(OrderJudgeActivity.class, judge);
		// Position 8 comes just after the eight stored photos.
		item(j, R.id.mGridview, 8);
		tap("从相册选择");
		HuAlbumActivity a = await(HuAlbumActivity.class, 3000);
		// Waits at most 25 × 200 ms = 5 s for both gallery pictures to be listed.
		for (int i = 0; i < 25 && list(a, R.id.id_gridView).getCount() < 2; i++) host.run(200);
		cell(a, R.id.id_gridView, 0).findViewById(R.id.imgBtnSelect).performClick();
		cell(a, R.id.id_gridView, 1).findViewById(R.id.imgBtnSelect).performClick();
		// The first selection fills the one slot left, and the second is refused.
		assertEquals("最多只能选择1张图片", toast());
	}

	@Test
	public void commentOnAnOrder() throws Exception {
		Login.as(this, "13800000002", "abc123");
		// orderaction 141 is the status the order is expected to reach once the comment is sent.
		Activity c = open(CommentActivity.class, new Intent().putExtra("orderid", "55").putExtra("orderaction", "141"));
		click(R.id.comment);
		// The rating is checked before the text, so with neither one given only the rating toast
		// shows.
		assertEquals("请轻按或滑动星形来评分！", toast());
		((RatingBar) c.findViewById(R.id.room_ratingbar)).setRating(4);
		click(R.id.comment);
		assertEquals("请输入评论内容吧！", toast());
		type(R.id.content, "摄影师很专业");
		tap("+");
		tap("相册");
		// "+" then "相册" starts a picker for a result; the test answers that request itself with a
		// file Uri of the written picture.
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		String picture = picture();
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
		click(R.id.comment);
		// Polls for at most 5 s until the upload and the comment finish and the screen closes.
		for (int i = 0; i < 25 && !c.isFinishing(); i++) host.run(200);
		assertEquals("评价成功!", toast());
		assertTrue(c.isFinishing());
		Map<String, Object> o = Backend.find("orderDetails", 55);
		assertEquals(141, o.get("orderStatus"));
		@SuppressWarnings("unchecked")
		Map<String, Object> comment = (Map<String, Object>) o.get("comment");
		assertEquals("摄影师很专业", comment.get("content"));
		assertEquals(4, comment.get("rate"));
		// The last path segment of the comment's photo address must equal the key of the first
		// upload row.
		assertEquals(Backend.table("uploads").get(0).get("key"), String.valueOf(comment.get("photos")).replaceAll(".*/", ""));
		// the picture went up through the Qiniu SDK: its address serves the uploaded bytes
		try (java.io.InputStream in = new java.net.URL(String.valueOf(comment.get("photos"))).openStream()) {
			assertArrayEquals(Files.readAllBytes(Paths.get(picture)), in.readAllBytes());
		}
	}

	@Test
	public void trackTheShipment() throws Exception {
		Login.as(this, "13800000002", "abc123");
		Activity d = detail("54");
		assertEquals("产品制作配送", text(d, R.id.order_status));
		click("查看物流");
		LogisticsActivity l = await(LogisticsActivity.class, 3000);
		assertEquals("物流单号：SF1234567890", text(l, R.id.number));
		assertEquals(3, list(l, R.id.infolist).getAdapter().getCount());
		assertEquals("【北京】快件正在派送中，派送员 张师傅 13900000000", text(cell(l, R.id.infolist, 2), R.id.tv_content));
	}

	@Test
	public void theTimelineSharedAndRated() throws Exception {
		Login.as(this, "13800000002", "abc123");
		detail("54");
		click(R.id.btn_timeline);
		OrderTimelineActivity t = await(OrderTimelineActivity.class, 3000);
		AbsListView l = list(t, R.id.listView);
		// Called only to lay the list out, so that shown and row find rows that exist.
		cell(t, R.id.listView, 0);
		assertEquals("三亚蜜月情侣旅拍", text(t, R.id.tv_series_name));
		assertNotNull(shown(l, "产品发货"));
		View shoot = row(l, "完成拍摄");
		// The shipping row's share button is hidden, so sharing is tried on the shoot row instead.
		assertEquals(View.GONE, row(l, "产品发货").findViewById(R.id.btn_share).getVisibility());
		// Sets the share result before the tap, so the share reports success with its toast.
		UMShareAPI.setShareResult(SHARE_MEDIA.WEIXIN, null);
		shoot.findViewById(R.id.btn_share).performClick();
		host.run(500);
		tap("微信好友");
		assertEquals("WEIXIN 分享成功啦", toast());
		shoot.findViewById(R.id.btn_judge).performClick();
		host.run(1500);
		OrderJudgeActivity j = await(OrderJudgeActivity.class, 3000);
		assertEquals("21", j.getIntent().getStringExtra("actionType"));
		// Rating from the timeline passes actionType 21 and the action "fromtimeline", not the
		// "fromdetail" used elsewhere.
		assertEquals("fromtimeline", j.getIntent().getAction());
	}

	/** Taps the pick box of the i-th negative and lets the server answer. */
	void pick(Activity n, int i) throws Exception {
		// The tap goes to the cell's check box, not the cell, as on the real grid.
		cell(n, R.id.gridview, i).findViewById(R.id.cbSelect).performClick();
		host.run(1000);
	}

	/**
	 * The order id is passed as a string under "id".
	 */
	Activity detail(String id) throws Exception {
		return open(OrderDetailActivity.class, new Intent().putExtra("id", id));
	}

	/** Hands the finished screen's result back to its caller, as the system does. */
	void back(Activity caller, Activity done) throws Exception {
		// The result is matched to a request through the intent done was started with; the code
		// and data are whatever done set before finishing.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		host.run(1500);
	}


	/** Taps the i-th item of the list or grid. */
	void item(Activity a, int id, int i) throws Exception {
		AbsListView g = list(a, id);
		g.performItemClick(cell(a, id, i), i, 0);
		host.run(1500);
	}

	/**
	 * Unwraps a pull-to-refresh view to its inner list or grid, and otherwise casts the view
	 * itself.
	 */
	static AbsListView list(Activity a, int id) {
		View v = a.findViewById(id);
		return (AbsListView) (v instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	/**
	 * Forces a 1080 × 4000 px layout so the adapter builds child views; getChildAt(i) then equals
	 * position i only while the list starts at position 0 and the row fits in those 4000 px, and
	 * otherwise it returns null.
	 */
	static View cell(Activity a, int id, int i) {
		AbsListView g = list(a, id);
		g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 1080, 4000);
		return g.getChildAt(i);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The newest dialog's content. */
	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Clicks the view showing this text in the newest dialog, or else in the top activity. */
	void tap(String text) throws Exception {
		Dialog g = ShadowDialog.getLatestDialog();
		// A dialog is only searched while it is still showing; otherwise, or when the dialog has
		// no such text, the top activity is searched.
		View v = g != null && g.isShowing() ? shown(g.getWindow().getDecorView(), text) : null;
		if (v == null) v = shown(host.top().getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		if (v.getParent() instanceof AbsListView) ((AbsListView) v.getParent()).performItemClick(v, ((AbsListView) v.getParent()).getPositionForView(v), 0);
		else v.performClick();
		host.run(1500);
	}

	/** The list's row that shows this text. */
	static View row(AbsListView l, String text) {
		View v = shown(l, text);
		while (v.getParent() != l) v = (View) v.getParent();
		return v;
	}

	/**
	 * Searches depth-first for a view showing exactly the text and returns the first match in
	 * child order; subtrees that are GONE or INVISIBLE are skipped.
	 */
	static View shown(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** A picture on the device's storage. */
	static String picture() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/sea.png");
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.CYAN);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getPath();
	}

	/** The device's picture gallery (MediaStore): the pictures given. */
	public static class Gallery extends ContentProvider {
		/**
		 * Must be assigned before the provider is queried; a null value makes query throw.
		 */
		static String[] pictures;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
			for (String p : pictures) c.addRow(new Object[] {p, "image/png"});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
