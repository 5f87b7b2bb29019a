/*
 * Lists stage photos in a pull-to-refresh list and passes each stage the adapter reports as
 * checked on to the host activity. The photo list and the previously selected ids go through the
 * argument bundle under "list" and "selectedIdsStage". onCreate restores both and marks the photos
 * whose id matches a selected id. onViewCreated then builds DiyProductAdapterStage on that list
 * and forwards its callback through OnStageCheckedDiyListener, which the host context must
 * implement.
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
import cn.com.zalrilia.lvpai.adapter.DiyProductAdapterStage;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiyProductFragmentStage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiyProductFragmentStage extends Fragment {

    private PullToRefreshListView mListView;
    private DiyProductAdapterStage adapter;
    private ArrayList<Photo> mDatas = new ArrayList<>();
    private String[] selectedIdsArr;
    private String selectedIdsStage;
    /**
     * Filled in onAttach. The adapter callback set in onViewCreated reads it and calls it only
     * when it is non-null.
     */
    public OnStageCheckedDiyListener onCheckedDiyListener;

    /**
     * Required empty public constructor
     */
    public DiyProductFragmentStage() {

    }

    /**
     * The key "selectedIdsStage" written here is the one onCreate reads into selectedIdsArr.
     */
    public static DiyProductFragmentStage newInstance(ArrayList<Photo> listData, String[] selectedIdsStage) {
        DiyProductFragmentStage fragment = new DiyProductFragmentStage();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", listData);
        args.putStringArray("selectedIdsStage", selectedIdsStage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDatas = getArguments().getParcelableArrayList("list");
            selectedIdsArr = getArguments().getStringArray("selectedIdsStage");
            // Skipped when no ids were passed or the array is empty, leaving every flag as it
            // arrived. Otherwise each id string is parsed with StringUtils.toInt for every photo
            // it is compared against. For example, ids {"4","9"} over photos 4 and 6 mark only
            // photo 4. Nothing is ever unchecked here.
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
        return inflater.inflate(R.layout.fragment_diy_product, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
        // Built after inflation, once the list view exists, on the list whose flags were set in
        // onCreate.
        adapter = new DiyProductAdapterStage(getActivity(), mDatas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        adapter.setOnAdapterCheckedListener(new DiyProductAdapterStage.OnStageAdapterCheckedListener() {
            @Override
            public void onStageAdapterChecked(Photo stageDesc) {
                // Hands the stage photo from the adapter to the host, skipping the call if the
                // public field is null.
                if (onCheckedDiyListener != null) {
                    onCheckedDiyListener.doStageOnChecked(stageDesc);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException unless the host context implements OnStageCheckedDiyListener.
        onCheckedDiyListener = (OnStageCheckedDiyListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host activity to receive the stage Photo reported as checked by
     * DiyProductAdapterStage.
     */
    public interface OnStageCheckedDiyListener {
        void doStageOnChecked(Photo stageDesc);
    }
}
