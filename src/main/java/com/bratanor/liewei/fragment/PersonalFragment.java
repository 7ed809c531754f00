/*
 * Shows the stored account's nickname and mobile number on two lines. setRefresh rereads the
 * account each time it is called.
 */
package com.bratanor.liewei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratanor.liewei.modle.Account;
import com.bratanor.liewei.utils.Utility;

public class PersonalFragment extends Fragment {
    private TextView mTvAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTvAccount = new TextView(getActivity());
        setRefresh();
        return mTvAccount;
    }

    /**
     * Needs mTvAccount, so it can run only after onCreateView, which calls it once itself.
     */
    public void setRefresh() {
        Account account = Utility.getAccount(getActivity());
        // With no stored account the text is empty; a null nickname or mobile prints as "null".
        mTvAccount.setText(account == null ? "" : account.nick_name + "\n" + account.mobile);
    }
}
