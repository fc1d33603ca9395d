/*
 * Shows a help dialog with no title bar, built from the dialog_help layout and stretched to the
 * full screen width; tapping its ok button closes it.
 */
package com.zenmevan.statussaver.downloadstatus.WhatsWeb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zenmevan.statussaver.downloadstatus.R;

public class HelpDialog extends Dialog {


    public HelpDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the window
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_help);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.ok).setOnClickListener(this::dismissDialog);
    }

    public void dismissDialog(View view) {
        dismiss();
    }
}
