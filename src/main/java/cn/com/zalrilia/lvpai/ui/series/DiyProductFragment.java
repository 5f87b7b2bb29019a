/*
 * Shows a list of photos in a pull-to-refresh list and passes each photo that its adapter reports
 * as checked on to the hosting activity. newInstance stores the photo list and the ids already
 * selected, as strings, in the argument bundle. onCreate reads them back and marks the matching
 * photos checked before onViewCreated hands the list to DiyProductAdapter. The host is captured in
 * onAttach and receives checked photos through OnCheckedDiyListener, so it must implement that
 * interface.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.DiyProductAdapter;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiyProductFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiyProductFragment extends Fragment {
    private PullToRefreshListView mListView;
    private DiyProductAdapter adapter;
    private ArrayList<Photo> mDatas = new ArrayList<>();
    private String[] selectedIdsArr;
    /**
     * Assigned from the host context in onAttach, which runs before onViewCreated registers the
     * adapter callback that uses it.
     */
    public OnCheckedDiyListener onCheckedDiyListener;

    /**
     * Required empty public constructor
     */
    public DiyProductFragment() {

    }

    /**
     * The keys "list" and "selectedIdsArr" must match the ones read in onCreate, where each id
     * string is parsed back to an int.
     */
    public static DiyProductFragment newInstance(ArrayList<Photo> listData, String[] selectedIdsArr) {
        DiyProductFragment fragment = new DiyProductFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", listData);
        args.putStringArray("selectedIdsArr", selectedIdsArr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDatas = getArguments().getParcelableArrayList("list");
            selectedIdsArr = getArguments().getStringArray("selectedIdsArr");
            // Compares every photo id with every selected id, parsing each string with
            // StringUtils.toInt again for each photo. Matches are set checked, and photos with no
            // match keep whatever flag they had. For example, ids {"3","7"} over photos 3, 5 and 7
            // mark 3 and 7 and leave 5 untouched. Without arguments, mDatas stays the empty list
            // from its initializer.
            if(selectedIdsArr != null && selectedIdsArr.length>0){
                for (int i = 0; i < mDatas.size(); i++) {
                    int id = mDatas.get(i).getId();
                    for (int j = 0; j < selectedIdsArr.length; j++) {
                        int selId = StringUtils.toInt(selectedIdsArr[j]);
                        if(id == selId){
                            mDatas.get(i).setIsChecked(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_diy_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
        // Created here because the list view exists only after inflation. The adapter receives the
        // list already marked in onCreate.
        adapter = new DiyProductAdapter(getActivity(), mDatas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        adapter.setOnAdapterCheckedListener(new DiyProductAdapter.OnAdapterCheckedListener() {
            @Override
            public void onAdapterChecked(Photo photo) {
                // Forwards the adapter's photo to the host, skipping the call when the public
                // listener field is null.
                if (onCheckedDiyListener != null) {
                    onCheckedDiyListener.doOnChecked(photo);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host context does not implement
        // OnCheckedDiyListener.
        onCheckedDiyListener = (OnCheckedDiyListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host activity to receive each Photo that the adapter reports as checked.
     */
    public interface OnCheckedDiyListener {
        void doOnChecked(Photo photo);
    }
}
