/*
 * A fragment that shows a map of PendantInfo entries as icons spread over mLieCount column layouts
 * inside an XScrollView, filled by an IconAdapter. Tapping an icon hands the pendant to the
 * hosting EActivity. Each time scrolling stops, icons in rows near the viewport get their images
 * loaded and the rest are hidden and released. The "more" view opens PropHouseActivity for the
 * current class id, and the feedback view opens a FeedbackFragment. onCreate rebuilds the adapter
 * from the "pendants_map" and "class_id" arguments, so any adapter made by the context constructor
 * is replaced.
 */
package com.lorsatec.textgram.emotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.data.BitmapRecycle;
import com.lorsatec.textgram.pendant.beans.PendantInfo;
import com.lorsatec.textgram.pendant.utils.IconAdapter;
import com.lorsatec.textgram.pendant.utils.ImageLoader;
import com.lorsatec.textgram.prophouse.PropHouseActivity;
import com.lorsatec.textgram.userinfo.UserInfoLinearLayout;
import com.lorsatec.textgram.view.XImageView;
import com.lorsatec.textgram.view.XScrollView;

import java.util.LinkedHashMap;

/**
 * Receives scroll-stop callbacks from the XScrollView, which drive the image window in
 * showAndFreeBitmap.
 */
public class ETiezhiGridFragment extends Fragment implements XScrollView.IXScrollViewListener {

    /**
     * Created in onCreate and passed to ifNeedSetImage for rows inside the visible window.
     */
    protected ImageLoader imgLoader;

    private LinkedHashMap<Integer, PendantInfo> mPendants;
    /**
     * Stays -1 only until onCreate, which overwrites it with getInt("class_id"). That call yields
     * 0 when the key is missing, not -1. The "more" listener treats -1 as the featured case.
     */
    private int mClassId = -1;
    private IconAdapter tabXUANTIEZHIgvAdapter;

    public UserInfoLinearLayout mYfLinearLayout;
    /**
     * Number of column layouts the grid is split into. It is applied in onCreateView before the
     * adapter is attached.
     */
    protected int mLieCount = 5;

    private View tiezhiMore;
    private View tiezhiFeedbackView;

    public XScrollView scrollView;


    /**
     * No-argument constructor for framework re-creation. Every field it leaves unset is filled
     * later in onCreate from the arguments Bundle.
     */
    public ETiezhiGridFragment() {
        super();
    }

    private Context mContext;


