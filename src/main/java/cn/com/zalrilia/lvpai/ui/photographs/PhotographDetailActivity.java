/*
 * Shows one photography post with its pictures, description and paged comments, and lets the
 * signed-in user favourite it, give it a love, comment on it or reply to a comment. initData
 * fetches the post and, while refreshComment is true, restarts initComment at page 1; pulling from
 * the end loads the next comment page into the list the adapter shares. paraMap carries the send
 * mode from onItemClick through the editor action to doComment: a contentID key makes the next
 * send a reply, otherwise a targetID for this post makes it a comment. Favourite and love need a
 * login first, and onActivityResult repeats them when LoginActivity returns OK.
 */
package cn.com.zalrilia.lvpai.ui.photographs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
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
import cn.com.zalrilia.lvpai.engine.TimeMachineEngine;
import cn.com.zalrilia.lvpai.global.CmmWebFragment;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyListView;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.widget.image.ImagePagerActivity;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotographDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 收藏按钮
	 */
	private ImageButton btn_fav;
	private LinearLayout indexLayout;
	private Context context;
	private MyTextView tvTitle;
	private ImageView imageView;
	private TextView tvName;
	private TextView tvLabelName;
	private TextView tvScene;
	private TextView tvPlace;
	private TextView tvType;
	private TextView tvLove;
	/**
	 * 照片
	 */
	private LinearLayout imagesView;
	private TextView tvComment;
	private PullToRefreshScrollView mScrollView;
	/**
	 * 显示评论列表适配器
	 */
	private CommentAdapter adapter;
	/**
	 * 评论内容
	 */
	private EditText etComment;
	/**
	 * 爱心
	 */
	private ImageButton btnLove;
	/**
	 * Request codes for LoginActivity. onActivityResult matches the literals 1 and 3 to repeat
	 * favourite and love, while COMMENTRESULT (2) has no case there, so after logging in to
	 * comment the user has to send again.
	 */
	private final int LOGINRESULT_FAV = 1;
	private final int LOGINRESULT_LOVE = 3;
	private final int COMMENTRESULT = 2;
	/**
	 * 摄影id
	 */
	private String id;
	private String adType;
	private String adValue;
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * Holds either contentID (the comment being replied to) or targetID (this post), and doComment
	 * picks the endpoint by which of the two is present.
	 */
	private Map<String, Object> paraMap = new HashMap<String, Object>();
	// 分页信息
	private int pageIndex = 1;
	/**
	 * Rows asked for per comment page.
	 */
	private int pageSize = 20;
	// 评论数据
	private List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
	// 加载详情后是否同时刷新评论
	private boolean refreshComment = true;
	/**
	 * Kept locally so love toggles can change the shown count by one without reloading the post.
	 */
	private int loveCount;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_photograph_detail;
	}

	@Override
	protected int getFragmentContentId() {
		return R.id.content_frame;
	}

	/**
	 * Sets up views and the comment list; the adapter is built on the same info list that
	 * initComment fills, so changes to info show after notifyDataSetChanged.
	 */
	@Override
	public void initView() {
		context = this;
		id = getIntent().getStringExtra("id");
		adType = getIntent().getStringExtra("adType");
		adValue = getIntent().getStringExtra("adValue");
		// A non-empty adValue replaces the id extra, so a launch from an ad opens the post named
		// by adValue.
		if (!StringUtils.isEmpty(adValue)) {
			id = adValue;
		}
		findViewById(R.id.ivbtn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		btn_fav = (ImageButton) findViewById(R.id.btn_fav);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);
		indexLayout = (LinearLayout) findViewById(R.id.index);
		tvTitle = (MyTextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.image);
		tvName = (TextView) findViewById(R.id.name);
		tvLabelName = (TextView) findViewById(R.id.label_name);
		tvScene = (TextView) findViewById(R.id.scene);
		tvPlace = (TextView) findViewById(R.id.place);
		tvType = (TextView) findViewById(R.id.type);
		tvLove = (TextView) findViewById(R.id.love);
		imagesView = (LinearLayout) findViewById(R.id.images);
		tvComment = (TextView) findViewById(R.id.comment);
		MyListView listView = (MyListView) findViewById(R.id.comment_list);
		// Only pulling past the end is enabled, which the refresh listener treats as loading the
		// next comment page.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(this);
		adapter = new CommentAdapter(context, info);
		listView.setAdapter(adapter);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnLove = (ImageButton) findViewById(R.id.btn_love);
	}

	@Override
	public void addEvent() {
		btn_fav.setOnClickListener(this);
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull from the start reloads the post only: refreshComment stays false
						// afterwards, so later detail loads leave the comment list alone.
						if (refreshView.isHeaderShown()) {
							refreshComment = false;
							initData();
						} else {
							// Moved ahead before the request; initComment gives the page back if
							// the reply brings no rows.
							pageIndex++;
							initComment(false);
						}
					}
				});
		etComment
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
							int actionId, KeyEvent event) {
						// Only a non-empty field with the send action or an Enter key event is
						// handled; anything else returns false so the editor handles it.
						if (!StringUtils.isEmpty(etComment.getText()
								.toString())) {
							if (actionId == EditorInfo.IME_ACTION_SEND
									|| (event != null
											&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
								UserInfoResult lr = UserInfoUtils
										.getLoginInfo(context);
								if (lr == null) {
									Intent intent = new Intent(context,
											LoginActivity.class);
									startActivityForResult(intent,
											COMMENTRESULT);
								} else if ((etComment.getText() + "").length() == 0) {
									ToastUtil.show(context,
											"请输入您的评论");
								} else {
									// With no reply target chosen, the post id becomes targetID
									// and the send is a new comment; with a contentID, a leftover
									// targetID is dropped so doComment sends a reply.
									if (!paraMap.containsKey("contentID")) {
										paraMap.put("targetID", id);
									} else {
										paraMap.remove("targetID");
									}
									doComment();
								}
								// Consumes the key so the editor does not add a line or run its
								// default action.
								return true;
							}
						}
						return false;
					}
				});
	}

	/**
	 * Loads the post with isCountView set to 1 and fills every detail view from the "results" map
	 * of the reply.
	 */
	@Override
	public void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("r", "shootMessage/detail");
		map.put("id", id);
		map.put("isCountView", "1");
		requestData(map, new OnRequestListener() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				mScrollView.onRefreshComplete();
				// Comment paging restarts at 1, and page 1 clears the old rows in initComment.
				if (refreshComment) {
					pageIndex = 1;
					initComment(false);
				}
				Map<String, Object> info = (Map<String, Object>) result
						.get("results");
				// 1 marks the post as already favourited by this user; any other value shows the
				// button unselected.
				int isCollect = StringUtils.toInt(info.get("isCollect"));
				if (isCollect == 1) {
					btn_fav.setSelected(true);
				} else {
					btn_fav.setSelected(false);
				}
				tvTitle.setText(info.get("title") + "");
				ImageLoader.getInstance().displayImage(
						info.get("coverImages") + "", imageView);
				tvName.setText(info.get("nickname") + "");
				tvLabelName.setText(info.get("labelName") + "  "
						+ info.get("sexValue"));
				tvScene.setText(info.get("shootItemName") + "");
				tvPlace.setText(info.get("shootSite") + "");
				tvType.setText(info.get("shootTypeValue") + "");
				loveCount = StringUtils.toInt(info.get("clickLoveCount"));
				tvLove.setText("爱心值: " + loveCount);
				String contentLabel = StringUtils.toString(info
						.get("contentValue"));

				initWebView(contentLabel);

				// Strips out the previous thumbnails first so a reload does not append a second
				// set.
				List<String> images = (List<String>) info.get("imagesInfo");
				imagesView.removeAllViewsInLayout();
				if (images != null && images.size() > 0) {
					final String[] urls = new String[images.size()];
					for (int i = 0; i < images.size(); i++) {
						urls[i] = images.get(i);
					}
					Resources r = getResources();
					DisplayMetrics dm = r.getDisplayMetrics();
					int widthPixels = dm.widthPixels;
					int dimenInt = DisplayUtil.dip2px(context, 5);

					// Three square thumbnails fit the screen width with four gaps of 5 dp. For
					// 1080 px at density 3, the gap is 15 px, width is 1080 - 60 = 1020 and each
					// side is 340 px.
					int width = widthPixels - (dimenInt * 4);
					int w = width / 3;
					int h = w;
					// The strip is sized for all pictures plus one gap each and a trailing gap: 4
					// pictures give 4 * 340 + 5 * 15 = 1435 px, wider than the screen.
					int allWidth = (w * images.size())
							+ (dimenInt * (images.size() + 1));
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							allWidth, h);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							w, h);
					// Each thumbnail gets the gap as its left margin only; the same params object
					// is shared by all of them.
					params.setMargins(dimenInt, 0, 0, 0);
					imagesView.setLayoutParams(layoutParams);
					for (int i = 0; i < images.size(); i++) {
						View view = getLayoutInflater().inflate(
								R.layout.image_item_layout, null);
						ImageView imageView = (ImageView) view
								.findViewById(R.id.image);
						ImageLoader.getInstance().displayImage(images.get(i),
								imageView);
						// Copied into a final so each click listener opens the pager at its own
						// picture, with all URLs passed along.
						final int position = i;
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(
										PhotographDetailActivity.this,
										ImagePagerActivity.class);
								intent.putExtra("image_urls",
										urls);
								intent.putExtra(
										"image_index",
										position);
								startActivity(intent);
							}
						});
						imageView.setLayoutParams(params);
						imagesView.addView(view);
					}
				}
				// "0" means the user has not given a love yet; any other value, including a
				// missing one, shows the button selected.
				if ("0".equals(info.get("isClickLove") + "")) {
					btnLove.setSelected(false);
				} else {
					btnLove.setSelected(true);
				}
				// Love and the index reset are wired only after the post loads, so clicks before
				// that do nothing.
				btnLove.setOnClickListener(PhotographDetailActivity.this);
				indexLayout.setOnClickListener(PhotographDetailActivity.this);
			}

			@Override
			public void onFail(Map<String, Object> result) {

			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}
		}, true, 1);
	}

	/**
	 * Fetches one page of comments for this post (targetType 1) at the current pageIndex.
	 */
	private void initComment(final boolean showProgress) {
		// The page is captured because pageIndex may move again before the reply arrives; the
		// callbacks roll back and confirm this page, not the current field.
		final int page = pageIndex;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("r", "userActionContent/list");
		map.put("targetType", "1");
		map.put("targetID", id);
		map.put("page", pageIndex);
		map.put("size", pageSize);
		requestDataWithRefresh(map, showProgress,
				new OnRefreshRequestListener() {
					@Override
					public void onSuccess(Map<String, Object> result) {
						// Page 1 replaces the list; later pages are appended.
						if (page == 1) {
							info.clear();
						}
						Map<String, Object> extraInfo = (Map<String, Object>) result
								.get("extraInfo");
						if (extraInfo != null) {
							tvComment.setText("热门评论:("
									+ StringUtils.toString(extraInfo.get("countTotal"))
									+ ")");
						}
						List<Map<String, Object>> list = (List<Map<String, Object>>) result
								.get("results");
						// Example: at page 2 a pull asks for 3; an empty reply leaves pageIndex at
						// 2 from onRefreshCompleted, while rows set it back to 3.
						if (list != null && list.size() > 0) {
							info.addAll(list);
							pageIndex = page;
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onRefreshCompleted() {
						// Runs before onSuccess, for every reply: a later page is given back here and
						// taken again in onSuccess only when it brought rows, so the next pull asks
						// for it again.
						if (page > 1) {
							pageIndex = page - 1;
						}
						dismissProgress();
						mScrollView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Index clears any reply target so the next send is a plain comment; favourite and love
		// need a login first.
		switch (view.getId()) {
		case R.id.index:
			etComment.setHint("请输入你的评论");
			paraMap.clear();
			break;
		case R.id.btn_fav:
			UserInfoResult lr = UserInfoUtils.getLoginInfo(PhotographDetailActivity.this);
			// Not logged in: LoginActivity is opened with a request code, and onActivityResult
			// runs the same action when it returns OK.
			if (lr == null) {
				Intent intent = new Intent(PhotographDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, LOGINRESULT_FAV);
			} else {
				doAction("2", "1");
			}
			break;
		case R.id.btn_love:
			UserInfoResult lr2 = UserInfoUtils.getLoginInfo(PhotographDetailActivity.this);
			if (lr2 == null) {
				Intent intent2 = new Intent(PhotographDetailActivity.this,
						LoginActivity.class);
				startActivityForResult(intent2, LOGINRESULT_LOVE);
			} else {
				doAction("1", "1");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Chooses whom the next send replies to from the tapped comment, or resets to a plain comment.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		try {

			UserInfoResult user = UserInfoUtils.getLoginInfo(PhotographDetailActivity.this);
			// A missing user, an empty id or the id "0" all count as logged out: any reply target
			// is dropped and login is opened.
			if (user == null || StringUtils.isEmpty(user.getUserid())||user.getUserid().equals("0")
					) {
				etComment.setHint(R.string.hint_comment);
				paraMap.remove("contentID");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, COMMENTRESULT);
				return;
			}

			String userID = user.getUserid();
			Map<String, Object> map = adapter.getSelectedItem(position);
			String replyUserID = StringUtils.toString(map.get("replyUserID"));

			// When the comment itself answers someone, the person to address is replyUserIDInfo;
			// otherwise it is the comment's author in userIDInfo.
			if (!StringUtils.isEmpty(replyUserID)
					&& !"0".equals(replyUserID)) {
				Map<String, Object> replyUserIDInfo = (Map<String, Object>) map
						.get("replyUserIDInfo");
				String replyUserIDInfoId = StringUtils.toString(replyUserIDInfo.get("id"));
				// Tapping a comment the user is addressed in, or wrote, does not start a reply to
				// themselves; the field goes back to a plain comment.
				if (userID.equals(replyUserIDInfoId)) {
					etComment.setHint(R.string.hint_comment);
					paraMap.remove("contentID");
				} else {
					etComment.setHint("回复"
							+ replyUserIDInfo.get("username") + "的评论");
					paraMap.put("contentID", map.get("id") + "");
				}
			} else {
				Map<String, Object> uid = (Map<String, Object>) map
						.get("userIDInfo");
				String userIDInfoId = StringUtils.toString(uid.get("id"));
				if (userID.equals(userIDInfoId)) {
					etComment.setHint(R.string.hint_comment);
					paraMap.remove("contentID");
				} else {
					etComment.setHint("回复" + uid.get("username") + "的评论");
					paraMap.put("contentID", map.get("id") + "");
				}
			}
		}catch (Exception e){
			// Any failure while reading the tapped row, such as a missing nested user map, is
			// shown as a toast instead of crashing.
			ToastUtil.show(context,"error:"+e.getMessage());
		}
	}

	/**
	 * Posts the field text either as a new comment on this post or as a reply to contentID, then
	 * resets the field and adds the returned row.
	 */
	private void doComment() {
		String content = etComment.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		// targetID is only present for a plain comment, as set by the editor action; otherwise
		// contentID names the comment answered.
		if (paraMap.containsKey("targetID")) {
			map.put("r", "userActionContent/comment");
			map.put("targetType", "1");
			map.put("targetID", paraMap.get("targetID"));
			map.put("content", content);
		} else {
			map.put("r", "userActionContent/reply");
			map.put("contentID", paraMap.get("contentID"));
			map.put("content", content);
		}
		requestData(map, new OnRequestListener() {

			@Override
			public void onSuccess(Map<String, Object> result) {
				ToastUtil.show(context,
						"发送成功");
				etComment.setText("");
				etComment.setHint("请输入你的评论");
				// Clearing paraMap ends reply mode, so the next send is a plain comment unless a
				// comment is tapped again.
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
				// Adds the new row returned by the server to the list without reloading the
				// comment pages.
				adapter.addResult(info);
			}

			@Override
			public void onFail(Map<String, Object> result) {

			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}
		}, true, 0);
	}

	/**
	 * Sends a toggle action on this post: the favourite button passes "2" and the love button "1",
	 * both with target type "1".
	 */
	private void doAction(final String actionType, final String targetType) {
		TimeMachineEngine
				.doAction(this, id, actionType, targetType,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int i, Header[] headers,
									String s, Throwable throwable) {
								ToastUtil.showWithDefault(s);
							}

							@Override
							public void onSuccess(int i, Header[] headers,
									String s) {
								Map<String, Object> jo = ApiHttpClient
										.getInstance().parseResult(s);
								if (jo != null) {
									Map<String, Object> results = (Map<String, Object>) jo
											.get("results");
									String msg = StringUtils.toString(results
											.get("statusLabel"));
									// The branch follows the action passed in; status 1 in the
									// reply means the favourite or love is now on.
									if (actionType == "2") {
										if (StringUtils.isEmpty(msg)) {
											msg = "收藏成功";
										}
										ToastUtil.show(context,
												msg);
										// The button shows the server's status rather than
										// flipping locally.
										int status = StringUtils.toInt(results.get("status"));
										if (status == 1) {
											btn_fav.setSelected(true);
										} else {
											btn_fav.setSelected(false);
										}
									} else if (actionType == "1") {
										ToastUtil.show(context,
												msg);
										int status = StringUtils.toInt(results.get("status"));
										if (status == 1) {
											// The count moves by one in the direction of the new
											// status; for example, 12 becomes 13 when status is 1
											// and 11 otherwise.
											loveCount++;
											btnLove.setSelected(true);
										} else {
											loveCount--;
											btnLove.setSelected(false);
										}
										tvLove.setText("爱心值: " + loveCount);
									}
								}
							}
						});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login repeats an action; a cancelled one leaves the screen unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				doAction("2", "1");
				break;
			case 3:
				doAction("1", "1");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the post description in a CmmWebFragment added through the base activity's
	 * addFragment.
	 */
	private void initWebView(String content) {
		addFragment(CmmWebFragment.newInstance("", content));
	}
}
