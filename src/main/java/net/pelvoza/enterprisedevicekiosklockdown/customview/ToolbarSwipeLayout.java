/*
 * A view group that intercepts every touch event. When the toolbar is hidden or the app is full
 * screen, the show-on-swipe setting is on and the web view activity is started, each intercepted
 * event shows that activity's toolbar and hides it again after three seconds.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.settings.DeviceUtil;

import net.pelvoza.allowedwebsites.WebViewActivity;

public class ToolbarSwipeLayout extends ViewGroup {
    Context context;

    public ToolbarSwipeLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // The toolbar-hidden and full-screen settings are alternatives, and either one enables the
        // swipe check.
        if (DeviceUtil.getBooleanSetting(context, "hide_toolbar", false) || DeviceUtil.getBooleanSetting(context, "full_screen_mode", false)) {
            if (DeviceUtil.getBooleanSetting(context, "show_toolbar_on_swipe_down", false)) {
                if (WebViewActivity.isStarted)  {
                    // keep the toolbar shown for three seconds, then hide it again
                    new CountDownTimer(3000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            WebViewActivity.toolbarHelper.show();
                        }

                        public void onFinish() {
                            WebViewActivity.toolbarHelper.hide();
                        }
                    }.start();




                }
            }
        }
        Log.i("cViewGroup", "***Intercept");
        // Returning true for every event claims the whole gesture, so touches go to this view's
        // onTouchEvent rather than to any children.
        return true;
    }

}
