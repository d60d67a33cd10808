/*
 * Shows a course's outline as a list whose header is a WebView loading the page address passed in
 * the fragment arguments. The list and its header are rebuilt each time onCreateView runs. The
 * WebView follows the fragment's lifecycle: it is paused and resumed with the fragment and
 * destroyed with its view.
 */
package com.tencent.qcloud.xiaozhibo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bean.DGListBean;
import com.tencent.qcloud.xiaozhibo.adapter.CourseOutlineListAdapter;
import com.yihuo.xiaofenya.R;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailFragment1 extends Fragment {

    private View view;
    private RecyclerView rv_course_detail_fragment1;
    private List<DGListBean> dataList;
    private CourseOutlineListAdapter adapter;
    private WebView wb;
    private String course_brief_info_url;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_course_detail_fragment1, container, false);
        init();
        return view;
    }

    private void init() {
        // Arguments must be set before the view is created, with the address under
        // course_brief_info_url; otherwise getArguments() returns null here.
        course_brief_info_url = getArguments().getString("course_brief_info_url");
        rv_course_detail_fragment1 = view.findViewById(R.id.rv_course_detail_fragment1);
        // The list starts empty and nothing in this class adds to it, so the header is the only
        // content this fragment supplies itself.
        dataList = new ArrayList<>();
        adapter = new CourseOutlineListAdapter(dataList);
        rv_course_detail_fragment1.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_course_detail_fragment1.setAdapter(adapter);
        wb = new WebView(getActivity());
        wb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same WebView: the URL is loaded here, and returning true
                // tells the WebView the app has handled it.
                view.loadUrl(url);
                return true;
            }
        });
        wb.loadUrl(course_brief_info_url);
        adapter.addHeaderView(wb);
    }


    /**
     * Releases the WebView with the view it heads, since a new view builds a new one. It is nulled
     * so that later pause or resume calls skip it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wb != null) {
            wb.destroy();
            wb = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (wb != null) {
            // Passes the pause on so the WebView can stop extra page processing while the fragment
            // is paused; onResume below restarts it.
            wb.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (wb != null) {
            wb.onResume();
        }
    }
}
