/*
 * Lists the BACard records stored in the local database and lets the user add or delete cards. A
 * menu toggles a delete mode that is pushed into the adapter, and the menu swaps between an edit
 * item and a save item. Adding a card launches CardRegistrationActivity; on RESULT_OK the list is
 * reloaded from the database. Deleting goes through the adapter, which calls back through
 * OnCardDeleted. Both outcomes slide a coloured banner into view and close it after a delay.
 * deleteMode is set in onCreate before onCreateView hands it to the adapter and before the menu
 * reads it.
 */
package com.services.barralibre.barapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.query.Select;
import com.services.barralibre.barapp.Adapters.MyPaymentMethodRecyclerViewAdapter;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.entities.BACard;
import com.services.barralibre.barapp.interfaces.OnCardDeleted;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnPaymentMethodListFragmentInteractionListener}
 * interface.
 */
public class PaymentMethodListFragment extends Fragment implements OnCardDeleted {

    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Request code that onActivityResult matches to recognise the card-registration result.
     */
    private static final int RC_CREATE_CARD = 31;


    /**
     * A value of 1 or less gives a vertical list; larger values give a grid with that many
     * columns.
     */
    private int mColumnCount = 1;
    private OnPaymentMethodListFragmentInteractionListener mListener;
    private Button addNewCardButton;

    /**
     * Boxed flag that is first set in onCreate. Toggling it or choosing menu-item visibility
     * unboxes it, so those steps rely on onCreate having run.
     */
    private Boolean deleteMode;
    /**
     * Written by showBanner and closeBanner to mirror whether the banner is on screen.
     */
    private boolean labelShown;

    private RelativeLayout bannerLayout;

    private TextView bannerTextView;
    private ImageButton payment_list_close_banner_button;
    private TextView choose_method_label_textview;
    private MyPaymentMethodRecyclerViewAdapter cardsAdapter;
    /**
     * Kept from onCreateOptionsMenu so that changeDeleteMode can find the edit and save items
     * later; it is null until the menu is created.
     */
    private Menu mMenu;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PaymentMethodListFragment() {
    }

