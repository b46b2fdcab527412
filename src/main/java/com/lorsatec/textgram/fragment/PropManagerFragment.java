/*
 * Shows a grid of pendants and lets the user delete the selected ones after a confirmation dialog.
 * onCreate gets the PendantManager singleton and builds the adapter from its remote pendant list
 * before any view exists. onCreateView only inflates the layout and looks up views.
 * onActivityCreated then sizes the header, attaches the adapter and wires both header buttons.
 * Deletion goes from the header's right button to the dialog, then to the manager deleting the
 * adapter's selected ids, then to the adapter dropping its items.
 */
package com.lorsatec.textgram.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.pendant.beans.PendantManager;
import com.lorsatec.textgram.prophouse.PendantManagerItemAdapter;
import com.wcw.utlis.Tools;

public class PropManagerFragment extends Fragment{

    private View mPanelView;
    private GridView mGridView;
    private PendantManagerItemAdapter mAdapter;
    private PendantManager mPendantManager;
    private View mRight;
    private ProgressBar mProgressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_propmanager, container,false);
        mPanelView = v.findViewById(R.id.header_panel);
        mRight = v.findViewById(R.id.header_right);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mGridView = (GridView) v.findViewById(R.id.category_grid);

        return v;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager and adapter get the application context, not the activity; the adapter is
        // built here so it already exists when onActivityCreated attaches it to the grid.
        mPendantManager = PendantManager.getInstance(getActivity().getApplicationContext());
        mAdapter = new PendantManagerItemAdapter(getActivity().getApplicationContext(),
                mPendantManager.getRemotePendants());

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getActivity().getApplicationContext();
        // The header is fitted against a 640 figure, and the padding is computed below from the
        // same figure; SearchFragment repeats this exact header setup.
        Tools.ui.fitViewByWidth(context, mPanelView, 640d, 99d, 640d);
        int left = Tools.ui.fitPixels(context, 12, 640d);
        int top = Tools.ui.fitPixels(context, 13, 640d);
        int bottom = Tools.ui.fitPixels(context, 15, 640d);
        // Right padding reuses the left value, so the header is symmetric: 12 on both sides, 13 on
        // top and 15 on the bottom, before fitPixels scaling.
        int right = left;
        mPanelView.setPadding(left, top, right, bottom);
        mGridView.setAdapter(mAdapter);

        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String deleteTips = getResources().getString(R.string.delete_tips);
                builder.setMessage(deleteTips).setCancelable(false)
                .setPositiveButton(getString(R.string.shi),new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog,int id) {
                                // The selected ids are handed to the manager before deleteItems
                                // runs, so the manager removes exactly the selection the user
                                // confirmed, and the grid then drops the same items.
                                mPendantManager.deletePendants(mAdapter.getSelectedId());
                                mAdapter.deleteItems();
                           }
                       }).setNegativeButton(getString(R.string.fou), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                // Cancelling leaves both the manager and the grid unchanged;
                                // setCancelable(false) means a button is the only way out.
                                dialog.cancel();
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The left button is found in the activity's layout, not in this fragment's view, and it
        // finishes the whole activity.
        getActivity().findViewById(R.id.header_left)
        .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The progress bar is hidden on every resume, and nothing in this class shows it again.
        mProgressBar.setVisibility(View.GONE);
    }
}
