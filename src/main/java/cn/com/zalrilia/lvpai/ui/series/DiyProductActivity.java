/*
 * Lets the user pick a factory's goods of up to three types, tracks the number picked and the
 * running total price, and returns the picks to the caller. initView reads the factory id, the
 * earlier picks as comma-separated id strings, and the count and price from the intent. It also
 * calls initData, which loads the factory's goods groups and builds one tab per group, with the
 * fragment chosen by the group type 1, 2 or 3. The fragments report check changes through the
 * three listener methods, which update the picked lists and totals. btn_ok writes the ids back
 * into the starting intent and finishes.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiyProductActivity extends BaseFragmentActivity implements DiyProductFragment.OnCheckedDiyListener, DiyProductFragmentFrame.OnFrameCheckedDiyListener, DiyProductFragmentStage.OnStageCheckedDiyListener, View.OnClickListener {

    private TabLayout mtablayout;
    private ViewPager mviewpager;
    private TextView tv_totalcount;
    private TextView tv_totalprice;
    private Button btn_ok;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private Context context;
    private Intent intent;
    /**
     * Earlier type-1 picks as comma-separated ids. getItem empties it when it builds that tab, and
     * onClick rebuilds it from listAlbum.
     */
    private String selectedIdsAlbum;
    private String selectedIdsFrame;
    private String selectedIdsStage;
    /**
     * The picked id strings split on commas, or a one-element array when there is no comma; stays
     * null when the string is empty.
     */
    private String[] selectedIdsArr;
    private String[] selectedIdsArrFrame;
    private String[] selectedIdsArrStage;
    private String selectedcount;
    private String selectedprice;
    private String factoryID;
    private AsyncTask<String, String, Map<String, Object>> task;
    /**
     * Running count of picked goods, seeded from selectedcount and moved by one on each check or
     * uncheck.
     */
    int count = 0;
    /**
     * Running total price, seeded from selectedprice. Sums go through BigDecimal built from the
     * decimal strings, so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
     */
    double price = 0;
    /**
     * Type of the visible tab, kept in step by the page listener.
     */
    private String currType;
    /**
     * Picked goods of types 1, 2 and 3; onClick turns their ids back into comma-separated strings.
     */
    private List<Photo> listAlbum = new ArrayList<>();
    private List<Photo> listFrame = new ArrayList<>();
    private List<Photo> listStage = new ArrayList<>();
    private int currPosition = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_diy_product;
    }

    @Override
    protected int getFragmentContentId() {
        return 0;
    }

    @Override
    public void initView() {
        context=this;
        initHeader(this,R.string.tv_title_diy_product);

        intent = getIntent();
        if (intent != null) {
            factoryID = intent.getStringExtra("factoryID");
            selectedIdsAlbum=StringUtils.toString(intent.getStringExtra("selectedIdsAlbum"));
            selectedIdsFrame=StringUtils.toString(intent.getStringExtra("selectedIdsFrame"));
            selectedIdsStage=StringUtils.toString(intent.getStringExtra("selectedIdsStage"));
            selectedcount=StringUtils.toString(intent.getStringExtra("selectedcount"));
            selectedprice=StringUtils.toString(intent.getStringExtra("selectedprice"));
            // Example: "12,15" becomes ["12","15"], and "12" becomes ["12"].
            if(!StringUtils.isEmpty(selectedIdsAlbum)){
                if(selectedIdsAlbum.contains(",")){
                    selectedIdsArr = selectedIdsAlbum.split(",");
                }else{
                    selectedIdsArr=new String[]{selectedIdsAlbum};
                }
            }
            if(!StringUtils.isEmpty(selectedIdsFrame)){
                if(selectedIdsFrame.contains(",")){
                    selectedIdsArrFrame = selectedIdsFrame.split(",");
                }else{
                    selectedIdsArrFrame=new String[]{selectedIdsFrame};
                }
            }
            if(!StringUtils.isEmpty(selectedIdsStage)){
                if(selectedIdsStage.contains(",")){
                    selectedIdsArrStage = selectedIdsStage.split(",");
                }else{
                    selectedIdsArrStage=new String[]{selectedIdsStage};
                }
            }
        }

        mtablayout = (TabLayout) findViewById(R.id.mtablayout);
        mviewpager = (ViewPager) findViewById(R.id.mviewpager);
        tv_totalcount = (TextView) findViewById(R.id.tv_totalcount);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        initData();
        // Totals come from the intent strings, so a caller passing "2" and "59.8" starts the
        // screen at count 2 and price 59.8. The labels show the raw strings.
        count=StringUtils.toInt(selectedcount);
        price=StringUtils.toDouble(selectedprice);
        tv_totalcount.setText(selectedcount);
        tv_totalprice.setText(selectedprice);

    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("r", "factoryGoods/groupTypelist");
        map.put("factoryID", factoryID);
        requestData(map, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {

                final List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                if (list != null && list.size() > 0) {
                    // One page per result group. Each group carries type, typeLabel for the tab
                    // title, and list for its goods.
                    fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                        @Override
                        public Fragment getItem(int position) {

                            List<Map<String, Object>> mDatas = (List<Map<String, Object>>)list.get(position).get("list");
                            String type = StringUtils.toString(list.get(position).get("type"));
                            if (!StringUtils.isEmpty(type)) {
                                ArrayList<Photo> listData = new ArrayList<Photo>();
                                if (mDatas != null && mDatas.size() > 0) {
                                    listData.addAll(new Photo().parseData(mDatas));
                                }
                                if (type.equals("1")) {
                                    getSelectedData(selectedIdsArr, listData,listAlbum);
                                    selectedIdsAlbum = "";
                                    return DiyProductFragment.newInstance(listData, selectedIdsArr);
                                } else if (type.equals("2")) {
                                    getSelectedData(selectedIdsArrFrame, listData,listFrame);
                                    selectedIdsFrame = "";
                                    return DiyProductFragmentFrame.newInstance(listData, selectedIdsArrFrame);
                                } else if (type.equals("3")) {
                                    getSelectedData(selectedIdsArrStage, listData,listStage);
                                    selectedIdsStage = "";
                                    return DiyProductFragmentStage.newInstance(listData, selectedIdsArrStage);
                                }
                            }
                            return null;
                        }

                        @Override
                        public int getCount() {
                            return list.size();
                        }

                        @Override
                        public CharSequence getPageTitle(int position) {
                            return StringUtils.toString(list.get(position).get("typeLabel"));
                        }
                    };
                    mviewpager.setAdapter(fragmentPagerAdapter);
                    // currPosition is still 0 here, so the first tab opens and currType starts as
                    // the first group's type.
                    mviewpager.setCurrentItem(currPosition);
                    currType = StringUtils.toString(list.get(currPosition).get("type"));
                    mtablayout.setupWithViewPager(mviewpager);
                    // Keeps currPosition and currType on the tab the user swipes to.
                    mviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currPosition=position;
                            currType = StringUtils.toString(list.get(position).get("type"));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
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
     * Adds to listPhoto every loaded photo whose id equals one of the picked ids, after
     * StringUtils.toInt. With ids ["5","9"] and loaded ids 3, 5, 9, it adds the photos with ids 5
     * and 9, in loaded order. Nothing is added when either input is null or empty.
     */
    private void getSelectedData(String[] selectedIdsArr, ArrayList<Photo> listData , List<Photo> listPhoto) {
        if(selectedIdsArr!=null&&selectedIdsArr.length>0&&listData!=null&&listData.size()>0){
            for(int i=0;i<listData.size();i++){
                int id=listData.get(i).getId();
                for(int j=0;j<selectedIdsArr.length;j++){
                    int selId=StringUtils.toInt( selectedIdsArr[j]);
                    if(id==selId){
                        listPhoto.add(listData.get(i));
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Appends each picked id to its type's string with commas between, so picks with ids 5 and
        // 9 give "5,9". Count and price go back as strings with RESULT_OK, in the same intent that
        // started the screen.
        if(v.getId()==R.id.btn_ok) {


            if(listAlbum!=null&&listAlbum.size()>0){
                for(int i=0;i<listAlbum.size();i++){
                    selectedIdsAlbum+=listAlbum.get(i).getId();
                    if(i<listAlbum.size()-1)
                        selectedIdsAlbum+=",";
                }
            }
            if(listFrame!=null&&listFrame.size()>0){
                for(int i=0;i<listFrame.size();i++){
                    selectedIdsFrame+=listFrame.get(i).getId();
                    if(i<listFrame.size()-1)
                        selectedIdsFrame+=",";
                }
            }
            if(listStage!=null&&listStage.size()>0){
                for(int i=0;i<listStage.size();i++){
                    selectedIdsStage+=listStage.get(i).getId();
                    if(i<listStage.size()-1)
                        selectedIdsStage+=",";
                }
            }
            intent.putExtra("selectedIdsAlbum", selectedIdsAlbum);
            intent.putExtra("selectedIdsFrame", selectedIdsFrame);
            intent.putExtra("selectedIdsStage", selectedIdsStage);
            intent.putExtra("selectedcount", "" + count);
            intent.putExtra("selectedprice", "" + price);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Each listener sends a fragment's check event to the picked list for that fragment's type.
     */
    @Override
    public void doOnChecked(Photo photo) {
        checkTypeGood(photo, listAlbum);
    }

    @Override
    public void doFrameOnChecked(Photo photo) {
        checkTypeGood(photo, listFrame);
    }

    @Override
    public void doStageOnChecked(Photo photo) {
        checkTypeGood(photo, listStage);
    }

    /**
     * Keeps one type's picked list and the shared totals in step with a photo's checked state,
     * then refreshes both labels.
     */
    private void checkTypeGood(Photo photo,List<Photo> listPhoto) {

        // On check, the photo is added only if no photo with the same id is already in the list,
        // so a repeated check is not counted twice.
        if( photo.isChecked()){
            int hasCount=0;
            if(listPhoto!=null&&listPhoto.size()>0){
                for(int i=0;i<listPhoto.size();i++){
                    if(listPhoto.get(i).getId()==photo.getId()){
                        hasCount++;
                        if(hasCount>0){
                            break;
                        }
                    }
                }
                if(hasCount==0) {
                    count++;
                    // Adds the photo's price exactly: 59.8 plus 19.9 gives 79.7.
                    price = new BigDecimal(String.valueOf(price)).add(new BigDecimal(String.valueOf(photo.getPrice()))).doubleValue();
                    listPhoto.add(photo);
                }
            }else{
                count++;
                price = new BigDecimal(String.valueOf(price)).add(new BigDecimal(String.valueOf(photo.getPrice()))).doubleValue();
                listPhoto.add(photo);
            }

        }else{
            // On uncheck, count drops by one, the price is subtracted, and list entries with that
            // id are removed.
            count--;
            price = new BigDecimal(String.valueOf(price)).subtract(new BigDecimal(String.valueOf(photo.getPrice()))).doubleValue();
            for(int i=0;i<listPhoto.size();i++){
                if(listPhoto.get(i).getId()==photo.getId()){
                    listPhoto.remove(i);
                }
            }
        }
        // The labels show the raw numbers, so a whole price prints with a decimal, such as 80.0.
        tv_totalcount.setText(""+count);
        tv_totalprice.setText(""+price);
    }


}
