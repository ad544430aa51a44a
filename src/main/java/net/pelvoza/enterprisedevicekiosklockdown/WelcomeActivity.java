/*
 * Shows the activity_welcome layout and passes clicks on its continue-setup button to an
 * ActionClickListener built with the value 9 and this activity.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;

import compat.BaseActivity;
import handlers.ActionClickListener;

public class WelcomeActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The cast expects btnContinueSetup in the layout to be an AppCompatButton.
        AppCompatButton btnContinue = findViewById(R.id.btnContinueSetup);
        btnContinue.setOnClickListener(new ActionClickListener(9, this));
    }
}
