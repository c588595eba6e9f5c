/*
 * Fragment form of the static information page. It reuses the content layout and picks the
 * about-us or terms body from the "content_type" argument. Numbering differs from ContentActivity:
 * here 0 gives about-us and 1 gives terms. While shown, it hides the host's shopping cart menu
 * item and adds no items of its own.
 */
package com.services.barralibre.barapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class InformationFragment extends Fragment {

    private static final int TERMS_CONDITIONS_POSITION = 1;
    private static final int ABOUT_US_POSITION = 0;

    public InformationFragment() {
        // Required empty public constructor
    }

    /**
     * Both params are ignored and no arguments are set, so callers must supply a bundle holding
     * "content_type" through setArguments before the view is created.
     */
    public static InformationFragment newInstance(String param1, String param2) {
        return new InformationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView content_body_text_view = (TextView) view.findViewById(R.id.content_body_text_view);

        String text = "";
        // getArguments() must be non-null here, and an unknown value leaves the body empty.
        switch (getArguments().getInt("content_type")) {
            case ABOUT_US_POSITION:
                text = getText(R.string.bar_app_about_us_body).toString();
                break;
            case TERMS_CONDITIONS_POSITION:
                text = getText(R.string.bar_app_terms_conditions_body).toString();
                break;
        }

        content_body_text_view.setText(text);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item comes from the menu the host activity inflated; findItem returns null when that
        // id is missing, and setVisible then fails.
        menu.findItem(R.id.action_item_shopping_cart_categories).setVisible(false);
    }

    /**
     * Left empty, so this fragment adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onInformationFragmentInteraction(String uri);
    }

}
