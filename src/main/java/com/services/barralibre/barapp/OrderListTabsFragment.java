package com.services.barralibre.barapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.services.barralibre.barapp.Adapters.OrdersTabAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OrderListTabsFragment.OnOrderListTabsFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OrderListTabsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderListTabsFragment extends Fragment {
    /**
     * onCreate never reads these keys, only "showing_previous_orders". A fragment built by
     * newInstance therefore has that flag false and opens on the second tab.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private TabLayout orderListTabs;
    private ViewPager orderListViewPager;

    private OrdersTabAdapter adapter;

    private String mParam1;
    private String mParam2;

    private boolean showingPreviousOrders;

    private OnOrderListTabsFragmentInteractionListener mListener;

    public OrderListTabsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderListTabsFragment.
     */
    public static OrderListTabsFragment newInstance(String param1, String param2) {
        OrderListTabsFragment fragment = new OrderListTabsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            showingPreviousOrders = getArguments().getBoolean("showing_previous_orders");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_list_tabs, container, false);

        // Bind UI
        orderListTabs = (TabLayout) view.findViewById(R.id.order_list_tabs);
        orderListViewPager = (ViewPager) view.findViewById(R.id.order_list_view_pager);

        //Define the adapter
        adapter = new OrdersTabAdapter(getChildFragmentManager());

        // Both tabs use the same fragment class and differ only in their showing_previous_orders
        // flag.
        OrderListFragment tabOne = new OrderListFragment();
        OrderListFragment tabTwo = new OrderListFragment();

        Bundle prevOrdersBundle = new Bundle();
        prevOrdersBundle.putBoolean("showing_previous_orders",true);

        Bundle activeOrdersBundle = new Bundle();
        activeOrdersBundle.putBoolean("showing_previous_orders",false);

        tabOne.setArguments(prevOrdersBundle);
        tabTwo.setArguments(activeOrdersBundle);

        // Insertion order fixes the tab indexes: 0 is previous orders and 1 is active orders. The
        // getTabAt(1) below relies on this.
        adapter.addFragment(tabOne,"Previos");
        adapter.addFragment(tabTwo,"Activos");

        orderListViewPager.setAdapter(adapter);
        orderListTabs.setupWithViewPager(orderListViewPager);

        // The flag is false both without arguments and when the key is missing, so those cases
        // open the active-orders tab.
        if(!showingPreviousOrders) {
            TabLayout.Tab tab = orderListTabs.getTabAt(1);
            // Tab 1 exists because setupWithViewPager has just created one tab per adapter page.
            tab.select();
        }

        return view;
    }

    /**
     * Forwards to the host only while attached, since mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onOrderListTabsFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnOrderListTabsFragmentInteractionListener) {
            mListener = (OnOrderListTabsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnOrderListTabsFragmentInteractionListener {
        void onOrderListTabsFragmentInteraction(Uri uri);
    }
}
