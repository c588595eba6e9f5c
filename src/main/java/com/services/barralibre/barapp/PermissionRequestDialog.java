/*
 * Shows a framed dialog asking the user to grant a permission. The title, subtitle and icon come
 * from the arguments under permission_title, permission_subtitle and permission_icon. The accept
 * button reports permissionWasAccepted to the host. The close button, or cancelling the dialog,
 * reports permissionWasDiscarded. The host activity must implement OnPermissionDecided.
 */
package com.services.barralibre.barapp;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.interfaces.OnPermissionDecided;

public class PermissionRequestDialog extends DialogFragment {



    /**
     * Set in onAttach by casting the host; a host that does not implement OnPermissionDecided
     * causes a ClassCastException.
     */
    private OnPermissionDecided parent_context;

    @Override
    public void onAttach(Context context) {
        parent_context = (OnPermissionDecided) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is seen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The width is 292 dp converted to pixels for this screen; the height wraps the content.
        getDialog().getWindow().setLayout(ImageHelper.convertDpToPixel(292, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);

        //Set the style
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        getDialog().setContentView(R.layout.permission_request_dialog);

        View rootView = inflater.inflate(R.layout.permission_request_dialog, container);

        // The caller must set arguments; a missing string key gives null text.
        String title = getArguments().getString("permission_title");
        String subtitle = getArguments().getString("permission_subtitle");
        int iconID = getArguments().getInt("permission_icon");

        TextView titleTv = (TextView) rootView.findViewById(R.id.permission_title_textview);
        titleTv.setText(title);
        titleTv.setTypeface(Fonts.allerBoldFont(getActivity()));

        TextView mSubtitleTv = (TextView) rootView.findViewById(R.id.permission_subtitle_textview);
        mSubtitleTv.setText(subtitle);
        mSubtitleTv.setTypeface(Fonts.allerLightRegularFont(getActivity()));

        ImageView iconIv = (ImageView) rootView.findViewById(R.id.permission_icon_image);
        iconIv.setImageResource(iconID);

        Button acceptButton = (Button) rootView.findViewById(R.id.permission_accept_button);
        acceptButton.setTypeface(Fonts.allerRegularFont(getActivity()));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PermissionRequest", "accept_button");
                parent_context.permissionWasAccepted();
                // dismiss does not call onCancel, so a tap here notifies the host only once.
                dismiss();
            }
        });

        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.close_permission_dialog_image_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PermissionRequest", "close_button");
                parent_context.permissionWasDiscarded();
                dismiss();
            }
        });

        return rootView;
    }


    /**
     * Runs when the dialog is cancelled, for example by back press, but not on dismiss, so it does
     * not repeat the buttons' callbacks.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("PermissionRequest","YES");
        parent_context.permissionWasDiscarded();
        super.onCancel(dialog);

    }


}
