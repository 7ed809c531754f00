/*
 * Shows a fixed label. setRefresh casts its host to RentMainActivity and calls hideMessageCorner,
 * so it must only run while the fragment is attached to that activity.
 */
package com.bratanor.liewei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.liewei.activity.ui.RentMainActivity;

public class MessageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText("消息");
        return view;
    }

    public void setRefresh() {
        ((RentMainActivity) getActivity()).hideMessageCorner();
    }
}
