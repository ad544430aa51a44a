/*
 * Shows a dialog with no title and a transparent window, holding two buttons. Sign up opens the
 * in-app web view activity and skip closes the dialog. The static active flag is set when a dialog
 * is built and cleared on skip, sign up or stop, so other code can check whether one is open.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.settings.DeviceUtil;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.WebviewActivity;

public class SignupDialog extends Dialog implements
        View.OnClickListener {
    public static boolean active;
    public Activity activity;
    Button skipButton,signupButton;

    public SignupDialog(Activity a) {
        super(a);
        this.activity = a;
        active=true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                Intent webview = new Intent(activity, WebviewActivity.class);
                activity.startActivity(webview);
            // The sign-up case has no break, so after launching the web view it falls through to
            // here and also clears the flag and dismisses the dialog.
            case R.id.btn_skip:
                active=false;
                dismiss();
                break;
            default:
                break;
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        // This clears the flag even when the dialog goes away without either button being tapped.
        active=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView is called, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog);
        skipButton = findViewById(R.id.btn_skip);
        signupButton = findViewById(R.id.btn_signup);

        skipButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        int primaryColor = DeviceUtil.getIntSetting(activity, "strPrimaryColor", 0);
    }
}
