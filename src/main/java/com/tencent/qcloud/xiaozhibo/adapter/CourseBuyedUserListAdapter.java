/*
 * Binds each course buyer record into one item_course_buyed_list row, with a round avatar loaded
 * from the record's logo, then its nick and mark as the name and title text.
 */
package com.tencent.qcloud.xiaozhibo.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.tencent.bean.CourseInfoBuyUserBean;
import com.yihuo.xiaofenya.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CourseBuyedUserListAdapter extends BaseQuickAdapter<CourseInfoBuyUserBean, BaseViewHolder> {
    public CourseBuyedUserListAdapter(List<CourseInfoBuyUserBean> data) {
        super(R.layout.item_course_buyed_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseInfoBuyUserBean item) {
        // The face drawable shows while the logo loads, and CircleCrop crops the bitmap to a
        // circle before it is set into iv_user_icon.
        Glide.with(mContext).load(item.logo).placeholder(R.drawable.face)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into((ImageView) helper.getView(R.id.iv_user_icon));
        helper.setText(R.id.tv_user_name, item.nick);
        helper.setText(R.id.tv_user_title, item.mark);
    }
}
