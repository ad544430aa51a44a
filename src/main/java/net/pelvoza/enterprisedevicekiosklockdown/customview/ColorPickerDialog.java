/*
 * Dialog that shows twenty round color buttons and reports the tapped color to a listener before
 * closing. onCreate inflates the layout, finds the buttons and loads the color list from
 * DeviceUtil.DemoColors. It then paints button i as a filled oval in color i, hides it, reveals
 * the buttons in four timed groups and tags each one with its color for one shared click handler.
 * The title text takes the stored primary color setting, or a fixed color when none is stored.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.settings.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.R;

public class ColorPickerDialog extends Dialog {

    TextView titleView;
    private OnColorSelectedListener listener;

    private List<ImageButton> colorButtons;
    /**
     * Indexed in step with colorButtons, so it must hold at least twenty colors; fewer, including
     * an empty list from null defaults, makes the index lookups throw.
     */
    private List<Integer> colorValues;

    GridLayout colorGrid;
    private ImageButton colorButton1;
    private ImageButton colorButton2;
    private ImageButton colorButton3;
    private ImageButton colorButton4;
    private ImageButton colorButton5;
    private ImageButton colorButton6;
    private ImageButton colorButton7;
    private ImageButton colorButton8;
    private ImageButton colorButton9;
    private ImageButton colorButton10;
    private ImageButton colorButton11;
    private ImageButton colorButton12;
    private ImageButton colorButton13;
    private ImageButton colorButton14;
    private ImageButton colorButton15;
    private ImageButton colorButton16;
    private ImageButton colorButton17;
    private ImageButton colorButton18;
    private ImageButton colorButton19;
    private ImageButton colorButton20;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    /**
     * One handler serves all twenty buttons: the color comes from the tag set in
     * bindClickListeners, and the dialog closes even when no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag holds an Integer, so the cast unboxes it to the int color.
                listener.onColorSelected(v, (int)v.getTag());
            }
            dismiss();
        }
    };

    private void bindClickListeners() {
        for (int i=0; i<colorButtons.size(); i++) {
            colorButtons.get(i).setTag(colorValues.get(i));
            colorButtons.get(i).setOnClickListener(clickListener);
        }
    }

    /**
     * setBackground needs API 16.
     */
    @TargetApi(16)
    private void initButtonShapes() {
        for (int i=0; i<colorButtons.size(); i++) {
            ShapeDrawable shape = new ShapeDrawable(new OvalShape());
            shape.setBounds(58,58,58,58) ;
            Log.i("Shape drown no",""+i);
            // Hidden until startButtonAnimations makes it visible, so no button shows before its
            // group's turn.
            colorButtons.get(i).setVisibility(View.INVISIBLE);

            shape.getPaint().setStyle(Paint.Style.FILL);
            shape.getPaint().setColor(colorValues.get(i));
            colorButtons.get(i).setBackground(shape);
        }
        startButtonAnimations();
    }

    private void startButtonAnimations() {

        // Reveal the buttons column by column, staggered by 50 ms
        Runnable runAnimation1 = new Runnable() {
            @Override
            public void run() {
                animateButton(colorButton1);
                animateButton(colorButton5);
                animateButton(colorButton9);
                animateButton(colorButton13);
                animateButton(colorButton17);
            }
        };

        Runnable runAnimation2 = new Runnable() {
            @Override
            public void run() {
                animateButton(colorButton2);
                animateButton(colorButton6);
                animateButton(colorButton10);
                animateButton(colorButton14);
                animateButton(colorButton18);
            }
        };

        Runnable runAnimation3 = new Runnable() {
            @Override
            public void run() {
                animateButton(colorButton3);
                animateButton(colorButton7);
                animateButton(colorButton11);
                animateButton(colorButton15);
                animateButton(colorButton19);
            }
        };

        Runnable runAnimation4 = new Runnable() {
            @Override
            public void run() {
                animateButton(colorButton4);
                animateButton(colorButton8);
                animateButton(colorButton12);
                animateButton(colorButton16);
                animateButton(colorButton20);
            }
        };

        // The Handler is bound to the calling thread's Looper, the UI thread when called from
        // onCreate. The groups start at 50, 100, 150 and 200 ms, so the last button shows 200 ms
        // after setup.
        Handler handler = new Handler();
        handler.postDelayed(runAnimation1, 50);
        handler.postDelayed(runAnimation2, 100);
        handler.postDelayed(runAnimation3, 150);
        handler.postDelayed(runAnimation4, 200);

    }

    private void animateButton(ImageButton button) {
        // The animation is loaded fresh for each button so each one plays its own instance.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.color_item);
        anim.setInterpolator(new AccelerateInterpolator());
        button.setAnimation(anim);
        // Made visible before the animation starts so the animation plays on a shown view.
        button.setVisibility(View.VISIBLE);
        anim.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_dialog_new);

        colorGrid = findViewById(R.id.gl_color);
        titleView = findViewById(R.id.tv_title);

        colorButton1  = findViewById(R.id.b1);
        colorButton2  = findViewById(R.id.b2);
        colorButton3  = findViewById(R.id.b3);
        colorButton4  = findViewById(R.id.b4);
        colorButton5  = findViewById(R.id.b5);
        colorButton6  = findViewById(R.id.b6);
        colorButton7  = findViewById(R.id.b7);
        colorButton8  = findViewById(R.id.b8);
        colorButton9  = findViewById(R.id.b9);
        colorButton10  = findViewById(R.id.b10);
        colorButton11 = findViewById(R.id.b11);
        colorButton12 = findViewById(R.id.b12);
        colorButton13 = findViewById(R.id.b13);
        colorButton14 = findViewById(R.id.b14);
        colorButton15 = findViewById(R.id.b15);
        colorButton16 = findViewById(R.id.b16);
        colorButton17 = findViewById(R.id.b17);
        colorButton18 = findViewById(R.id.b18);
        colorButton19 = findViewById(R.id.b19);
        colorButton20 = findViewById(R.id.b20);


        int[] defaultColors = DeviceUtil.DemoColors.getDemoColors(getContext());
        colorValues = new ArrayList<>();
        if (defaultColors != null) {
            for (int aColor : defaultColors) {
                colorValues.add(aColor);
            }
        }
        colorButtons = new ArrayList<>();
        colorButtons.add(colorButton1);
        colorButtons.add(colorButton2);
        colorButtons.add(colorButton3);
        colorButtons.add(colorButton4);
        colorButtons.add(colorButton5);
        colorButtons.add(colorButton6);
        colorButtons.add(colorButton7);
        colorButtons.add(colorButton8);
        colorButtons.add(colorButton9);
        colorButtons.add(colorButton10);
        colorButtons.add(colorButton11);
        colorButtons.add(colorButton12);
        colorButtons.add(colorButton13);
        colorButtons.add(colorButton14);
        colorButtons.add(colorButton15);
        colorButtons.add(colorButton16);
        colorButtons.add(colorButton17);
        colorButtons.add(colorButton18);
        colorButtons.add(colorButton19);
        colorButtons.add(colorButton20);
        // Shapes and animations are set up before the click tags are bound; both finish in
        // onCreate, before the user can tap.
        initButtonShapes();
        bindClickListeners();
        // A stored 0, which is also the default when the key is missing, counts as unset and gives
        // the fixed fallback color.
        int primaryColor = DeviceUtil.getIntSetting(getContext(), "strPrimaryColor", 0);
        if (primaryColor!= 0) {
            titleView.setTextColor(primaryColor);
        }else {
            titleView.setTextColor(Color.parseColor("#990D00"));
        }

    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * source is the tapped button, and color is the value from its tag.
     */
    public interface OnColorSelectedListener {
        public void onColorSelected(View source, int color);
    }
}
