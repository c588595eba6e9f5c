/*
 * Wraps a frame-by-frame loading animation in a RelativeLayout. The constructor taking attributes
 * inflates loading_layout and keeps the AnimationDrawable background of its image, which
 * startLoadingAnimation starts and stopAndRemove stops.
 */
package com.services.barralibre.barapp;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingLayout extends RelativeLayout {

    private ImageView loading_image;
    private AnimationDrawable mAnim;


    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.loading_layout, this);
        loading_image = (ImageView) findViewById(R.id.loading_animation_image);
        loading_image.setBackgroundResource(R.drawable.loading_animation);
        mAnim = (AnimationDrawable) loading_image.getBackground();
    }

    public void startLoadingAnimation() {
        mAnim.start();
    }

    public void stopAndRemove() {
        mAnim.stop();
    }
}
