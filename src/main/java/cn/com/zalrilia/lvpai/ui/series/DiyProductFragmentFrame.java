/*
 * Lists frame photos in the same layout as the other DIY product fragments and passes each frame
 * the adapter reports as checked on to the host activity. newInstance puts the photo list and the
 * selected ids into the arguments under "list" and "selectedIdsFrame". onCreate marks the photos
 * whose ids match those ids as checked. onViewCreated then gives the list to
 * DiyProductAdapterFrame and relays its callback through OnFrameCheckedDiyListener, which the host
 * context must implement.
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
import cn.com.zalrilia.lvpai.adapter.DiyProductAdapterFrame;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class DiyProductFragmentFrame extends Fragment {
    private PullToRefreshListView mListView;
    private DiyProductAdapterFrame adapter;
    private ArrayList<Photo> mDatas = new ArrayList<>();
    private String[] selectedIdsArr;
    private String selectedIdsFrame;
    /**
     * Assigned in onAttach, before onViewCreated wires up the adapter callback that reads it.
     */
    public OnFrameCheckedDiyListener onCheckedDiyListener;

    public DiyProductFragmentFrame() {

    }

    /**
     * The selected ids are stored under "selectedIdsFrame". onCreate reads them from that key into
     * selectedIdsArr, so both places must use the same key.
     */
    public static DiyProductFragmentFrame newInstance(ArrayList<Photo> listData, String[] selectedIdsFrame) {
        DiyProductFragmentFrame fragment = new DiyProductFragmentFrame();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", listData);
        args.putStringArray("selectedIdsFrame", selectedIdsFrame);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDatas = getArguments().getParcelableArrayList("list");
            selectedIdsArr = getArguments().getStringArray("selectedIdsFrame");
            // Each photo id is checked against every parsed selected id. For example, with ids
            // {"2"} and photos 1 and 2, only photo 2 becomes checked and photo 1 keeps its current
            // flag. Duplicate ids just set the same flag twice. With no arguments, the field's
            // empty list is kept.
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
        // The adapter can be built only after the view is inflated. It gets the list whose checked
        // flags were set in onCreate.
        adapter = new DiyProductAdapterFrame(getActivity(), mDatas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        adapter.setOnAdapterCheckedListener(new DiyProductAdapterFrame.OnFrameAdapterCheckedListener() {
            @Override
            public void onFrameAdapterChecked(Photo backFrame) {
                // Relays the frame chosen in the adapter to the host, unless the public listener
                // field has been set to null.
                if (onCheckedDiyListener != null) {
                    onCheckedDiyListener.doFrameOnChecked(backFrame);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException when the host context does not implement
        // OnFrameCheckedDiyListener.
        onCheckedDiyListener = (OnFrameCheckedDiyListener) context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host activity to receive the frame Photo reported by
     * DiyProductAdapterFrame.
     */
    public interface OnFrameCheckedDiyListener {
        void doFrameOnChecked(Photo backFrame);
    }
}
