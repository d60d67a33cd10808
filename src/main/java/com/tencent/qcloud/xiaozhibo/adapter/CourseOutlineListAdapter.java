/*
 * Lists a course's outline entries, each showing its title and a duration label, plus either a
 * live badge or a play icon chosen by the entry's status.
 */
package com.tencent.qcloud.xiaozhibo.adapter;

import com.tencent.bean.DGListBean;
import com.yihuo.xiaofenya.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CourseOutlineListAdapter extends BaseQuickAdapter<DGListBean,BaseViewHolder> {
    public CourseOutlineListAdapter(List<DGListBean> data) {
        super(R.layout.item_layout_course_outline,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DGListBean item) {
        helper.setText(R.id.tv_course_outline_name,item.course_title);
        helper.setText(R.id.tv_course_outline_time,"时长："+item.course_duration);
        // Only the exact status 直播中 shows the live badge. Any other status, including null, shows
        // the play icon, and both branches set both views so recycled rows stay consistent.
        if ("直播中".equals(item.course_status)) {
            helper.setVisible(R.id.tv_is_living,true);
            helper.setVisible(R.id.iv_play_vedio,false);
        }else {
            helper.setVisible(R.id.tv_is_living,false);
            helper.setVisible(R.id.iv_play_vedio,true);
        }
    }
}
