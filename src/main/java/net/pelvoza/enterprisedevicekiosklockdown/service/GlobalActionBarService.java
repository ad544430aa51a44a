/*
 * An accessibility service that places a small bar from the action_bar layout at the top of the
 * screen once the service connects. Its two buttons trigger system global actions after a short
 * delay. Static references let other code reach the buttons between onServiceConnected and
 * onDestroy.
 */
package net.pelvoza.enterprisedevicekiosklockdown.service;

import android.accessibilityservice.AccessibilityService;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import net.pelvoza.enterprisedevicekiosklockdown.R;

public class GlobalActionBarService extends AccessibilityService {

    FrameLayout overlayLayout;
    public static Button swipeButton;
    public static Button secondSwipeButton;

    /**
     * No events are handled; the service is used only for its overlay window and its global
     * actions.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        // Clearing the static buttons on destroy stops other code from reaching views of a
        // destroyed service.
        swipeButton = null;
        secondSwipeButton = null;
        super.onDestroy();
    }

    @Override
    protected void onServiceConnected() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (windowManager != null) {
            overlayLayout = new FrameLayout(this);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // TYPE_ACCESSIBILITY_OVERLAY lets an accessibility service draw above other apps
            // without a separate overlay permission.
            params.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
            params.format = PixelFormat.TRANSLUCENT;
            // FLAG_NOT_FOCUSABLE leaves key input and focus with the windows underneath, while the
            // bar still receives taps.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // WRAP_CONTENT sizes the window to the bar, and TOP gravity places it at the top edge.
            params.gravity = Gravity.TOP;

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with overlayLayout as the parent attaches the bar to it, so both buttons
            // can be found from overlayLayout.
            inflater.inflate(R.layout.action_bar, overlayLayout);

            windowManager.addView(overlayLayout, params);

            // These static fields are set only once the service connects, and are null until then
            // and after the service is destroyed.
            swipeButton = overlayLayout.findViewById(R.id.swipe);

                secondSwipeButton = overlayLayout.findViewById(R.id.swipe1);


            swipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Handler handler = new Handler();
                    // The action runs 500 ms after the tap, posted on the main looper rather than
                    // inside the click callback; the raw action number 15 is passed to
                    // performGlobalAction as it stands.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            performGlobalAction(15);
                        }
                    }, 500);

                }
            });

                secondSwipeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Performs the Home global action, also after a 500 ms delay.
                                performGlobalAction(GLOBAL_ACTION_HOME);
                            }
                        }, 500);
                    }
                });


        }
    }
}
