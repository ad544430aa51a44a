/*
 * Shows a message screen for when an in-app upgrade purchase cannot be processed, with a button
 * that sends a feedback email. onCreate sets the layout and configures the action bar.
 * It then colours that object and the status bar from the saved color_code. A launch code of 1 in
 * the intent replaces the default text with an explanation. Leaving by the back key or the home
 * arrow finishes this screen and opens UserSettingsActivity.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.settings.DeviceUtil;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class RedirectionActivity extends AppCompatActivity implements View.OnClickListener {
    TextView messageText;
    Button emailButton;
    Context context;
    String tag = "Redirection Activity";
    ActionBar actionBar;
    /**
     * color_code defaults to #990D00 when unset, and both branches end up using the parsed
     * color_code value. actionBar must be assigned before this runs, so onCreate calls it after
     * getSupportActionBar().
     */
    private void applyStatusBarColor() {
        String colorCode = DeviceUtil.getSettingString(getApplicationContext(), "color_code", "#990D00");
        getWindow().setStatusBarColor(DeviceUtil.darkenColor(Color.parseColor(colorCode)));
        if (!colorCode.equals("#990D00")) {
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorCode)));
        } else {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#990D00")));

        }
        actionBar.setHomeButtonEnabled(true);
    }
    /**
     * super finishes this screen first; UserSettingsActivity is then started as a new screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        Intent intent = new Intent(RedirectionActivity.this, UserSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Uses the context field set in onCreate and sends a fixed subject line.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id ==R.id.btnsendEmail){
            DeviceUtil.sendFeedbackEmail(context,"Upgarde to Pro - PlayStore not found");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirection);
        actionBar = getSupportActionBar();
        if (actionBar !=null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        applyStatusBarColor();
        setTitle(R.string.activity_title_redirection);
        context =this ;
        messageText =findViewById(R.id.textredirect);
        emailButton =findViewById(R.id.btnsendEmail);
        emailButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Only code 1 replaces the layout's text; an absent extra (default 0) or any other value
        // leaves the text unchanged.
        int code =intent.getIntExtra("",0);
        if(code== 1){
            messageText.setText("Unfortunately, we couldn't find Google PlayService to process\n'upgrade to pro' in-app purchase.\n\nKindly contact our support team for help.\n\nThank you.");

        }
    }


    /**
     * The home arrow goes through the same onBackPressed path as the back key. Returning true for
     * every item means the superclass never handles any menu item.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
}
