/*
 * Shows one user's orders in a list and keeps either the finished ones or the active ones,
 * depending on the "showing_previous_orders" argument. onCreateView builds the list, the
 * empty-state view and pull-to-refresh, then starts an OrderListTask; the task's result comes back
 * through onOrderListRetrieved. That callback filters the orders by state, swaps the list in the
 * adapter and toggles the empty view. Each pull to refresh starts a new task that follows the same
 * path. The host activity must implement the listener interface, which is handed to the adapter
 * for item taps.
 */
package com.services.barralibre.barapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.services.barralibre.barapp.Adapters.MyOrderRecyclerViewAdapter;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.asynctask.OrderListTask;
import com.services.barralibre.barapp.entities.BAOrder;
import com.services.barralibre.barapp.interfaces.OnOrderListRetrieved;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OrderListFragment.OnOrderListFragmentInteractionListener}
 * interface.
 */
public class OrderListFragment extends Fragment implements OnOrderListRetrieved {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Number of grid columns; any value of 1 or less gives a single-column linear list.
     */
    private int mColumnCount = 1;
    private OnOrderListFragmentInteractionListener mListener;
    private ArrayList<BAOrder> ordersList;
    /**
     * True for the finished or rejected tab (states 4 and 5) and false for the active tab; it
     * decides both the filter and the empty-state title.
     */
    private boolean showingPreviousOrders;
    private RecyclerView recyclerView;
    private MyOrderRecyclerViewAdapter orderListAdapter;
    private View emptyListView;
    private TextView emptyListTitleTextView;
    private TextView emptyListSubtitleTextView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OrderListFragment() {
    }

    /**
     * Only the column count goes into the arguments, so a fragment made here reads
     * "showing_previous_orders" as false and shows active orders.
     */
    @SuppressWarnings("unused")
    public static OrderListFragment newInstance(int columnCount) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used only when the fragment has no arguments at all; any arguments bundle replaces it
        // below.
        showingPreviousOrders = true;

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            // getBoolean returns false when the key is missing, so an arguments bundle without
            // this key selects the active list.
            showingPreviousOrders = getArguments().getBoolean("showing_previous_orders");
        }
    }

    private void requestMyOrders() {
        new OrderListTask(this).execute();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        // Set the adapter
        if (view instanceof RelativeLayout) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view.findViewById(R.id.order_list_recycler_view);
            // With no column count argument getInt returns 0, which also takes the linear branch.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // A first adapter with no data; it is replaced below once ordersList exists.
            recyclerView.setAdapter(new MyOrderRecyclerViewAdapter(null, mListener, this));
        }

        // Retrieve UI
        emptyListView = (RelativeLayout) view.findViewById(R.id.empty_list_layout);
        emptyListTitleTextView = (TextView) view.findViewById(R.id.empty_list_title_textview);
        emptyListTitleTextView.setTypeface(Fonts.allerBoldFont(getActivity()));
        emptyListSubtitleTextView = (TextView) view.findViewById(R.id.empty_list_subtitle_textview);
        emptyListSubtitleTextView.setTypeface(Fonts.allerRegularFont(getActivity()));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.order_list_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMyOrders();
            }
        });
        // Must be created before setupListOrView, which reads its size to decide whether the empty
        // view is shown.
        ordersList = new ArrayList<>();

        // Setup UI
        emptyListTitleTextView.setText(showingPreviousOrders ? "No tienes pedidos registrados" : "No tienes pedidos activos");

        // The refresh layout stays visible, so an empty list can still be pulled to refresh; the
        // empty view shows over it while there are no orders.
        setupListOrView();

        // This adapter starts with the empty list, and later results are pushed into it by
        // updateOrdersListAdapter.
        orderListAdapter = new MyOrderRecyclerViewAdapter(ordersList, mListener, this);
        recyclerView.setAdapter(orderListAdapter);

        // The first load starts as soon as the view is built; the result arrives later in
        // onOrderListRetrieved.
        requestMyOrders();

        return view;
    }

    /**
     * Shows the empty-state view only while the filtered list is empty, for example after a
     * refresh that leaves no matching orders.
     */
    private void setupListOrView(){
        refreshLayout.setVisibility(View.VISIBLE);
        emptyListView.setVisibility(ordersList.isEmpty() ? View.VISIBLE : View.GONE);
        emptyListTitleTextView.setText(showingPreviousOrders ? "No tienes pedidos registrados" : "No tienes pedidos activos");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnOrderListFragmentInteractionListener) {
            mListener = (OnOrderListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so adapters created after this point receive a null listener.
        mListener = null;
    }

    @Override
    public void onOrderListRetrieved(ArrayList orders) {

        // Stops the spinner for both the first load and a pull to refresh.
        refreshLayout.setRefreshing(false);

        ordersList.clear();
        ArrayList<BAOrder> aux = new ArrayList<>();

        //Filtro ordenes por historial o activas
        for (BAOrder order : (ArrayList<BAOrder>) orders) {

            //4 y 5 - ordenes rechazadas/concluidas => se agrupan con las del historial (ordenes "anteriores")
            if (order.getState_id() == 4 || order.getState_id() == 5) {
                // For example, states 1, 4, 5 and 2 give orders 4 and 5 on the previous tab and
                // orders 1 and 2 on the active tab.
                if (showingPreviousOrders) {
                    aux.add(order);
                }
            } else {
                if (!showingPreviousOrders) {
                    aux.add(order);
                }
            }
        }

        // ordersList now points to a new copy of the filtered list instead of the list given to
        // the adapter at creation.
        ordersList = (ArrayList<BAOrder>) aux.clone();
        //Update UI
        updateOrdersListAdapter();

        setupListOrView();

    }


    /**
     * Empties the adapter, loads the new list into it and then redraws, in that order.
     */
    private void updateOrdersListAdapter() {
        orderListAdapter.clear();
        orderListAdapter.updateData(ordersList);
        orderListAdapter.notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnOrderListFragmentInteractionListener {
        void onOrderListFragmentInteraction(BAOrder item);
    }
}
