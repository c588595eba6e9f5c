/*
 * Static information page for the loyalty points program, built in code from fixed Spanish text.
 * onViewCreated fills two lists, benefits first and then terms, and inflates one row per item into
 * their LinearLayouts. It then sets fonts on the fixed headings. The host must implement
 * OnFragmentInteractionListener, or onAttach throws, and onResume sends an analytics screen-view
 * hit.
 */
package com.services.barralibre.barapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.services.barralibre.barapp.Utils.Fonts;

import java.util.ArrayList;

public class FidelityPointsSectionFragment extends Fragment {

    /**
     * Rebuilt from scratch on each onViewCreated, so a recreated view starts from a fresh list and
     * a freshly inflated layout.
     */
    private ArrayList<FidelityTermItem> termsList;
    private ArrayList<FidelityBenefitItem> benefitsList;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Tracker mTracker;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public FidelityPointsSectionFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle so the framework can restore them when it recreates the fragment;
     * onCreate reads them back.
     */
    public static FidelityPointsSectionFragment newInstance(String param1, String param2) {
        FidelityPointsSectionFragment fragment = new FidelityPointsSectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment was built with the empty constructor, so the null
        // check leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fidelity_points_section, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflater taken from the host activity; the same one inflates every row of both lists.
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        setupBenefitsList(view, inflater);
        setupTermsList(view, inflater);
        setupFidelityUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupAnalytics();
    }

