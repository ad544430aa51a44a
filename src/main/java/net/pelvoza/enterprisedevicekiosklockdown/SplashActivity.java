/*
 * Plays a text animation as a splash screen, then swaps the two images and hands over to
 * RunTimePermissionInfoActivity. The animation listener drives the whole flow, and this activity
 * finishes as soon as the animation ends.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    TextView splashText;
    ImageView imageView1, imageView2;
    Animation colorAnimation;

    private void setupAnimation() {
        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        splashText = findViewById(R.id.tvSplash);
        colorAnimation = AnimationUtils.loadAnimation(this, R.anim.color_item);
        colorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.VISIBLE);
                Intent mainIntent = new Intent(getApplicationContext(), RunTimePermissionInfoActivity.class);
                startActivity(mainIntent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starting the animation is the only trigger for leaving this screen, since nothing else
        // launches the next activity.
        splashText.startAnimation(colorAnimation);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setupAnimation();
    }


}
