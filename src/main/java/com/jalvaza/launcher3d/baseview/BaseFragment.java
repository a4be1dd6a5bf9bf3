/*
 * Base fragment that inflates its layout once and keeps it. On the first onCreateView it inflates
 * without attaching, creates a progress dialog, then calls initViews and initData. Later calls
 * return the cached rootView without running the init hooks again.
 */
package com.jalvaza.launcher3d.baseview;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private View rootView;
    private ProgressDialog progressDialog;

    private void initProgressDialog(){
        progressDialog = new ProgressDialog(getActivity());
    }

    protected  <T extends View> T findView(int id){
        return (T) rootView.findViewById(id);
    }

    /**
     * Searches the given view rather than rootView, so it also works before rootView has been set.
     */
    protected  <T extends View> T findView(int id,View view){
        return (T) view.findViewById(id);
    }

    protected abstract void initViews();

    protected abstract void initData();
    protected abstract int getLayoutId();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int layoutId = getLayoutId();
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false);
            initProgressDialog();
            initViews();
            initData();
        }
        return rootView;
    }
}
