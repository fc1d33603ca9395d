/*
 * Builds one modal progress dialog from a layout when the object is created. The dialog has no
 * title, a transparent window and cannot be cancelled. show and hide reuse that same dialog
 * instance.
 */
package com.zenmevan.statussaver.downloadstatus.media;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zenmevan.statussaver.downloadstatus.R;

public class StatusProgressDialog {
    //直接显示进度条对话框使用
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    Context context;

    public StatusProgressDialog(Context context) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        initDialog();
    }
    private void initDialog(){
        builder=new AlertDialog.Builder(context);
        View view=inflater.inflate(R.layout.status_layout_stauses_progress,null);

        builder.setView(view);
        // Back presses and outside taps cannot close it, so each show needs a matching hide.
        builder.setCancelable(false);

        dialog=builder.create();
        // This must run before the dialog is first shown, which is why it sits right after create.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(){
        dialog.show();
    }
    public void hide(){
        dialog.dismiss();
    }
}
