/*
 * Shows an error message from the fragment's arguments in an alert whose one button closes both
 * the dialog and its activity.
 */
package com.tencent.qcloud.xiaozhibo.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows the argument "errorMsg"; its button closes the dialog and finishes the activity.
 */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * The framework recreates dialog fragments through this public no-argument constructor, so the
     * message must come in through the arguments.
     */
    public ErrorDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("errorMsg"))
                .setPositiveButton("确定", (dialog, which) -> {
                    dismiss();
                    getActivity().finish();
                })
                .create();
    }
}