    /**
     * The column count goes into the arguments rather than a field, so it is still there when the
     * framework recreates the fragment with the empty constructor.
     */
    @SuppressWarnings("unused")
    public static PaymentMethodListFragment newInstance(int columnCount) {
        PaymentMethodListFragment fragment = new PaymentMethodListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set up option menu
        setHasOptionsMenu(true);

        deleteMode = false;

        // The container creates the fragment without arguments, so in that case mColumnCount keeps
        // its default of 1.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paymentmethod_list, container, false);

        bannerLayout = (RelativeLayout) view.findViewById(R.id.card_creation_banner_layout);
        bannerTextView= (TextView) view.findViewById(R.id.banner_label_textview);

        payment_list_close_banner_button = (ImageButton) view.findViewById(R.id.payment_list_close_banner_button);
        payment_list_close_banner_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBanner();
            }
        });

        choose_method_label_textview = (TextView) view.findViewById(R.id.choose_method_label_textview);
        choose_method_label_textview.setTypeface(Fonts.allerBoldFont(getActivity()));

        // Set the adapter
        closeBanner();
        // The adapter is created only when the root view is a RelativeLayout. Otherwise
        // cardsAdapter stays null, and the later adapter calls depend on it.
        if (view instanceof RelativeLayout) {
            Context context = view.getContext();


            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
            // For example, a count of 2 gives a two-column GridLayoutManager, while 0 or 1 give a
            // LinearLayoutManager.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // Loads every stored card row.
            List<BACard> cards = Select.from(BACard.class).list();

            // The adapter receives this fragment as its OnCardDeleted callback and the current
            // delete mode, which is false here.
            cardsAdapter = new MyPaymentMethodRecyclerViewAdapter(cards, mListener,this,deleteMode);

            recyclerView.setAdapter(cardsAdapter);
        }
        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.cards_list_menu, menu);

        mMenu = menu;
        if (mMenu != null) {
            MenuItem item1 = menu.findItem(R.id.action_item_edit_cards);
            MenuItem item2 = menu.findItem(R.id.action_item_save_cards);

            // Exactly one item is visible: edit outside delete mode, save inside it.
            setupMenuItemsVisible(item1, item2);


        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item that reaches this method toggles delete mode, whichever item it is, and
        // returning true marks the item as handled.
        changeDeleteMode();
        return true;
    }

    private void changeDeleteMode() {

        deleteMode = !deleteMode;
        // The adapter's flag is set directly and then every row is rebound. This step needs
        // cardsAdapter from onCreateView and mMenu from onCreateOptionsMenu.
        cardsAdapter.mDeleteMode = deleteMode;
        cardsAdapter.notifyDataSetChanged();

        setupMenuItemsVisible(mMenu.findItem(R.id.action_item_edit_cards),mMenu.findItem(R.id.action_item_save_cards));
    }

    private void setupMenuItemsVisible(MenuItem item1, MenuItem item2){
        item1.setVisible(!deleteMode);
        item2.setVisible(deleteMode);
    }


    public void closeBanner(){
        labelShown = false;
        // translationY is in pixels, so the banner animates 160 px above its laid-out position.
        bannerLayout.animate().translationY(-160);
    }



    public void showBanner(){
        bannerLayout.animate().translationY(0);
        labelShown = true;
    }



    /**
     * The view argument is ignored; this only hides the banner.
     */
    public void closeMinimumLabel(View view){
        closeBanner();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupUI(view);
    }


    private void setupUI(View view){
        addNewCardButton = (Button) view.findViewById(R.id.new_card_button);

        addNewCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //llamar a la otra activity


                Intent intent = new Intent(getActivity(),CardRegistrationActivity.class);

                // The fragment's own startActivityForResult sends the result back to this
                // fragment's onActivityResult, tagged with RC_CREATE_CARD.
                startActivityForResult(intent,RC_CREATE_CARD);
            }
        });

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RC_CREATE_CARD){

            // Only a successful registration reloads the list; any other result code leaves the
            // screen unchanged.
            if (resultCode == getActivity().RESULT_OK){

                cardWasCreated();


                // A Handler built without arguments uses the current thread's looper, so
                // closeBanner runs on the UI thread about 3 seconds after the banner appears.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        closeBanner();
                    }
                }, 3000);

            }



        }
    }

    private void cardWasCreated(){
        // 1 . mostrar el snackbar
        bannerLayout.setBackgroundColor(getResources().getColor(R.color.card_created_color));
        bannerTextView.setText("Tarjeta de crédito añadida");



        // 2. actualizar al adapter
        List<BACard> cards = Select.from(BACard.class).list();
        // Clearing first and then loading the full list from the database replaces the contents
        // instead of appending to them.
        cardsAdapter.clear();
        cardsAdapter.updateData(cards);

        cardsAdapter.notifyDataSetChanged();

        //mostrar el banner
        showBanner();

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attachment fail with a
        // RuntimeException.
        if (context instanceof OnPaymentMethodListFragmentInteractionListener) {
            mListener = (OnPaymentMethodListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaymentMethodListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnPaymentMethodListFragmentInteractionListener {
        void onPaymentMethodListFragmentInteraction(Object item);
    }


    @Override
    public void onCardDeletedSuccessfully(int index) {


        // The index comes from the adapter's callback and removes that row from the adapter's
        // data.
        cardsAdapter.deleteItem(index);

        cardsAdapter.notifyDataSetChanged();



        bannerLayout.setBackgroundColor(getResources().getColor(R.color.card_deleted_color));
        bannerTextView.setText("Tarjeta de crédito eliminada");

        showBanner();

        // The deletion banner stays up for 4 seconds, one second longer than the creation banner.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                closeBanner();
            }
        }, 4000);

    }

    @Override
    public void onCardDeletedFailed(String errorMessage) {
        // A failed deletion shows the message as a long toast and leaves the list and banner
        // untouched.
        Toast.makeText(getActivity(),errorMessage, Toast.LENGTH_LONG).show();

    }


}
