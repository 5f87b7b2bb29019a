/*
 * Exercises the photographer screens against the seeded backend. The list screen is opened with
 * the "team" action for a city and with "moreHot". The detail screen is opened by id and its
 * counts, work images and HTML content are checked. The last test shows collecting before login
 * sends the user to the login screen. It then logs in and replies to a comment, praises and
 * uncollects, checking each count change on screen and in the backend.
 */
package cn.com.zalrilia.lvpai.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import cn.com.zalrilia.lvpai.JobTest;
import cn.com.zalrilia.lvpai.Login;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.CmmWebFragment;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/** Photographers: the list (a city's, and the moreHot variant), a photographer's detail, comments and praise/collect. */
public class TeamTest extends JobTest {
	@Test
	public void listsOfACityAndHot() throws Exception {
		TeamListActivity a = list(new Intent("team").putExtra("cityID", "1"));
		ListView list = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.mListView)).getRefreshableView();
		// Header and footer views are excluded, so city 1 has four photographers and moreHot has
		// three.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Position 1 is passed straight to the list, so it includes its header rows. It opens a
		// photographer's detail.
		list.performItemClick(null, 1, 1);
		host.run(1500);
		assertEquals("张伟", ((TextView) host.top().findViewById(R.id.tvName)).getText().toString());
		a = list(new Intent("moreHot"));
		list = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.mListView)).getRefreshableView();
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Opens the list with the action and extras its callers send. */
	TeamListActivity list(Intent i) throws Exception {
		// The caller's action and extras are kept, and only the target class is set.
		host.start(i.setClass(RuntimeEnvironment.getApplication(), TeamListActivity.class));
		// The value host.run returns is cast to the list screen, so the list must be the top
		// activity once the run ends.
		return (TeamListActivity) host.run(1500);
	}

	@Test
	public void detailWithWorksAndHtml() throws Exception {
		TeamDetailActivity a = (TeamDetailActivity) open(TeamDetailActivity.class, new Intent().putExtra("id", "1"));
		assertEquals("张伟", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
		assertEquals("58", ((TextView) a.findViewById(R.id.tvPraise)).getText().toString());
		assertEquals("12", ((TextView) a.findViewById(R.id.tvStars)).getText().toString());
		assertEquals("热门评论:(1)", ((TextView) a.findViewById(R.id.comment)).getText().toString());
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.images)).getChildCount());
		CmmWebFragment web = (CmmWebFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The profile HTML reaches the web fragment as its "content" argument, so checking that
		// argument shows the photographer's data was passed on.
		assertTrue(web.getArguments().getString("content").contains("张伟"));
	}

	@Test
	public void commentPraiseAndCollect() throws Exception {
		TeamDetailActivity a = (TeamDetailActivity) open(TeamDetailActivity.class, new Intent().putExtra("id", "1"));
		// Collecting without a login opens the login screen instead. It is closed, and the same
		// detail screen is reused after logging in.
		a.findViewById(R.id.btn_fav).performClick();
		host.run(500);
		assertTrue(host.top() instanceof LoginActivity);
		host.top().finish();
		host.run(300);
		Login.as(this, "13800000001", "abc123");
		EditText et = (EditText) a.findViewById(R.id.et_comment);
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		// Tapping a comment switches the input into reply mode, and its hint names the commenter.
		list.performItemClick(null, 0, 0);
		assertEquals("回复小红的评论", et.getHint().toString());
		et.setText("谢谢推荐");
		// The send action on the keyboard submits the reply. The count rises from 1 to 2, and the
		// new row, the fourth in the comments table, stores user 2 as the one replied to.
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
		host.run(1500);
		assertEquals("热门评论:(2)", ((TextView) a.findViewById(R.id.comment)).getText().toString());
		assertEquals(2, Backend.table("comments").get(3).get("replyUserID"));
		// Praising raises the count from 58 to 59 and shows the praise message on the animation
		// label.
		a.findViewById(R.id.btn_love).performClick();
		host.run(1500);
		assertEquals("59", ((TextView) a.findViewById(R.id.tvPraise)).getText().toString());
		assertEquals("点赞成功", ((TextView) a.findViewById(R.id.tvanimation)).getText().toString());
		// The seeded user has already collected this photographer, so the button now uncollects
		// and the count falls from 12 to 11.
		a.findViewById(R.id.btn_fav).performClick();
		host.run(1500);
		assertEquals("已取消收藏", toast());
		assertEquals("11", ((TextView) a.findViewById(R.id.tvStars)).getText().toString());
	}
}
