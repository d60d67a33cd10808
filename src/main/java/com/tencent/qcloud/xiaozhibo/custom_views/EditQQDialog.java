/*
 * Shows a dialog with a title, an optional message and an optional text field, and reports its OK
 * and cancel buttons to an OnBtnClickListener. The layout is inflated and its views found only in
 * onCreate, so setTitle and setContent ignore calls made before the dialog is created, and
 * showContentText and showEdit need the views to exist. OK does nothing while the field is hidden.
 * While it is shown, an empty field raises a toast, and filled text goes to onOkClick before the
 * dialog closes.
 */
package com.tencent.qcloud.xiaozhibo.custom_views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yihuo.xiaofenya.R;

public class EditQQDialog extends Dialog {

    /**
     * Message toasted when OK is pressed on an empty field; showEdit sets it, and it stays blank
     * until then.
     */
    private String toastOfEditIsEmpt = "";
    private TextView tv_title_dialog;
    private TextView tv_content_dialog;
    private EditText et_dialog;
    private ImageView btn_dialog_cancle;
    private Button btn_dialog_ok;

    private Context context;
    private View view;
    private OnBtnClickListener listener;
    /**
     * Gates the OK button; it is true only after showEdit(true, ...) and until showEdit(false,
     * ...).
     */
    private boolean editIsShowing = false;

    public EditQQDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initView() {
        tv_title_dialog = view.findViewById(R.id.tv_title_dialog);
        tv_content_dialog = view.findViewById(R.id.tv_content_dialog);
        et_dialog = view.findViewById(R.id.et_dialog);
        btn_dialog_cancle = view.findViewById(R.id.btn_dialog_cancle);
        btn_dialog_ok = view.findViewById(R.id.btn_dialog_ok);

        // Cancel only notifies the listener and does not dismiss the dialog, so closing it is up
        // to onCancleClick; a listener must be set before either button is clicked.
        btn_dialog_cancle.setOnClickListener(view -> {
            listener.onCancleClick();
        });
        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editIsShowing) {
                    if (TextUtils.isEmpty(et_dialog.getText().toString())) {
                        Toast.makeText(context, toastOfEditIsEmpt, Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onOkClick(et_dialog.getText().toString());
                        dismiss();
                    }
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.layout_edit_qq_dialog, null);
        setContentView(view);
        initView();

    }

    public void setContent(String text) {
        if (tv_content_dialog != null) {
            tv_content_dialog.setText(text);
        }

    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;

    }

    public void setTitle(String text) {
        if (tv_title_dialog != null) {
            tv_title_dialog.setText(text);
        }

    }

    public void showContentText(boolean isShow) {
        if (isShow) {
            tv_content_dialog.setVisibility(View.VISIBLE);
        } else {
            tv_content_dialog.setVisibility(View.GONE);
        }
    }

    public void showEdit(boolean isShow, String tipForToast, String hintIfEdit) {
        if (isShow) {
            et_dialog.setVisibility(View.VISIBLE);
            editIsShowing = true;
            // The toast text and hint are updated only when showing; hiding the field keeps the
            // earlier values.
            this.toastOfEditIsEmpt=tipForToast;
            et_dialog.setHint(hintIfEdit);
        } else {
            et_dialog.setVisibility(View.GONE);
            editIsShowing = false;
        }
    }


    public interface OnBtnClickListener {
        void onOkClick(String text);

        void onCancleClick();
    }
}
