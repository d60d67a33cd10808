/*
 * Supplies a page that is a bare View with no background, so the pager shows whatever lies behind
 * it.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The chat tab's page. The chat list lives in the activity layout, so the page is an empty,
 * see-through view.
 */
public class LiveFragment1 extends Fragment {

    public LiveFragment1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getContext());
    }
}
