/*
 * Collects a star rating and a comment for one order and sends them with a RatingTask; without
 * arguments it shows a thank-you panel instead and closes itself after two seconds. onCreateView
 * binds the views with setupUI before deciding which panel to show, because showThanksContainer
 * uses layouts found there. A tap on submit reads the rating and comment, shows the host's loading
 * animation, starts the task and closes the dialog at once.
 */
package com.services.barralibre.barapp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.asynctask.RatingTask;

public class OrderRatingDialog extends DialogFragment implements View.OnClickListener {

    private TextView thanksTextView;
    private TextView ratingExplanationTextView;
    private LinearLayout ratingContainerLayout;
    private LinearLayout thanksContainerLayout;
    private EditText commentsEditText;
    private RatingBar orderRatingBar;
    /**
     * Read from the "order_id" argument; it stays null when the dialog has no arguments.
     */
    private Integer orderId;

    public OrderRatingDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar has to be turned off before any content is set on the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setContentView(R.layout.order_rating_dialog);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
        View v = inflater.inflate(R.layout.order_rating_dialog, container);


        setupUI(v);

        // No arguments means thank-you mode: the rating panel is hidden and the dialog closes on a
        // timer.
        if(getArguments() == null) {
            showThanksContainer();
        } else {
            // getInt returns 0 if the bundle holds no "order_id" key.
            orderId = getArguments().getInt("order_id");
        }
        return v;
    }

    public void setupUI(View v) {

        commentsEditText = (EditText) v.findViewById(R.id.comments_edit_text);
        commentsEditText.setTypeface(Fonts.allerBoldFont(getActivity()));
        orderRatingBar =(RatingBar) v.findViewById(R.id.order_rating_bar);
        // Show thanks
        ratingContainerLayout = (LinearLayout) v.findViewById(R.id.rating_container_layout);
        thanksContainerLayout = (LinearLayout) v.findViewById(R.id.thanks_container_layout);
        ratingExplanationTextView = (TextView) v.findViewById(R.id.rating_explanation_textview);
        ratingExplanationTextView.setTypeface(Fonts.allerBoldFont(getActivity()));
        thanksTextView = (TextView) v.findViewById(R.id.thanks_text_view);
        thanksTextView.setTypeface(Fonts.allerBoldFont(getActivity()));
        // Buttons
        Button submitRatingButton = (Button) v.findViewById(R.id.order_rating_submit_button);
        submitRatingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String comments = commentsEditText.getText().toString();
        // The rating is cut to a whole number, so 3.5 stars is sent as 3.
        Integer rating = (int) orderRatingBar.getRating();
        ((CategoriesActivity) getActivity()).showLoadingAnimation(true);
        // The host must be a CategoriesActivity, because of the cast on the line above; the task
        // runs on its own after the dialog closes.
        new RatingTask(orderId, comments, rating, getActivity(), this).execute();

        // Dismiss dialog
        this.dismiss();
    }

    /**
     * Depends on setupUI having already found both container layouts.
     */
    private void showThanksContainer() {
        ratingContainerLayout.setVisibility(View.GONE);
        thanksContainerLayout.setVisibility(View.VISIBLE);
        // The Handler posts to the looper of the calling thread, so the dismiss runs on the UI
        // thread.
        Handler handler = new Handler();
        // The app may have been left meanwhile, after its state was saved.
        handler.postDelayed(new Runnable() {
            public void run() {
                // Runs two seconds (2 * 1000 ms) after the thanks panel is shown.
                dismissAllowingStateLoss();
            }
        }, 2 * 1000);
    }
}
