/*
 * Shows the server's passenger list for picking and hands the picked passengers back to the caller
 * as a parcelable list under SELECTED_PASSENGERS with RESULT_OK. Passengers passed in under the
 * same key seed the adapter's set of selected ids, and each load rebuilds the selected models from
 * that set. The list reloads on every resume and on a pull in either direction, so returning from
 * another screen refreshes it.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.passenger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PassengerAdapter;
import cn.com.zalrilia.lvpai.bean.Passenger;
import cn.com.zalrilia.lvpai.interfaces.OnRequestJSONListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassengerListActivity extends AppBaseActivity {
    private PullToRefreshListView mListView;
    private PassengerAdapter mAdapter;
    private ArrayList<Passenger> mDatas = new ArrayList<>(), mSelected = new ArrayList<>();
    private Button btn_add, btn_ok;
    /**
     * Intent extra key used both for the preselected passengers coming in and for the chosen ones
     * going out.
     */
    public static final String SELECTED_PASSENGERS = "SELECTED_PASSENGERS";

    @Override
    public void initView() {
        setContentView(R.layout.activity_passenger_list);

        // The header action opens the manage screen, and the list reloads on return through
        // onResume.
        initHeader(this, "选择乘机人", R.string.btn_manage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startActivity(PassengerListActivity.this, PassengerListManageActivity.class);
            }
        });
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setVisibility(View.GONE);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (getIntent() != null) {
            // An absent extra leaves mSelected null, which initData checks before use.
            mSelected = getIntent().getParcelableArrayListExtra(PassengerListActivity.SELECTED_PASSENGERS);
        }
    }

    @Override
    public void addEvent() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadData();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startActivity(PassengerListActivity.this, PassengerEditActivity.class, "Add");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires at least one selected id; the result carries the adapter's selected
                // models, not the ids.
                if (mAdapter.mSelected.size() == 0) {
                    ToastUtil.show("请选择常旅客");
                } else {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(SELECTED_PASSENGERS, mAdapter.mSelectedModel);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void initData() {
        mAdapter = new PassengerAdapter(this, mDatas);
        if (mSelected != null && mSelected.size() > 0) {
            for (int i = 0; i < mSelected.size(); i++) {
                // Ids are stored as strings, e.g. id 7 becomes "7".
                mAdapter.mSelected.add("" + mSelected.get(i).getId());
            }
        }
        mListView.setAdapter(mAdapter);
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("r", "passengers/list");
        requestJson(map, new OnRequestJSONListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mDatas.clear();
                mDatas.addAll(new Passenger().parseJsonData(jsonObject));
                // Selected models are rebuilt on every load from the selected id set, drawn or not.
                mAdapter.mSelectedModel.clear();
                for (Passenger p : mDatas) if (mAdapter.mSelected.contains(p.getId())) mAdapter.mSelectedModel.add(p);
                mAdapter.notifyDataSetChanged();

                // An empty list hides both the list and the confirm button.
                if (mDatas.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    btn_ok.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    btn_ok.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mListView.onRefreshComplete();
            }
        }, true, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }
}
