/*
 * Shows one page of city cells. newInstance turns raw maps into City objects and stores them, with
 * a position string, in the fragment's arguments. onCreate reads the list back, and onViewCreated
 * binds it to the grid. Tapping a cell opens the destination detail screen for that city's id.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.RoundedGridViewAdapter;
import cn.com.zalrilia.lvpai.bean.City;
import cn.com.zalrilia.lvpai.ui.destination.DestinationDetailActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageSlideFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "paramData";
    private static final String ARG_PARAM2 = "paramPosition";

    /**
     * Null when no arguments were set; empty when newInstance got a null or empty list.
     */
    private ArrayList<City> mDatas;

    public static PageSlideFragment newInstance(List<Map<String, Object>> list, String movectP) {
        ArrayList<City> data = new ArrayList<City>();
        // A null or empty input still yields an empty list, so the arguments always carry a valid
        // array.
        if (list != null && list.size() > 0) {
            data.addAll(new City().parseData(list));
        }
        PageSlideFragment fragment = new PageSlideFragment();
        Bundle args = new Bundle();
        // Kept in the arguments, so the list is still available when the fragment manager
        // recreates the fragment.
        args.putParcelableArrayList(ARG_PARAM1, data);
        args.putString(ARG_PARAM2, movectP);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PageSlideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDatas = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MGridView mGridview = (MGridView) view.findViewById(R.id.mGridview);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDatas, the same list the adapter shows. The id is turned into
                // a string for the extra.
                UIHelper.startActivity(getActivity(), DestinationDetailActivity.class, mDatas.get(position).getId()+"");
            }
        });

        // With no data no adapter is set, so the grid stays empty and no item click can occur.
        if (mDatas != null && mDatas.size() > 0) {
        	 mGridview.setAdapter(new RoundedGridViewAdapter(getActivity(), mDatas,0f));
             
        }
    }

}
