/*
 * Shows the summary dialog when a publish session ends, filling the time, like count and viewer
 * count from the fragment's string arguments. The only exit is the back button, which dismisses
 * the dialog and finishes the host activity.
 */
package com.tencent.qcloud.xiaozhibo.anchor;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yihuo.xiaofenya.R;

public class FinishDetailDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDetailDialog = new Dialog(getActivity(), R.style.dialog);
		mDetailDialog.setContentView(R.layout.dialog_publish_detail);
		mDetailDialog.setCancelable(false);
		// Both the dialog and the fragment are made non-cancelable, so back presses and outside
		// touches cannot close it and only the button can.
		setCancelable(false);
		TextView backBtn = mDetailDialog.findViewById(R.id.anchor_btn_cancel);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDetailDialog.dismiss();
				//关闭界面
				getActivity().finish();
			}
		});
		TextView tvTime = mDetailDialog.findViewById(R.id.tv_time);
		TextView tvAdmires = mDetailDialog.findViewById(R.id.tv_admires);
		TextView tvMembers = mDetailDialog.findViewById(R.id.tv_members);
		//时间，点赞数、观众数在此设置

		//设置时间
		tvTime.setText(getArguments().getString("time"));
		//设置点赞人数
		tvAdmires.setText(getArguments().getString("heartCount"));
		//设置成员数
		tvMembers.setText(getArguments().getString("totalMemberCount"));
		return mDetailDialog;
	}
}
