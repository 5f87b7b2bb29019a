/*
 * Shows the user's saved passengers in a pull-to-refresh list and reloads them from the
 * "passengers/list" request each time the screen resumes. initView finds the views that addEvent
 * and initData then use, so it has to run before them. The add button opens PassengerEditActivity
 * in "Add" mode, and tapping a row opens it in "Modify" mode with that passenger's id. Each
 * successful load replaces the contents of mDatas, the list the adapter draws, and then notifies
 * the adapter.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.passenger;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PassengerAdapter;
import cn.com.zalrilia.lvpai.bean.Passenger;
import cn.com.zalrilia.lvpai.interfaces.OnRequestJSONListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 常用旅客管理
 */
public class PassengerListManageActivity extends AppBaseActivity {

    private Button btn_addpassenger;
    /**
     * The adapter holds this same list, so loads clear and refill it in place and never replace
     * the reference.
     */
    private ArrayList<Passenger> mDatas = new ArrayList<>();
    private PullToRefreshListView mListView;
    private PassengerAdapter mAdapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_passenger_list_manage);
        initHeader(this,R.string.title_passenger_manage);
        btn_addpassenger = (Button) findViewById(R.id.btn_addpassenger);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // Pulling from either end calls loadData(false), which is the same full reload because no
        // page number is sent.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    @Override
    public void addEvent() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        //添加常用旅客
        btn_addpassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode has no passenger to edit, so an empty string is passed as the extra.
                UIHelper.startActivity(PassengerListManageActivity.this,PassengerEditActivity.class,"Add","");
            }
        });
        //点击修改常用旅客
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts a leading header row, so the first passenger row
                // (position 1) maps to mDatas.get(0).
                Passenger bean = mDatas.get(position-1);
                Bundle bundle = new Bundle();
                bundle.putString("id",bean.getId());
                UIHelper.startActivity(PassengerListManageActivity.this,PassengerEditActivity.class,"Modify",bundle);
            }
        });
    }

    @Override
    public void initData() {
        mAdapter = new PassengerAdapter(this,mDatas);
        mAdapter.setShowCheckBox(false);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here with the progress dialog means that additions and edits made in
        // PassengerEditActivity appear when the user returns.
        loadData(true);
    }

    private void loadData(boolean isShow) {
        Map<String,Object> map = new HashMap<>();
        map.put("r","passengers/list");
        requestJson(map , new OnRequestJSONListener() {
            @Override
            public void onSuccess(JSONObject jsonResult) {
                // The whole list is replaced, not appended to, because each response carries every
                // passenger.
                mDatas.clear();
                mDatas.addAll(new Passenger().parseJsonData(jsonResult));
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onRefreshCompleted() {
                // Both the progress dialog and the pull animation are ended here, whether the load
                // came from a resume or from a pull.
                dismissProgress();
                mListView.onRefreshComplete();
            }
        }, isShow,1);
    }
}
