/*
 * Runs a flight search form. On creation it inflates the layout and wires listeners, then requests
 * banner images; once that request ends, in success or failure, it requests a default departure
 * city, arrival city and date to prefill the form. Tapping a trip-type radio button slides an
 * underline beneath it and slides the return-date row in or out. The city and date fields open
 * picker activities whose results come back through onActivityResult, which updates both the
 * labels and the fields startPoint, entPoint, startTime and endTime. The swap arrow exchanges the
 * two cities, and the search button checks them before handing everything to ScheduleActivity.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.planefragment;

import cn.com.zalrilia.lvpai.global.Constant;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.IndexImagePagerAdapter;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;
import cn.com.zalrilia.lvpai.ui.planeticket.ScheduleActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.TicketCalendarActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.TicketCityActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;
import com.sylatia.lvpailib.autoscrollviewpager.CirclePageIndicatorB;
import com.sylatia.lvpailib.viewpagerindicator.PageIndicator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaneTicketSearchFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private AutoScrollViewPager viewPager;
	private IndexImagePagerAdapter adapter;
	
	private RadioGroup rgp_type;
	private RadioButton btn_single,btn_double,btn_multi;//单程，往返，多程
	private LinearLayout ll_begin_date,ll_back_date;
	private TextView tv_mark;
	
	private TextView tv_start_time,tv_end_time;//用于显示选择的日期
	private TextView tv_starttime_str,tv_endtime_str;//用于显示选择的日期所对应的星期
	private TextView tv_start_location,tv_end_location;
	private ImageView img_arrow;
	/**
	 * True while the return-date row is shown or sliding in; startTranslationX reads it to decide
	 * whether leaving round trip needs a slide-out.
	 */
	private boolean hasVisible;
	/**
	 * Both fields are parsed with the pattern yyyy-MM-dd when searching. endTime stays null until
	 * a return date is picked, and every reader falls back to startTime then.
	 */
	private String startTime,endTime;//保存去程和回程的时间
	private CityModel startPoint,entPoint;//用户选择的出发城市和目的地
	private int count=2;
	private Button btn_search;
	/**
	 * Starts at the one-way button, so selecting it again causes no animation. onCheckedChanged
	 * compares against it, startTranslationX updates it, and the search reads it to choose round
	 * trip.
	 */
	private int lastCheckedId=R.id.btn_single;//上一次选中的button的ID
	/**
	 * The underline is placed at zero, one or two of these widths, so it lines up only when the
	 * three buttons share the width of btn_single.
	 */
	private int itemWidth;//radio按钮的宽度
	private TextView tv_alldays;
	/**
	 * Alternates between 0 and 180, so each tap turns the arrow back the other way instead of
	 * adding up.
	 */
	private int rotation=0;//控制图标旋转
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View v=inflater.inflate(R.layout.fragment_planeticketsearch, container, false);
		rgp_type=(RadioGroup) v.findViewById(R.id.rgp_type);
		btn_single=(RadioButton)v.findViewById(R.id.btn_single);
		btn_double=(RadioButton)v.findViewById(R.id.btn_double);
		btn_multi=(RadioButton)v.findViewById(R.id.btn_multi);
		img_arrow=(ImageView) v.findViewById(R.id.img_arrow);
		
		tv_mark=(TextView) v.findViewById(R.id.tv_mark);
		//根据分辨率设置下划线的高度
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(3*mActivity.getResources().getDisplayMetrics().density+0.5f));
		// The height above is 3 dp converted to pixels, rounded by adding 0.5 before the int cast;
		// at density 2.0 this gives (int)6.5 = 6 pixels.
		tv_mark.setLayoutParams(params);
		
		tv_alldays=(TextView) v.findViewById(R.id.tv_alldays);
		
		ll_begin_date=(LinearLayout) v.findViewById(R.id.ll_begin_date);
		ll_back_date=(LinearLayout) v.findViewById(R.id.ll_back_date);

		tv_start_time=(TextView) v.findViewById(R.id.tv_start_time);
		tv_end_time=(TextView) v.findViewById(R.id.tv_end_time);
		tv_starttime_str=(TextView) v.findViewById(R.id.tv_starttime_str);
		tv_endtime_str=(TextView) v.findViewById(R.id.tv_endtime_str);
		
		tv_start_location=(TextView) v.findViewById(R.id.tv_start_location);
		tv_end_location=(TextView) v.findViewById(R.id.tv_end_location);
		
		btn_search=(Button)v.findViewById(R.id.btn_search);
		
		viewPager=(AutoScrollViewPager)v.findViewById(R.id.view_pager);
        adapter=new IndexImagePagerAdapter(mActivity);
        viewPager.setAdapter(adapter);
		PageIndicator mIndicator = (CirclePageIndicatorB)v.findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        // Two seconds between automatic page turns; scrolling itself starts only once images
        // arrive, or when onResume finds some already loaded.
        viewPager.setInterval(2000);
		// Listeners are attached before initData starts the network requests, whose callbacks fill
		// the same views.
		addEvent();
		initData();
		return v;
	}

	private void addEvent() {
		rgp_type.setOnCheckedChangeListener(this);
		ll_begin_date.setOnClickListener(this);
		ll_back_date.setOnClickListener(this);
		tv_start_location.setOnClickListener(this);
		tv_end_location.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		img_arrow.setOnClickListener(this);
		
	}

	public void initData() {
		//请求头部图片数据和默认选择出发城市和到达城市
		requestImages();
	}
	
	/**
	 * The progress indicator shown here stays up across both requests: requestDefaultSearch runs
	 * from this request's onFail or finally block, and its own onCompleted dismisses the
	 * indicator.
	 */
	private void requestImages(){
		Map<String, Object> map=new HashMap<String, Object>();
        map.put("r", "headerimage/list");
        map.put("pageType", "flight");
        showProgress();
        requestData(map, new OnRequestListener() {
			@Override
			public void onFail(Map<String, Object> result) {
				requestDefaultSearch();
			}
			@Override
			public void onCompleted() {
				
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
				try {
					// Comparing the value as a string accepts an errorCode sent either as a number
					// or as text.
					if ("0".equals("" + result.get("errorCode"))) {
						List<Map<String, Object>> newList=(List<Map<String, Object>>)result.get("results");
						// A missing or empty list leaves the adapter unchanged and the pager not
						// scrolling.
						if(newList!=null && newList.size()>0){
							adapter.setData(newList);
							viewPager.startAutoScroll();
						}
		            }else{
		            	ToastUtil.show(StringUtils.toString(result.get("errorStr")));
		            }
				} catch (Exception e) {
					
				}finally{
					// The finally block makes the default-city request run even after an error
					// code or a failed cast.
					requestDefaultSearch();
				}
			}
		}, false, 1, false);
	}
	
	/** 
	 *  请求默认的出发地点和目的地点
	 *  */
	private void requestDefaultSearch(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("r", "ticketOrder/defaultCity");
		requestData(params, new OnRequestListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> result) {
				// Any exception here, such as a missing key or a bad cast, is only printed, and
				// the form keeps its earlier contents.
				try {
					Map<String, Object> results=(Map<String, Object>)result.get("results");
					// With empty results both cities stay null, so a search shows the
					// choose-a-city toast instead of starting.
					if(results!=null && results.size()>0){
						String departureTime=StringUtils.toString(results.get("departureTime"));//出发时间
						
						Map<String, Object> fromCity=(Map<String, Object>)results.get("fromCity");
						startPoint=new CityModel(fromCity);
						
						Map<String, Object> toCity=(Map<String, Object>)results.get("toCity");
						entPoint=new CityModel(toCity);
						
						// The stored date is reduced to yyyy-MM-dd, the form the calendar screen
						// and the search parse later; the label below uses a month-day display
						// form instead.
						startTime=CalendarUtils.getTime(departureTime, "yyyy-MM-dd");
						//显示城市和日期
						tv_start_location.setText(startPoint.getShortName());
						tv_end_location.setText(entPoint.getShortName());
						Date date=CalendarUtils.getDay(departureTime);
						tv_start_time.setText(CalendarUtils.getTime(departureTime, "MM月dd日"));
						// Date.getYear() counts from 1900 and getMonth() from 0; getDateTypeStr takes
						// the full year and a 1-based month.
						tv_starttime_str.setText(CalendarUtils.getDateTypeStr(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), CalendarUtils.getWeekPosition(departureTime)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCompleted() {
				dismissProgress();
			}
			
			@Override
			public void onFail(Map<String, Object> result) {
				
			}
		}, false, 1);

	}

	@Override
	public void onCheckedChanged(RadioGroup rgp, int checkedId) {
		// The width is read on each change rather than in initView, where the views are not yet
		// measured and report width 0.
		itemWidth=btn_single.getWidth();
		switch (checkedId) {
		case R.id.btn_single:
			// Tapping the tab that is already selected does nothing.
			if(lastCheckedId!=checkedId)
				//单程时滑到最左边
				startTranslationX(btn_single, 0,false);
			break;
		// Only round trip shows the return row; one-way and multi-city pass false. With a 200 px
		// button, multi-city moves the underline to 400 px.
		case R.id.btn_double:
			if(lastCheckedId!=checkedId)
				startTranslationX(btn_double, itemWidth, true);
			break;
		case R.id.btn_multi:
			if(lastCheckedId!=checkedId)
				startTranslationX(btn_multi, 2*itemWidth, false);
			break;
		}
	}
	
	/**
	 * 
	* 函数名称:startTranslationX
	* 功能描述:移动选中下划线，并显示或隐藏返回日期
	* 参数与返回值说明:@param view
	* 参数与返回值说明:@param transX	
	* 参数与返回值说明:@param isVisible 是否显示返回日期
	 */
	private void startTranslationX(View view,float transX, final boolean isVisible) {
		//保存上次一的ID
		lastCheckedId=view.getId();
		//改变button的选中按钮的颜色
		setButtonTextColor(view);
		// With one target value the animator starts from the current translationX, so a tab change
		// during a slide continues from where the underline stands.
		ObjectAnimator animator=ObjectAnimator.ofFloat(tv_mark, "translationX", transX);
		animator.setDuration(300);
		animator.start();
		
	    //之前显示或需要显示时执行滑入/滑出动画
        if (hasVisible || isVisible) {
            // Skipped when the row is hidden and stays hidden, as in one-way to multi-city, so no
            // slide-out plays on a row already out of view.
            Animation animation = AnimationUtils.loadAnimation(mActivity,
                    isVisible ? R.anim.slide_in_from_right : R.anim.slide_out_to_right);
            ll_back_date.startAnimation(animation);
            // Set as soon as the slide starts, so a tab change during a running slide sees the
            // new visibility.
            hasVisible = isVisible;
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only when the slide ends, so the row keeps its state
                    // during the animation; INVISIBLE keeps the row's space in the layout.
                    ll_back_date.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                    tv_alldays.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        
	}
	
	@Override
	public void onClick(View v) {
		// One bundle serves both date cases; each fills order_day with the date the calendar
		// should open at.
		Bundle data=new Bundle();
		switch (v.getId()) {
		case R.id.tv_start_location:
			
			Intent intent=new Intent(mActivity, TicketCityActivity.class);
			startActivityForResult(intent, Constant.REQ_START_POINT);
			
			break;
		case R.id.img_arrow:
			
			if(rotation==180) rotation=0;
			else rotation+=180;
			ObjectAnimator animator=ObjectAnimator.ofFloat(img_arrow, "rotation", rotation);
			animator.setDuration(1000);
			animator.start();
			// The labels and the CityModel fields are swapped together, so the text always matches
			// what the search sends.
			String tempStart=tv_start_location.getText().toString();
			tv_start_location.setText(tv_end_location.getText().toString());
			tv_end_location.setText(tempStart);
			//同时交换出发城市和到达城市
			CityModel tempPoint=startPoint;
			startPoint=entPoint;
			entPoint=tempPoint;
			
			break;

		case R.id.tv_end_location://城市选择跳转
			
			intent=new Intent(mActivity, TicketCityActivity.class);
			startActivityForResult(intent, Constant.REQ_END_POINT);
			
			break;
		case R.id.ll_begin_date:
			//日期改变跳转
			data.putString("order_day", startTime);
			// The calendar opens at the current departure date; REQ_START_TIME is the code
			// onActivityResult matches for its result.
			UIHelper.startActivityForResultWithBundle(mActivity, TicketCalendarActivity.class, "", Constant.REQ_START_TIME, data);
			
			if(lastCheckedId==R.id.btn_single) break;
			
			break;
			
		case R.id.ll_back_date:
			
			//日期改变跳转
			data.putString("order_day", endTime!=null ? endTime : startTime);
			// Opens at the chosen return date, or at the departure date when none has been picked
			// yet.
			UIHelper.startActivityForResultWithBundle(mActivity, TicketCalendarActivity.class, "", Constant.REQ_END_TIME, data);
			break;
		case R.id.btn_search:
			
			startForSearchSchedule();

			break;
		default:
			break;
		}
	}

	/**
	 * 
	* 函数名称:startForSearchSchedule
	* 功能描述:跳到航班搜索界面
	 */
	private void startForSearchSchedule() {
		// Checks run in order: departure city, arrival city, then the two must differ.
		if(startPoint==null){
			ToastUtil.show("请选择出发城市");
		}else if(entPoint==null){
			ToastUtil.show("请选择到达城市");
		}else if(startPoint.getShortName().equals(entPoint.getShortName())){
			// Cities count as the same whenever their short names match.
			ToastUtil.show("出发城市和到达城市不能相同，请选择其他城市");
		}else{
			Intent intent=new Intent(mActivity, ScheduleActivity.class);
			// Multi-city is sent as SINGLE, since only the round-trip button selects DOUBLE.
			intent.setAction(lastCheckedId==R.id.btn_double ? "DOUBLE" : "SINGLE");//设置当前为往返还是单程
			intent.putExtra("START_POINT", startPoint);
			intent.putExtra("END_POINT", entPoint);
			intent.putExtra("START_TIME", startTime);
			// The same date is reformatted with the pattern E added, which appends the locale's
			// short weekday name.
			intent.putExtra("START_TIME_STR", CalendarUtils.getTime(startTime, "yyyy-MM-dd", "yyyy-MM-dd E"));
			// With no return date picked, the return is the departure day, as the return picker starts.
			String backTime=endTime!=null ? endTime : startTime;
			intent.putExtra("END_TIME", backTime);
			intent.putExtra("END_TIME_STR", CalendarUtils.getTime(backTime, "yyyy-MM-dd", "yyyy-MM-dd E"));
			startActivity(intent);
		}
	}
	
	/** 
	 *  设置选中的Button的字体颜色
	 *  */
	private void setButtonTextColor(View view) {
		// All three buttons are reset to gray before the chosen one gets top_bg, so exactly one is
		// highlighted.
		btn_single.setTextColor(getResources().getColor(R.color.gray_color));
		btn_double.setTextColor(getResources().getColor(R.color.gray_color));
		btn_multi.setTextColor(getResources().getColor(R.color.gray_color));
		((RadioButton)view).setTextColor(getResources().getColor(R.color.top_bg));
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts scrolling only once images have loaded; before the first response the adapter
		// has nothing to page through.
		if(adapter.getImageIdList()!=null && adapter.getImageIdList().size()>0){
			viewPager.startAutoScroll();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		viewPager.stopAutoScroll();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves every field unchanged.
		if(resultCode!=mActivity.RESULT_OK || data==null) return ;
		
		switch (requestCode) {
		case Constant.REQ_START_POINT:
			//返回出发城市
			startPoint=(CityModel)data.getSerializableExtra("POINT");
			if(startPoint!=null)
				tv_start_location.setText(startPoint.getShortName());
			break;
		case Constant.REQ_END_POINT://返回到达城市
			
			entPoint=(CityModel)data.getSerializableExtra("POINT");
			if(entPoint!=null)
				tv_end_location.setText(entPoint.getShortName());
			break;
		case Constant.REQ_START_TIME://返回出发日期和星期
			
			// order_day is the display text and week the weekday label, while order_day_str is the
			// date string kept for later requests.
			tv_start_time.setText(data.getStringExtra("order_day"));
			tv_starttime_str.setText(data.getStringExtra("week"));
			startTime=data.getStringExtra("order_day_str");
			break;
		case Constant.REQ_END_TIME://返回回程日期和星期
			
			tv_end_time.setText(data.getStringExtra("order_day"));
			tv_endtime_str.setText(data.getStringExtra("week"));
			endTime=data.getStringExtra("order_day_str");
			// Only a new return date refreshes the day count; choosing a new departure date leaves
			// the shown count as it was.
			calculateDay();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 
	* 函数名称:calculateDay
	* 功能描述:计算总共有几天
	 */
	private void calculateDay(){
		// Worked example: a return three days after departure gives a gap of 3 × 86,400,000 ms, so
		// day is 3 and the label shows 4天. The same day gives 0, shown as 1天. An earlier return
		// gives a negative count, also shown as 1天.
		Date startDate=CalendarUtils.getDay(startTime);
		Date endDate=CalendarUtils.getDay(endTime);
		// No departure date yet (the default-city request failed): no count to show.
		if(startDate==null || endDate==null) return;
		// Integer division by 86,400,000 ms per day keeps only whole days.
		long day=(endDate.getTime()-startDate.getTime())/(1000*24*60*60);
		if(day<=0){
			day=1;
		}else day=day+1;
		//总天数=结束时间-开始时间+1
		tv_alldays.setText((day)+"天");
		
	}
	
}