    /**
     * getActivity() is non-null here because onResume only runs while the fragment is attached.
     */
    private void setupAnalytics() {
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

        String screenName = "Página de Información sobre Programa de Fidelización";

        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupFidelityUI(View view) {
        TextView program_text_label = (TextView) view.findViewById(R.id.program_text_label);
        program_text_label.setTypeface(Fonts.goboldThinFont(getActivity()));

        TextView program_name_label = (TextView) view.findViewById(R.id.program_name_label);
        program_name_label.setTypeface(Fonts.goboldBoldItalicItalic(getActivity()));

        TextView benefits_title = (TextView) view.findViewById(R.id.benefits_title);
        benefits_title.setTypeface(Fonts.allerBoldFont(getActivity()));

        TextView fidelity_terms_title = (TextView) view.findViewById(R.id.fidelity_terms_title);
        fidelity_terms_title.setTypeface(Fonts.allerBoldFont(getActivity()));

        TextView catalog_facebook_label = (TextView) view.findViewById(R.id.catalog_facebook_label);
        catalog_facebook_label.setTypeface(Fonts.allerBoldFont(getActivity()));
    }

    private void setupTermsList(View view, LayoutInflater inflater) {
        // Each entry pairs a question title with its answer text, in display order.
        termsList = new ArrayList<>();

        termsList.add(new FidelityTermItem("¿Qué es el programa Lealtad a la diversión?",
                "El programa Lealtad a la Diversión es nuestro programa de beneficios en Perú, el cual le permite adquirir puntos por la compra de productos ofrecidos a través de nuestra aplicación y canjearlo por premios."));
        termsList.add(new FidelityTermItem("¿Puedo obtener puntos si realizo una compra por teléfono en vez de por la aplicación? ",
                "No. Lamentablemente las compras que se realizan por teléfono no pueden quedar registradas en nuestro sistema."));
        termsList.add(new FidelityTermItem("¿Qué le sucederá a mis puntos cuando los intercambie por premios?",
                "Los puntos utilizados serán descontados de tu cuenta."));
        termsList.add(new FidelityTermItem("¿Qué sucederá con mis puntos si cancelo una orden? ",
                "Los puntos de Lealtad a la diversión se otorgan por cada producto que es pagado. Si un producto es cancelado de tu orden, no recibirás puntos por él."));
        termsList.add(new FidelityTermItem("¿Debo realizar una compra para poder canjear un premio? ",
                "Sí, para efectuar el canje de tus puntos primero debes realizar una compra a través de nuestra plataforma."));
        termsList.add(new FidelityTermItem("¿Que pasa si en ese momento se quedan sin stock de premios?",
                "Esta sujeto a el stock de la red de licorerías que Bar App maneja."));
        termsList.add(new FidelityTermItem("¿Qué son los premios?",
                "Los premios son productos que benefician tus experiencias compartidas con amigos. Puedes escoger cualquier producto del Catálogo de recompensas si cuentas con la cantidad suficiente de puntos en tu cuenta para algún producto en particular."));
        termsList.add(new FidelityTermItem("¿Puedo devolver un premio?",
                "Desafortunadamente, las recompensas no pueden ser devueltas o intercambiadas por puntos, dinero u otro producto."));

        LinearLayout termsListLayout = (LinearLayout) view.findViewById(R.id.fidelity_terms_list);

        for (FidelityTermItem termItem : termsList) {

            // Passing the parent lets the row's XML layout params resolve against the
            // LinearLayout; false defers attaching until the addView call below.
            View termItemView = inflater.inflate(R.layout.fidelity_term_item, termsListLayout, false);

            TextView term_title = (TextView) termItemView.findViewById(R.id.term_title);
            term_title.setText(termItem.getTermTitle());
            term_title.setTypeface(Fonts.allerBoldFont(getActivity()));

            TextView term_description = (TextView) termItemView.findViewById(R.id.term_description);
            term_description.setText(termItem.getTermDescription());
            term_description.setTypeface(Fonts.allerLightRegularFont(getActivity()));

            termsListLayout.addView(termItemView);
        }
    }

    private void setupBenefitsList(View view, LayoutInflater inflater) {
        benefitsList = new ArrayList<>();

        // The third argument is a drawable resource name, resolved to an id when the rows are
        // built.
        benefitsList.add(new FidelityBenefitItem("Premios",
                "¡Obtén premios que complementen tus reuniones con amigos!",
                "benefit_gift_icon"));
        benefitsList.add(new FidelityBenefitItem("¿Cómo funciona?",
                "Por cada compra acumulas puntos que podrás canjear por productos del catálogo de recompensas.",
                "benefit_beer_icon"));
        benefitsList.add(new FidelityBenefitItem("¿Cómo canjeo mis premios?\n",
                "Al concretar una compra a través de nuestra aplicación, indica que deseas hacer uso de tus puntos en la llamada de confirmación.",
                "benefit_jewel_icon"));

        LinearLayout benefitsListLayout = (LinearLayout) view.findViewById(R.id.fidelity_benefits_list);

        for (FidelityBenefitItem benefitItem : benefitsList) {

            View benefitItemView = inflater.inflate(R.layout.fidelity_benefit_item, benefitsListLayout, false);

            TextView benefit_title = (TextView) benefitItemView.findViewById(R.id.benefit_title);
            benefit_title.setText(benefitItem.getBenefitTitle());
            benefit_title.setTypeface(Fonts.allerBoldFont(getActivity()));

            TextView benefit_description = (TextView) benefitItemView.findViewById(R.id.benefit_description);
            benefit_description.setText(benefitItem.getBenefitDescription());
            benefit_description.setTypeface(Fonts.allerLightRegularFont(getActivity()));

            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
            // throws Resources.NotFoundException, so every icon name must match an existing
            // drawable.
            Drawable benefitIcon = getActivity().getResources().getDrawable(
                    getActivity().getResources().getIdentifier(
                            benefitItem.benefitIcon, "drawable", getActivity().getPackageName()));

            ((ImageView)benefitItemView.findViewById(R.id.benefit_icon)).setImageDrawable(benefitIcon);

            benefitsListLayout.addView(benefitItemView);
        }
    }

    /**
     * Forwards to the host only while attached, since mListener is null before onAttach and after
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onBenefitsFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the callback, so mListener is never set to a
        // wrong type.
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
        // Cleared so the fragment holds no reference to the activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onBenefitsFragmentInteraction(Uri uri);
    }

}