    /**
     * Builds and wires the adapter at once. onCreate still replaces it, so this constructor also
     * needs arguments set.
     */
    public ETiezhiGridFragment(Context context, LinkedHashMap<Integer, PendantInfo> pendants, int classId) {
        super();
        mContext = context;
        mClassId = classId;
        // An exception while building the adapter is only printed, which leaves the adapter null
        // for update and getData.
        try {
            tabXUANTIEZHIgvAdapter = new IconAdapter(mContext, R.layout.decal_gridview_item_layout, pendants);
            tabXUANTIEZHIgvAdapter.setItemOnClickListener(itemOnClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getClassId() {
        return mClassId;
    }

    public IconAdapter getAdapter() {
        return tabXUANTIEZHIgvAdapter;
    }



    /**
     * Reloads the existing adapter in place. It fails if adapter construction threw earlier.
     */
    public void update(LinkedHashMap<Integer, PendantInfo> pendants) {
        tabXUANTIEZHIgvAdapter.reload(pendants);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgLoader = new ImageLoader(getActivity());
        // Requires an arguments Bundle. Without one, getArguments() returns null and these reads
        // throw.
        mPendants = (LinkedHashMap<Integer, PendantInfo>) getArguments().getSerializable("pendants_map");
        mClassId = getArguments().getInt("class_id");
        try {
            tabXUANTIEZHIgvAdapter = new IconAdapter(getActivity(), R.layout.decal_gridview_item_layout, mPendants);
            tabXUANTIEZHIgvAdapter.setItemOnClickListener(itemOnClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.etiezhigridfragment, container, false);
        scrollView = (XScrollView) view.findViewById(R.id.gridfragmentxscrollview);
        mYfLinearLayout = (UserInfoLinearLayout) view.findViewById(R.id.gridfragmentLayout);
        // The column count must be set before setAdapter in getData, so items are spread over the
        // right number of columns.
        mYfLinearLayout.setChildLinearLayoutCount(mLieCount);
        scrollView.setIXScrollViewListener(this);
        scrollView.setEnablePullRefresh(false);
        tiezhiMore = view.findViewById(R.id.main_decal_more);
        tiezhiMore.setOnClickListener(downloadMoreOnClickListener);
        tiezhiFeedbackView = view.findViewById(R.id.tiezhi_feedback);
        tiezhiFeedbackView.setOnClickListener(onTiezhiFeedbackClickListener);
        // Fills the columns right away, so scrollView and mYfLinearLayout must already be looked
        // up above.
        getData();

        return view;
    }

    private void getData() {
        // Set before attaching the adapter on every fill, including refills from refresh.
        mYfLinearLayout.setAddViewOnce(true);
        mYfLinearLayout.setAdapter(tabXUANTIEZHIgvAdapter);
        showAndFreeBitmap();
    }


    /**
     * Uses the first column to find the first row index n whose vertical span overlaps the scroll
     * viewport. In every column it then keeps rows n-2 to n+6 shown and loaded, and hides and
     * releases all others. For example, a viewport touching rows 3 to 5 gives n = 3, so rows 1 to
     * 9 load and rows 0 and 10 onward are released. If no row overlaps, n stays -1 and rows 0 to 5
     * load.
     */
    private void showAndFreeBitmap() {
        int lieCount = mYfLinearLayout.getChildCount();
        if (lieCount > 0) {
            View leftLinearLayout = mYfLinearLayout.getChildAt(0);
            int pageCount = ((LinearLayout) leftLinearLayout).getChildCount();
            int n = -1;
            // The viewport in content coordinates: from the current scroll offset down by the
            // scroll view's height.
            Rect mrect = new Rect(0, scrollView.getScrollY(), scrollView.getWidth(), scrollView.getScrollY() + scrollView.getHeight());
            for (int i = 0; i < pageCount; i++) {
                View itemView = ((LinearLayout) leftLinearLayout).getChildAt(i);
                Rect temp = new Rect(0, itemView.getTop(), itemView.getWidth(), itemView.getTop() + itemView.getHeight());

                if (temp.intersect(mrect) || temp.contains(mrect)) {
                    n = i;
                    break;
                }
            }

            // Row index i is matched by position across all columns. Each column child and each
            // item must be a LinearLayout holding an XImageView with the icon id, or the casts
            // fail.
            for (int j = 0; j < lieCount; j++) {
                View relativeLayout = mYfLinearLayout.getChildAt(j);

                for (int i = 0; i < ((LinearLayout) relativeLayout).getChildCount(); i++) {
                    View itemView = ((LinearLayout) relativeLayout).getChildAt(i);
                    if ((n - 2) != i && (n - 1) != i && (n) != i && (n + 1) != i && (n + 2) != i && (n + 3) != i && (n + 4) != i && (n + 5) != i && (n + 6) != i) {

                        XImageView imageView = (XImageView) ((LinearLayout) itemView).findViewById(R.id.decal_gridview_item_icon);
                        imageView.setShown(false);
                        BitmapRecycle.release(imageView);
                    } else {
                        XImageView imageView = (XImageView) ((LinearLayout) itemView).findViewById(R.id.decal_gridview_item_icon);
                        imageView.setShown(true);
                        imageView.ifNeedSetImage(imgLoader);
                    }
                }

            }
        }

    }


    /**
     * Recomputes the image window only once scrolling settles, not on every scroll step.
     */
    @Override
    public void onScrollStop() {
        showAndFreeBitmap();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onPullRefresh() {

    }


    /**
     * Does nothing until the columns hold at least one child. After that it releases every image,
     * clears the layout, refills it from the adapter and recomputes the window.
     */
    public void refresh() {
        if (mYfLinearLayout != null && mYfLinearLayout.getChildCount() > 0) {
            freeAllBitmap();
            mYfLinearLayout.clearData();
            getData();
            showAndFreeBitmap();
        }

    }


    /**
     * Opens the prop house. A class id of -1 selects the featured tab with an origin bundle, and
     * any other id selects the category tab. The class id is sent in both cases.
     */
    View.OnClickListener downloadMoreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == tiezhiMore) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), PropHouseActivity.class);
                Bundle bundle = new Bundle();
                String origin = "贴纸";
                bundle.putString("origin", origin);

                intent.putExtra("classId", mClassId);

                if (mClassId == -1) {
                    intent.putExtra("featured", bundle);
                    intent.putExtra("prophouse_tab", "featured");
                    intent.putExtra("url", "time");
                } else {
                    System.out.println("classId " + mClassId);
                    intent.putExtra("prophouse_tab", "category");
                    intent.putExtra("topSeclectTab", "time");//按最新时间排序
                }
                ETiezhiGridFragment.this.startActivity(intent);


            }


        }
    };
    
    /**
     * Shows the feedback dialog only when the host is an EActivity.
     */
    View.OnClickListener onTiezhiFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Activity mActivity = getActivity();
            if (mActivity instanceof EActivity) {
                FeedbackFragment dialog = new FeedbackFragment(2);
                FragmentTransaction ft = ETiezhiGridFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                dialog.show(ft, "");

            }

        }
    };

    /**
     * Expects the clicked view's tag to hold the PendantInfo and passes it to the host's
     * addAPendant. A wrong tag type or any error from the host is caught and printed.
     */
    View.OnClickListener itemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                PendantInfo info = (PendantInfo) v.getTag();
                Activity mActivity = getActivity();
                if (mActivity != null) {
                    if (mActivity instanceof EActivity) {
                        ((EActivity) mActivity).addAPendant(null, info, null, true);
                    }
                }

            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
    };

    /**
     * Releases every icon bitmap when the view hierarchy goes away. The mYfLinearLayout reference
     * is still held at this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        freeAllBitmap();
    }


    /**
     * Same traversal as showAndFreeBitmap but with no visible window: every item in every column
     * is hidden and released.
     */
    private void freeAllBitmap() {
        int lieCount = mYfLinearLayout.getChildCount();
        if (lieCount > 0) {
            for (int j = 0; j < lieCount; j++) {
                View relativeLayout = mYfLinearLayout.getChildAt(j);

                for (int i = 0; i < ((LinearLayout) relativeLayout).getChildCount(); i++) {
                    View itemView = ((LinearLayout) relativeLayout).getChildAt(i);
                    XImageView imageView = (XImageView) ((LinearLayout) itemView).findViewById(R.id.decal_gridview_item_icon);
                    imageView.setShown(false);
                    BitmapRecycle.release(imageView);
                }

            }
        }
    }

}
