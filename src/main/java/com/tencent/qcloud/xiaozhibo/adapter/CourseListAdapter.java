/*
 * Fills one item_course_list row per course entry with the teacher picture, a new marker, the
 * title, the content, the teacher name, the fee with its duration, and the learner count.
 */
package com.tencent.qcloud.xiaozhibo.adapter;

import android.widget.ImageView;

import com.tencent.bean.CourseListBean;
import com.yihuo.xiaofenya.R;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CourseListAdapter extends BaseQuickAdapter<CourseListBean.DataBean, BaseViewHolder> {
    public CourseListAdapter(List<CourseListBean.DataBean> data) {
        super(R.layout.item_course_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseListBean.DataBean item) {
        Glide.with(mContext)
                .load(item.teacher_pic)
                .into((ImageView) helper.getView(R.id.iv_item_course));
        // This is set on every bind, whether true or false, so a recycled row never keeps the
        // marker of an earlier course.
        helper.setVisible(R.id.tv_item_course_new, item.isNew);
        helper.setText(R.id.tv_item_course_title, item.course_title);
        helper.setText(R.id.tv_item_course_content, item.course_content);
        helper.setText(R.id.tv_item_course_teacher, item.teacher_name);
        // Fee and duration share one label joined by a slash, so fee 99 and duration 30 give
        // "99/30"; a null field appears as the text "null" through string concatenation.
        helper.setText(R.id.tv_item_course_pice, item.course_fee + "/" + item.course_duration);
        helper.setText(R.id.tv_item_course_num_of_learned, item.course_person_nums);
    }
}
