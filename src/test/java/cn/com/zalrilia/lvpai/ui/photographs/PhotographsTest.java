/*
 * Tests the shoot-message screens: the paged feed, a message's detail with its images and HTML
 * body, a city's gallery, comments and replies, and love, praise and collect on messages, photos
 * and cities. Each test opens a screen, drives it with clicks, editor actions or drags built from
 * touch events, and checks adapter counts, texts, toasts and Backend rows. Actions that need a
 * user are tried first while logged out, which opens the login screen; that screen is closed,
 * Login.as logs in, and the action is repeated. pull drags a pull-to-refresh view so that a
 * refresh or a next page is loaded.
 */
package cn.com.zalrilia.lvpai.ui.photographs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.CmmWebFragment;
import cn.com.zalrilia.lvpai.ui.destination.DestinationDetailActivity;
import cn.com.zalrilia.lvpai.ui.main.LovePathActivity;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/** The shoot-message feed, a message's detail, a city's shoot gallery, comments and replies, love and collect. */
public class PhotographsTest extends JobTest {
	@Test
	public void feedRefreshesAndLoadsMore() throws Exception {
		startApp(2000);
		MainActivity main = await(MainActivity.class, 15000);
		((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		host.run(2000);
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) main.findViewById(R.id.photo_gridView);
		GridView g = (GridView) grid.getRefreshableView();
		assertEquals(20, g.getAdapter().getCount());
		// Moving to the last item lets the upward drag load the next page instead of scrolling.
		g.setSelection(19);
		host.run(300);
		pull(grid, false);
		assertEquals(22, g.getAdapter().getCount());
		g.setSelection(0);
		host.run(300);
		pull(grid, true);
		assertEquals(20, g.getAdapter().getCount());
		// Clicks position 1 with no view; the detail opened is checked by its title.
		g.performItemClick(null, 1, 1);
		host.run(1500);
		assertEquals("洱海的风", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void detailShowsImagesAndHtml() throws Exception {
		PhotographDetailActivity a = (PhotographDetailActivity) open(PhotographDetailActivity.class, new Intent().putExtra("id", "1"));
		host.run(1000);
		assertEquals("海边的婚纱照", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals("爱心值: 36", ((TextView) a.findViewById(R.id.love)).getText().toString());
		assertEquals("热门评论:(2)", ((TextView) a.findViewById(R.id.comment)).getText().toString());
		// Opening the detail is expected to raise the stored viewCount to 12.
		assertEquals(12, Backend.find("shootMessages", 1).get("viewCount"));
		CmmWebFragment web = (CmmWebFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(web.getArguments().getString("content").contains("亚龙湾"));
		LinearLayout images = (LinearLayout) a.findViewById(R.id.images);
		assertEquals(2, images.getChildCount());
		images.getChildAt(1).findViewById(R.id.image).performClick();
		host.run(1000);
		ImagePagerActivity pager = (ImagePagerActivity) host.top();
		// Spaces are removed, so the check holds whatever spacing the indicator uses.
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.indicator)).getText().toString().replace(" ", ""));
	}

	@Test
	public void aFailedCommentPageIsAskedForAgain() throws Exception {
		// 25 comments on the message: a page of 20 and one of 5
		for (int i = 0; i < 23; i++) {
			// Each copy is a new map, so the original row is left as it was and only the id
			// differs.
			Map<String, Object> c = new LinkedHashMap<>(Backend.find("comments", 1));
			c.put("id", 100 + i);
			Backend.table("comments").add(c);
		}
		PhotographDetailActivity a = (PhotographDetailActivity) open(PhotographDetailActivity.class, new Intent().putExtra("id", "1"));
		host.run(1000);
		PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) a.findViewById(R.id.mScrollView);
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		assertEquals(20, list.getAdapter().getCount());
		// page 2 fails once (an unreadable table), and the next pull-up asks for it again
		Object comments = Backend.data.put("comments", "broken");
		// Scrolls well past the content, so the drag that follows starts at the bottom.
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, false);
		assertEquals("服务器错误", toast());
		Backend.data.put("comments", comments);
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, false);
		Set<Object> ids = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("id"));
		assertEquals(25, list.getAdapter().getCount());
		// 25 distinct ids show that page 2 was neither skipped nor added twice after the failure.
		assertEquals(25, ids.size());
	}

	@Test
	public void cityGallery() throws Exception {
		LovePathActivity a = (LovePathActivity) open(LovePathActivity.class, new Intent().putExtra("cityId", "2"));
		host.run(1000);
		GridView g = (GridView) ((PullToRefreshBase<?>) a.findViewById(R.id.photo_gridView)).getRefreshableView();
		assertEquals(7, g.getAdapter().getCount());
		g.performItemClick(null, 0, 0);
		host.run(1500);
		assertEquals("洱海的风", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void commentAndReply() throws Exception {
		PhotographDetailActivity a = (PhotographDetailActivity) open(PhotographDetailActivity.class, new Intent().putExtra("id", "1"));
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		// Tapping a comment while logged out opens the login screen.
		list.performItemClick(null, 1, 1);
		host.run(500);
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		// a blank comment is not sent
		et.setText(" ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.run(500);
		// Still 3 rows: the blank text was not stored.
		assertEquals(3, Backend.table("comments").size());
		// tapping 小红's comment makes it the reply target
		list.performItemClick(null, 1, 1);
		assertEquals("回复小红的评论", et.getHint().toString());
		et.setText("下次一起去");
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.run(1500);
		assertEquals("发送成功", toast());
		assertEquals("热门评论:(3)", ((TextView) a.findViewById(R.id.comment)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		Map<String, Object> reply = Backend.table("comments").get(3);
		// The reply is the fourth row, addressed to user 2 and written by user 1.
		assertEquals(2, reply.get("replyUserID"));
		assertEquals(1, reply.get("userID"));
		// a plain comment after tapping the message
		a.findViewById(R.id.index).performClick();
		et.setText("很喜欢");
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.run(1500);
		assertEquals("热门评论:(4)", ((TextView) a.findViewById(R.id.comment)).getText().toString());
		// The newest comment is at position 0.
		assertEquals("很喜欢", ((Map<?, ?>) list.getAdapter().getItem(0)).get("content"));
		// tapping one's own comment gives a plain comment again
		list.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.hint_comment), et.getHint().toString());
	}

	@Test
	public void loveAndCollect() throws Exception {
		PhotographDetailActivity a = (PhotographDetailActivity) open(PhotographDetailActivity.class, new Intent().putExtra("id", "1"));
		a.findViewById(R.id.btn_love).performClick();
		host.run(500);
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		a.findViewById(R.id.btn_love).performClick();
		host.run(1500);
		assertEquals("点赞成功", toast());
		assertEquals("爱心值: 37", ((TextView) a.findViewById(R.id.love)).getText().toString());
		assertTrue(a.findViewById(R.id.btn_love).isSelected());
		a.findViewById(R.id.btn_love).performClick();
		host.run(1500);
		assertEquals("已取消点赞", toast());
		assertEquals("爱心值: 36", ((TextView) a.findViewById(R.id.love)).getText().toString());
		a.findViewById(R.id.btn_fav).performClick();
		host.run(1500);
		assertEquals("收藏成功", toast());
		assertTrue(a.findViewById(R.id.btn_fav).isSelected());
		// the photo viewer praises a photo by its id
		ImagePagerActivity p = (ImagePagerActivity) open(ImagePagerActivity.class, new Intent().putExtra("image_urls", new String[] {"http://api.example/img/p1.png"})
				.putExtra("image_ids", new String[] {"7"}).putExtra("isPraise", new String[] {"0"}));
		p.findViewById(R.id.btn_parise).performClick();
		host.run(1500);
		assertEquals("点赞成功", ((TextView) p.findViewById(R.id.tvanimation)).getText().toString());
		// The praised flag of the first photo changes from "0" to "1".
		assertEquals("1", p.isPraised[0]);
	}

	@Test
	public void homeListAndCityToggles() throws Exception {
		startApp(2000);
		MainActivity main = await(MainActivity.class, 15000);
		host.run(2000);
		ListView home = (ListView) main.findViewById(R.id.lv_time);
		assertEquals(4, home.getAdapter().getCount());
		home.getChildAt(0).findViewById(R.id.iv_btn_fav).performClick();
		host.run(500);
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		home.getChildAt(0).findViewById(R.id.iv_btn_fav).performClick();
		host.run(1500);
		assertEquals("点赞成功", toast());
		assertEquals("爱心值: 37", ((TextView) home.getChildAt(0).findViewById(R.id.tv_fav_count)).getText().toString());
		// the love stays after another tab and back, when the row is bound again
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		host.run(1500);
		tabs.getTabWidget().getChildAt(0).performClick();
		host.run(1500);
		// Looked up again after the tab switch, so the check reads the row bound after the return.
		home = (ListView) main.findViewById(R.id.lv_time);
		// The rebound row is expected with a full-width colon and no space, unlike the text set
		// right after the tap.
		assertEquals("爱心值：37", ((TextView) home.getChildAt(0).findViewById(R.id.tv_fav_count)).getText().toString());
		assertTrue(home.getChildAt(0).findViewById(R.id.iv_btn_fav).isSelected());
		// a city's praise (去过) and collect
		DestinationDetailActivity city = (DestinationDetailActivity) open(DestinationDetailActivity.class, new Intent().putExtra("id", "1"));
		city.findViewById(R.id.btn_gone).performClick();
		host.run(1500);
		// Tapping 去过 raises the city's count, which then reads 129.
		assertEquals("有129位旅友去过", ((TextView) city.findViewById(R.id.tv_count)).getText().toString());
		city.findViewById(R.id.btn_fav).performClick();
		host.run(1500);
		assertEquals("收藏成功", toast());
		assertTrue(city.findViewById(R.id.btn_fav).isSelected());
	}

	/** Drags the pull-to-refresh view down (refresh) or up (more) far enough to release into a refresh. */
	void pull(PullToRefreshBase<?> v, boolean down) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The drag starts at the centre of the view.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves at offsets of 40, 240, 440 and 640 px: down adds the offset to the start y and up
		// subtracts it.
		for (int d = 40; d <= 640; d += 200)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x, down ? y + d : y - d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, down ? y + 640 : y - 640, 0));
		// Gives the load started by the release time to answer.
		host.run(2000);
	}
}
