package com.services.barralibre.barapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Utils.Fonts;

/**
 * Fragmento que sirve como Dashboard para la autenticación del usuario.
 * Para crear una instancia de este fragmento usar el factory method {@link AuthDashboardFragment#newInstance}.
 */
public class AuthDashboardFragment extends Fragment {

    // Constantes.
    public static final String TAG = AuthDashboardFragment.class.getName();

    // Parametros pasados al fragmento.
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // Parametros recibidos.
    private String mParam1;
    private String mParam2;

    // Listener para la comunicación con las actividades.
    private OnFragmentInteractionListener mListener;

    // UI
    private LinearLayout mFacebookButton;
    private TextView mMainAuthTextview;
    private TextView mSecondaryAuthTextview;
    private Button mTermsConditionsLink;

    private Tracker mTracker;

    // Constructor por defecto. SIEMPRE TIENE QUE EXISTIR.
    public AuthDashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Usar este factory method para crear una nueva instancia de
     * este fragmento usando los parametros dados.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return Una nueva instancia de fragmento AuthDashboardFragment.
     */
    public static AuthDashboardFragment newInstance(String param1, String param2) {
        // Parameters go in the arguments bundle because the framework recreates fragments through
        // the empty constructor and restores only the bundle.
        AuthDashboardFragment fragment = new AuthDashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_auth_dashboard, container, false);
    }

    // Seteado para facilitar la referencia a los elementos visuales del layout.
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so a screen view is sent again, for example when returning from
        // the terms screen.
        setupAnalytics();
    }

    private void setupAnalytics() {
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        // Requires the host to be AuthActivity and the application to be AnalyticsApplication. Any
        // origin other than "slider_origin" is reported as the shopping cart screen.
        String screenTag = ((AuthActivity) getActivity()).getOrigin().equals("slider_origin")
                ? "Dashboard de autenticación desde menú o dialogo"
                : "Dashboard de autenticación desde Carrito de Compras";

        mTracker.setScreenName(screenTag);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupAnalyticsForTermsConditions() {
        mTracker = ((AnalyticsApplication) getActivity().getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        String screenTag = "Revisar los términos y condiciones desde pantalla de registro";

        // The screen name set on the shared tracker also applies to later hits until
        // setupAnalytics overwrites it on the next resume.
        mTracker.setScreenName(screenTag);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Este metodo es el encargado de referenciar y modificar los
     * elementos visuales en la actividad. Ademas de esto hacer
     * los aspectos visuales mas agradables.
     *
     * @param view la referencia a los elementos visuales.
     */
    private void setupUI(View view) {

        mFacebookButton = (LinearLayout) view.findViewById(R.id.facebook_button);
        ((TextView) mFacebookButton.findViewById(R.id.facebook_button_text_view))
                .setTypeface(Fonts.allerRegularFont(getActivity()));

        mMainAuthTextview = (TextView) view.findViewById(R.id.main_auth_textview);
        mMainAuthTextview.setTypeface(Fonts.allerBoldFont(getActivity()));

        mSecondaryAuthTextview = (TextView) view.findViewById(R.id.secondary_auth_textview);
        mSecondaryAuthTextview.setTypeface(Fonts.allerRegularFont(getActivity()));

        ((TextView) view.findViewById(R.id.terms_conditions_header_text_view))
                .setTypeface(Fonts.allerLightRegularFont(getActivity()));

        mTermsConditionsLink = (Button) view.findViewById(R.id.terms_conditions_link_text_view);
        mTermsConditionsLink.setTypeface(Fonts.allerLightRegularFont(getActivity()));
        // The OR keeps the existing paint flags and adds the underline.
        mTermsConditionsLink.setPaintFlags(mTermsConditionsLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        mTermsConditionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hit is sent before starting the terms activity, which pauses this fragment.
                setupAnalyticsForTermsConditions();
                Intent terms_conditions_intent = new Intent(getActivity(), TermsConditionsContainer.class);
                startActivity(terms_conditions_intent);
            }
        });

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, rather than later on
        // interaction.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity. onButtonPressed checks for null.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
