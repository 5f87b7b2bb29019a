/*
 * Shows one photographer's detail page for the "id" intent extra, or for "adValue" when that is
 * non-empty, and lets the user page through comments, post comments and replies, and toggle
 * favorite and praise. initView wires the views, addEvent attaches the pull and send handlers, and
 * initData starts loadData. A successful loadData fills the profile, photo strip and web content,
 * and when refreshComment is set it also reloads comment page 1 through initComment. Posting goes
 * through paraMap: onItemClick stores a contentID to reply to an item, otherwise the send handler
 * stores a targetID, and doComment picks its endpoint by which key is present. Actions that need a
 * login open LoginActivity for a result, and onActivityResult retries favorite or praise when it
 * succeeds.
 */
package cn.com.zalrilia.lvpai.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.CommentAdapter;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.CmmWebFragment;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MyListView;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles view clicks for back, favorite, praise and the reply reset, and comment-list item clicks
 * that choose whom a reply goes to.
 */
public class TeamDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tvanimation;
	private Animation animation;
	/**
	 * Praise and favorite counts from the last detail load; doAction moves them by one locally
	 * after each toggle instead of reloading them.
	 */
	private int praiseCount, starCount;
	private MyTextView title;
	private PullToRefreshScrollView mScrollView;
	private ImageView mImageView;
	private LinearLayout imagesView;
	private TextView tvComment;
	/**
	 * id is sent as the target of the detail, comment list, comment and action requests.
	 */
	private String id, adType;
	private TextView tvLocation, tvName, tvPraise, tvStars, tvMotto, tvSex;
	private ImageButton btn_fav, btnLove;
	private CommentAdapter adapter;

	private EditText etComment;

	/**
	 * Request codes for LoginActivity, so onActivityResult knows which action to retry after a
	 * successful login.
	 */
	private final int LOGINRESULT_FAV = 1;
	private final int LOGINRESULT_LOVE = 3;
	private final int COMMENTRESULT = 2;
	/**
	 * Pending comment target: a contentID after a reply is chosen in onItemClick, or a targetID
	 * set just before a new comment is sent. It is emptied after each successful send.
	 */
	private Map<String, Object> paraMap = new HashMap<String, Object>();
	/**
	 * pageIndex is the last comment page that returned rows; a footer pull asks for pageIndex + 1.
	 */
	private int pageIndex = 1, pageSize = 20;
	private Context context;
	/**
	 * Backing list handed to CommentAdapter; page 1 refills this same list in place so the adapter
	 * keeps working on it.
	 */
	List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
	/**
	 * True when the next detail success should also restart comments at page 1; a footer pull
	 * clears it and a header pull sets it again.
	 */
	private boolean refreshComment = true;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_team_detail;
	}

	@Override
	protected int getFragmentContentId() {
		return R.id.content_frame;
	}

	@Override
	public void initView() {
		context = this;
		id = getIntent().getStringExtra("id");
		adType = getIntent().getStringExtra("adType");
		String adValue = getIntent().getStringExtra("adValue");
		// A non-empty adValue extra takes precedence over id.
		if (!StringUtils.isEmpty(adValue))
			id = adValue;
		findViewById(R.id.ivbtn_back).setOnClickListener(this);
		title = (MyTextView) findViewById(R.id.title);
		btn_fav = (ImageButton) findViewById(R.id.btn_fav);
		btn_fav.setOnClickListener(this);
		animation = AnimationUtils.loadAnimation(this, R.anim.anim_praise);
		tvanimation = (TextView) findViewById(R.id.tvanimation);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);
		mImageView = (ImageView) findViewById(R.id.mImageView);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSex = (TextView) findViewById(R.id.tvSex);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvMotto = (TextView) findViewById(R.id.tvMotto);
		tvPraise = (TextView) findViewById(R.id.tvPraise);
		tvStars = (TextView) findViewById(R.id.tvStars);
		imagesView = (LinearLayout) findViewById(R.id.images);
		tvComment = (TextView) findViewById(R.id.comment);
		MyListView listView = (MyListView) findViewById(R.id.comment_list);
		// BOTH enables the header pull, which reloads everything, and the footer pull, which loads
		// more comments.
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(this);
		adapter = new CommentAdapter(context, info);
		listView.setAdapter(adapter);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnLove = (ImageButton) findViewById(R.id.btn_love);
	}

	@Override
	public void addEvent() {
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The header pull reloads the detail, which then resets comments to page
						// 1; the footer pull fetches only the next comment page.
						if (refreshView.isHeaderShown()) {
							refreshComment = true;
							loadData(false);
						} else {
							refreshComment = false;
							initComment(pageIndex + 1);
						}
					}
				});
		etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// An empty box returns false, leaving the key event unhandled and sending nothing.
				if (StringUtils.isEmpty(etComment.getText().toString()))
					return false;
				// Accepts the IME send action or a hardware Enter; event can be null when the
				// action comes from a soft keyboard.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					UserInfoResult user = UserInfoUtils
							.getLoginInfo(TeamDetailActivity.this);
					if (user == null) {
						Intent intent = new Intent(TeamDetailActivity.this,
								LoginActivity.class);
						startActivityForResult(intent, COMMENTRESULT);
					} else {
						String content = "" + etComment.getText();
						if (content.length() == 0) {
							ToastUtil
									.show(TeamDetailActivity.this, "请输入您的评论");
						} else {
							// With no reply target chosen, the comment goes to this page's id.
							// When replying, targetID is removed so doComment takes the reply
							// branch.
							if (!paraMap.containsKey("contentID")) {
								paraMap.put("targetID", id);
							} else {
								paraMap.remove("targetID");
							}
							doComment();
						}
					}
					// Returns true once send or Enter is handled, even if a login screen was
					// opened instead.
					return true;
				}

				return false;
			}
		});
	}

	@Override
	public void initData() {
		loadData(true);
	}

	private void loadData(boolean showProgress) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("r", "photographer/detail");
		if (!StringUtils.isEmpty(id)) {
			map.put("id", id);
		}

		requestDataWithRefresh(map, showProgress,
				new OnRefreshRequestListener() {

					@Override
					public void onSuccess(Map<String, Object> result) {
						// Skipped after a footer pull, so the comment pages already shown are
						// kept.
						if (refreshComment) {
							pageIndex = 1;
							initComment(1);
						}
						// This local map shadows the comment-list field of the same name.
						Map<String, Object> info = (Map<String, Object>) result
								.get("results");
						UIHelper.setImageView(
								StringUtils.toString(info.get("avatar")),
								mImageView, R.drawable.default_img);
						tvName.setText("" + info.get("name"));
						tvSex.setText(info.get("sexLabel") + "  ");
						Map<String, Object> photobaseIDInfo = (Map<String, Object>) info
								.get("photobaseIDInfo");
						// The location text is left unchanged when photobaseIDInfo is absent.
						if (photobaseIDInfo != null)
							tvLocation
									.setText("" + photobaseIDInfo
											.get("storename"));
						tvMotto.setText("" + info.get("motto"));
						praiseCount = StringUtils.toInt(info
								.get("praiseCount"));
						starCount = StringUtils.toInt(info
								.get("collectCount"));
						tvPraise.setText("" + praiseCount);
						tvStars.setText("" + starCount);
						String contentLabel = "" + info.get("contentLabel");
						initWebView(contentLabel);
						// An isCollect of 1 marks the favorite button selected; any other value
						// clears it.
						int isCollect = StringUtils.toInt(info
								.get("isCollect"));
						if (isCollect == 1) {
							btn_fav.setSelected(true);
						} else {
							btn_fav.setSelected(false);
						}
						final String photo = "" + info.get("photo");
						final String[] urls = StringUtils.getImgUrlArr(photo);
						// Cleared first so a refresh does not add a second set of thumbnails.
						imagesView.removeAllViews();
						if ((urls != null) && urls.length > 0) {
							int screeWidth = getResources()
									.getDisplayMetrics().widthPixels;
							int margin = DisplayUtil.dip2px(context, 5);
							// Four margins are reserved for the gaps. With a 1080px screen and a
							// 15px margin, defaultWidth is 1020 and each square image is 340px.
							int defaultWidth = screeWidth - margin * 4;
							// three images fit across the screen width
							int imgWidth = defaultWidth / 3;
							int imgHeight = imgWidth;
							int size = urls.length;
							// The strip is sized for every image plus one margin more than the
							// image count: three images give 1020 + 60 = 1080px, and four give
							// 1360 + 75 = 1435px, wider than that screen.
							int allWidth = imgWidth * size + (size + 1) * margin;
							FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
									allWidth, imgHeight);
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
									imgWidth, imgHeight);
							// Each item gets only a left margin, so the extra margin counted in
							// allWidth falls after the last image.
							params2.setMargins(margin, 0, 0, 0);
							imagesView.setLayoutParams(params1);
							for (int i = 0; i < urls.length; i++) {
								View view = getLayoutInflater().inflate(
										R.layout.image_item_layout, null);
								ImageView imageView = (ImageView) view
										.findViewById(R.id.image);
								ImageLoader.getInstance().displayImage(
										urls[i], imageView);
								// Copied to a final local so each click listener opens the pager
								// at its own image.
								final int position = i;
								imageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												TeamDetailActivity.this,
												ImagePagerActivity.class);
										intent.putExtra("image_urls", urls);
										intent.putExtra("image_index",
												position);
										startActivity(intent);
									}
								});
								imageView.setLayoutParams(params2);
								imagesView.addView(view);
							}
						}
						// Compares the text form, so a missing isPraise reads as not praised.
						if ("1".equals("" + info.get("isPraise"))) {
							btnLove.setBackgroundResource(R.drawable.icon_dopraised);
						} else {
							btnLove.setBackgroundResource(R.drawable.icon_dopraise);
						}
						// The praise button gets its listener only here, so taps before the first
						// successful detail load do nothing.
						btnLove.setOnClickListener(TeamDetailActivity.this);
					}

					@Override
					public void onRefreshCompleted() {
						// Ends both the progress dialog and the pull indicator whether or not the
						// load succeeded.
						dismissProgress();
						mScrollView.onRefreshComplete();
					}
				});

	}

	/**
	 * Requests one page of comments with target type 3 for id. page is final so the callback can
	 * tell page 1 from later pages.
	 */
	private void initComment(final int page) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("r", "userActionContent/list");
		map.put("targetType", "3");
		map.put("targetID", id);
		map.put("page", page);
		map.put("size", pageSize);
		requestData(map, new OnRequestListener() {

			@Override
			public void onFail(Map<String, Object> result) {

			}

			@Override
			public void onCompleted() {
				// BaseFragmentActivity's requestData never calls onFail; onCompleted runs for
				// every reply, failed or not, so the pull indicator is stopped here.
				dismissProgress();
				mScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(Map<String, Object> result) {
				// Stops the pull indicator as soon as a reply arrives, before the list is updated.
				mScrollView.onRefreshComplete();
				Map<String, Object> extraInfo = (Map<String, Object>) result
						.get("extraInfo");
				if (extraInfo != null) {
					// The heading shows the server's total comment count from extraInfo, not the
					// number of rows loaded.
					tvComment.setText("热门评论:("
							+ StringUtils.toString(extraInfo.get("countTotal"))
							+ ")");
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) result
						.get("results");
				if (list != null && list.size() > 0) {
					// Page 1 replaces the list and later pages append to it. A null or empty page
					// leaves the list unchanged. pageIndex moves on only when a page brought rows.
					pageIndex = page;
					if (page == 1) {
						info.clear();
						info.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						adapter.addData(list);
					}
				}
			}
		}, false, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns the box to new-comment mode by dropping any reply target.
		case R.id.index:
			etComment.setHint("请输入你的评论");
			paraMap.clear();
			break;
		case R.id.btn_fav:
			if (UserInfoUtils.getLoginInfo(TeamDetailActivity.this) == null) {
				Intent intent = new Intent(TeamDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, LOGINRESULT_FAV);
			} else {
				// Type "2" with target type "3" is the favorite toggle; type "1" below is the
				// praise toggle.
				doAction("2", "3");
			}
			break;
		case R.id.btn_love:
			if (UserInfoUtils.getLoginInfo(TeamDetailActivity.this) == null) {
				Intent intent = new Intent(TeamDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, LOGINRESULT_LOVE);
			} else {
				doAction("1", "3");
			}
			break;
		case R.id.ivbtn_back://返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A missing user, or a user id that is empty or "0", counts as logged out: any reply
		// target is dropped and the login screen opens.
		UserInfoResult user = UserInfoUtils.getLoginInfo(this);
		if (user != null && !StringUtils.isEmpty(user.getUserid())
				&& !user.getUserid().equals("0")) {
			String userId = user.getUserid();
			Map<String, Object> map = adapter.getSelectedItem(position);
			String replyUserID = StringUtils.toString(map.get("replyUserID")); // 目标回复用户ID，如果为0则代表是发表评论
			// An empty or "0" replyUserID marks a top-level comment, whose author is in
			// userIDInfo. Otherwise the item is a reply, and the user it answered is in
			// replyUserIDInfo.
			if (StringUtils.isEmpty(replyUserID) || "0".equals(replyUserID)) {
				Map<String, Object> userIDInfo = (Map<String, Object>) map
						.get("userIDInfo"); // 发表该评论的用户
				String userIDInfoId = StringUtils.toString(userIDInfo
						.get("id"));
				// Picking another user's item sets a reply to that item's id; picking one's own
				// falls back to a plain comment.
				if (!userId.equals(userIDInfoId)) {
					etComment.setHint("回复" + userIDInfo.get("username")
							+ "的评论");
					paraMap.put("contentID", "" + map.get("id"));
				} else {
					etComment.setHint(R.string.hint_comment);
					paraMap.remove("contentID");
				}
			} else {
				Map<String, Object> replyUserIDInfo = (Map<String, Object>) map
						.get("replyUserIDInfo"); // 要评论的目标用户
				String replyUserIDInfoId = StringUtils.toString(replyUserIDInfo
						.get("id"));
				if (!userId.equals(replyUserIDInfoId)) {
					etComment.setHint("回复" + replyUserIDInfo.get("username")
							+ "的评论");
					paraMap.put("contentID", "" + map.get("id"));
				} else {
					etComment.setHint(R.string.hint_comment);
					paraMap.remove("contentID");
				}
			}
		} else {
			etComment.setHint(R.string.hint_comment);
			paraMap.remove("contentID");
			Intent intent = new Intent(TeamDetailActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, COMMENTRESULT);
		}
	}

	// 做评论
	private void doComment() {
		String content = etComment.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		// A targetID means a new comment on this page; otherwise the text is sent as a reply to
		// the contentID that onItemClick stored.
		if (paraMap.containsKey("targetID")) {
			map.put("r", "userActionContent/comment");
			map.put("targetType", "3");
			map.put("targetID", paraMap.get("targetID"));
			map.put("content", content);
		} else {
			map.put("r", "userActionContent/reply");
			map.put("contentID", paraMap.get("contentID"));
			map.put("content", content);
		}
		requestData(map, new OnRequestListener() {

			@Override
			public void onFail(Map<String, Object> result) {

			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onSuccess(Map<String, Object> result) {
				ToastUtil.show(TeamDetailActivity.this, "发送成功");
				etComment.setText("");
				etComment.setHint("请输入你的评论");
				// Emptying paraMap puts the box back in new-comment mode for the next send.
				paraMap.clear();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				Map<String, Object> extraInfo = (Map<String, Object>) result
						.get("extraInfo");
				if (extraInfo != null) {
					tvComment.setText("热门评论:("
							+ StringUtils.toString(extraInfo.get("countTotal"))
							+ ")");
				}
				Map<String, Object> info = (Map<String, Object>) result
						.get("results");
				// The server's copy of the new comment is handed to the adapter instead of
				// reloading the list.
				adapter.addResult(info);
			}
		}, true, 0);
	}

	// 收藏或喜欢
	private void doAction(final String actionType, String targetType) {
		// Toggles an action of actionType on this target. The status in the response gives the new
		// state, with 1 meaning on.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("r", "userActionType/change");
		map.put("type", actionType);
		map.put("targetType", targetType);
		map.put("targetID", id);
		requestData(map, new OnRequestListener() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				Map<String, Object> results = (Map<String, Object>) result
						.get("results");
				String msg = StringUtils.toString(results.get("statusLabel"));
				// The "2" branch is favorite: it shows statusLabel, or a fallback text when that
				// is empty, then moves starCount by one and sets the button's selected state to
				// match.
				if (actionType == "2") {
					if (StringUtils.isEmpty(msg)) {
						msg = "收藏成功";
					}
					ToastUtil.show(TeamDetailActivity.this, msg);
					int status = StringUtils.toInt(results.get("status"));
					if (status == 1) {
						starCount++;
						btn_fav.setSelected(true);
					} else {
						starCount--;
						btn_fav.setSelected(false);
					}
					tvStars.setText("" + starCount);
				} else {
					// 动画
					tvanimation.setText(msg);
					tvanimation.setVisibility(View.VISIBLE);
					tvanimation.startAnimation(animation);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							tvanimation.setVisibility(View.GONE);
						}
					}, 1 * 1000);

					// A status of 1 means praised now, so the count goes up by one; any other
					// value takes one off and shows the unpraised icon.
					int status = StringUtils.toInt(results.get("status"));
					if (status == 1) {
						praiseCount++;
						btnLove.setBackgroundResource(R.drawable.icon_dopraised);
					} else {
						praiseCount--;
						btnLove.setBackgroundResource(R.drawable.icon_dopraise);
					}
					tvPraise.setText("" + praiseCount);
				}
			}

			@Override
			public void onFail(Map<String, Object> result) {

			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}
		}, false, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login triggers a retry. COMMENTRESULT does nothing, so the comment has
		// to be sent again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COMMENTRESULT:
				break;
			case LOGINRESULT_FAV:
				doAction("2", "3");
				break;
			case LOGINRESULT_LOVE:
				doAction("1", "3");
				break;
			}
		}
	}

	/**
	 * Each successful detail load builds a CmmWebFragment from contentLabel and passes it to
	 * addFragment.
	 */
	private void initWebView(String content) {
		CmmWebFragment fragment = CmmWebFragment.newInstance("", content);
		addFragment(fragment);
	}
}
