/*
 * Lets the user replace the stored login password after proving they know the current one.
 * onCreate opens a KioskDatabase into the static passwordStore, and onClick handles the change
 * button and three show-password toggles. A change is checked in this order: length limit, current
 * password match, then the new and confirm fields. On success CheckOldPassword writes the new
 * value, may forward it through HomeActivity, and the activity finishes.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import app.settings.DeviceUtil;

import app.database.KioskDatabase;

public class Change_Password extends AppCompatActivity implements View.OnClickListener {

    ImageView confirm_showpwd_img, new_showpwd_img, cureent_showpwd_img;
    EditText confirm_edit, new_password_edit, current_password_edit;
    AppCompatButton change_password_button;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it with a newly opened
     * database.
     */
    protected static KioskDatabase passwordStore;
    Context context;
    int limit = 0;
    ActionBar actionBar;
    ThemeManager themeHelper;


    /**
     * Checks the stored password again before writing, and returns true only when the update
     * reports a positive result. If the "is_subscribe" setting is 1, the new password is also
     * passed to HomeActivity.sendPasswordUpdate. A mismatch or a failed update returns false with
     * no toast from this method.
     */
    private boolean CheckOldPassword(String currentPassword, String newPassword) {
        boolean isValid = false;
        String password = getPassword();
        if (password.equals(currentPassword)) {

            long value = passwordStore.updateLoginPassword(newPassword);

            if (value > 0) {
                int access = DeviceUtil.getIntSetting(context, "is_subscribe", 0);
                if (access == 1) {
                    HomeActivity.sendPasswordUpdate(getApplicationContext(), newPassword);
                }
                Toast.makeText(getApplicationContext(), R.string.password_change_sucess, Toast.LENGTH_LONG).show();
                isValid = true;


            }


        }

        return isValid;

    }

    /**
     * Reads from the store on every call, so a check made after an update sees the new value.
     */
    private String getPassword() {
        String pass = passwordStore.getLoginPassword();
        return pass;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_password:

                String current_password = current_password_edit.getText().toString();
                String confirm_password = confirm_edit.getText().toString();
                String new_Password = new_password_edit.getText().toString();


                // Both the new and the confirm field must be 15 characters or fewer; a
                // 16-character new password gets the length error before the current password is
                // even checked. The current field has no length limit.
                if (new_Password.length() <= 15 && confirm_password.length() <= 15) {


                    // An exact, case-sensitive comparison with the stored password.
                    if (getPassword().equals(current_password)) {

                        // Succeeds only when the new and confirm fields are non-empty, equal to
                        // each other, and different from the current password. The activity
                        // finishes only when the store update succeeds.
                        if (!TextUtils.isEmpty(confirm_password) && !TextUtils.isEmpty(new_Password) && confirm_password.equals(new_Password) && !current_password.equals(new_Password)) {

                            if (CheckOldPassword(current_password, new_Password)) {
                                finish();
                            }

                        } else if (!TextUtils.isEmpty(confirm_password) && !TextUtils.isEmpty(new_Password) && confirm_password.equals(new_Password) && current_password.equals(new_Password)) {


                            Toast.makeText(getApplicationContext(), R.string.password_donot_match1, Toast.LENGTH_LONG).show();

                        } else if (TextUtils.isEmpty(confirm_password) || TextUtils.isEmpty(new_Password)) {

                            Toast.makeText(getApplicationContext(), R.string.error_invalid_newpassword, Toast.LENGTH_LONG).show();
                        } else if (!confirm_password.equals(new_Password)) {

                            Toast.makeText(getApplicationContext(), R.string.error_password_dotmatch, Toast.LENGTH_LONG).show();

                        }


                    } else
                        Toast.makeText(getApplicationContext(), R.string.password_donot_match, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.password_lenght_error, Toast.LENGTH_LONG).show();
                }

                break;


            case R.id.iv_Confirm_showPassword:


                // The icon's selected state tracks whether the text is visible: selected means
                // plain text, unselected means masked.
                if (confirm_showpwd_img.isSelected()) {
                    confirm_showpwd_img.setSelected(false);

                    confirm_showpwd_img.setImageResource(R.drawable.ic_visibility_off);
                    confirm_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    confirm_showpwd_img.setSelected(true);
                    confirm_showpwd_img.setImageResource(R.drawable.ic_visibility);
                    confirm_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                // Keeps the cursor at the end of the text after the transformation is swapped.
                confirm_edit.setSelection(confirm_edit.getText().length());


                break;
            case R.id.iv_new_showPassword:
                if (new_showpwd_img.isSelected()) {
                    new_showpwd_img.setSelected(false);
                    new_showpwd_img.setImageResource(R.drawable.ic_visibility_off);
                    new_password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    new_showpwd_img.setSelected(true);
                    new_showpwd_img.setImageResource(R.drawable.ic_visibility);
                    new_password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                new_password_edit.setSelection(new_password_edit.getText().length());
                break;
            case R.id.iv_current_showPassword:

                if (cureent_showpwd_img.isSelected()) {
                    cureent_showpwd_img.setSelected(false);
                    cureent_showpwd_img.setImageResource(R.drawable.ic_visibility_off);
                    current_password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());


                } else {
                    cureent_showpwd_img.setSelected(true);
                    cureent_showpwd_img.setImageResource(R.drawable.ic_visibility);
                    current_password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                }
                current_password_edit.setSelection(current_password_edit.getText().length());


                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_change_password);

        context = this;
        actionBar = getSupportActionBar();


        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // Show the Up button
        }

        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(this.getWindow(), actionBar);
        setTitle(R.string.pref_password_title);

        // Opened here, before any click can reach getPassword or CheckOldPassword, both of which
        // need it.
        passwordStore = new KioskDatabase(getApplicationContext());
        passwordStore.open();
        confirm_showpwd_img = findViewById(R.id.iv_Confirm_showPassword);
        new_showpwd_img = findViewById(R.id.iv_new_showPassword);
        cureent_showpwd_img = findViewById(R.id.iv_current_showPassword);

        confirm_edit = findViewById(R.id.edit_Confirm_Password);
        new_password_edit = findViewById(R.id.edit_New_Password);
        current_password_edit = findViewById(R.id.edit_Current_Password);
        change_password_button = findViewById(R.id.change_password);
        change_password_button.setOnClickListener(this);/* Register this activity as the button's click handler */

        confirm_showpwd_img.setOnClickListener(this);

        new_showpwd_img.setOnClickListener(this);
        cureent_showpwd_img.setOnClickListener(this);


        // A stored color of 0 counts as unset and falls back to the fixed default tint.
        int btnColor = DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0);
        Log.i("color", "==" + btnColor);

        if (btnColor != 0) {

            // The button background is wrapped before tinting so the tint also applies on older
            // API levels.
            Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));

            DrawableCompat.setTint(wrappedDrawable, btnColor);
            change_password_button.setBackgroundDrawable(wrappedDrawable);

        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg));

            DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#990D00"));

            change_password_button.setBackgroundDrawable(wrappedDrawable);

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts as Back; any other item is also reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }
}
