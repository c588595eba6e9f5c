/*
 * Shows the user's orders, one row per BAOrder, with the delivery address, the creation date
 * reformatted for display, and a status line whose text and colour depend on the order's state id.
 * The list is shared by reference. clear and updateData change it without notifying the
 * RecyclerView, so the caller must call a notify method afterwards. Tapping a row passes the order
 * to the listener, then opens OrderInfoActivity with the order as a serialized extra. The fragment
 * provides the activity used for fonts and for starting that screen.
 */
package com.services.barralibre.barapp.Adapters;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.services.barralibre.barapp.OrderInfoActivity;
import com.services.barralibre.barapp.OrderListFragment;
import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.entities.BAOrder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BAOrder} and makes a call to the
 * specified {@link OrderListFragment.OnOrderListFragmentInteractionListener}.
 */
public class MyOrderRecyclerViewAdapter extends RecyclerView.Adapter<MyOrderRecyclerViewAdapter.ViewHolder> {

    /**
     * The reference is final, but the list's contents change through clear and updateData.
     */
    private final List<BAOrder> mValues;
    private final OrderListFragment.OnOrderListFragmentInteractionListener mListener;
    private final Fragment mContext;



    public MyOrderRecyclerViewAdapter(List<BAOrder> items, OrderListFragment.OnOrderListFragmentInteractionListener listener, Fragment context) {
        mValues = items;

        mListener = listener;
        mContext = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_order, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Pair this with updateData to replace the contents, then notify the RecyclerView so it
     * redraws.
     */
    public void clear() {
        mValues.clear();
    }

    /**
     * Appends without removing anything, so calling it twice without clear shows each order twice.
     */
    public void updateData(List<BAOrder> items){
        mValues.addAll(items);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mItem = mValues.get(position);
        holder.mOrderAddressTextView.setText(mValues.get(position).getDelivery_address());
        holder.mOrderAddressTextView.setTypeface(Fonts.allerRegularFont(mContext.getActivity()));
        String dateStr = mValues.get(position).getCreated_at();
        // The expected input is year-month-day, a literal T, the time with milliseconds, then a
        // time zone. A new formatter is built on each bind, and it uses the default locale.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
        Date dateObj;
        try {
            dateObj = format1.parse(dateStr);
            // Produces the day, the literal word "de", the full month name in the default locale,
            // then a 24-hour time.
            SimpleDateFormat format2 = new SimpleDateFormat("dd 'de' MMMM, HH:mm");
            holder.mOrderCreationDateTextView.setText(format2.format(dateObj));
            holder.mOrderCreationDateTextView.setTypeface(Fonts.allerRegularFont(mContext.getActivity()));
        } catch (ParseException e) {
            // On a parse failure the date is left blank, not another order's from a reused row.
            e.printStackTrace();
            holder.mOrderCreationDateTextView.setText("");
        }

        holder.mOrderInfoTextView.setTypeface(Fonts.allerRegularFont(mContext.getActivity()));

        // States 1 and 6 both show "Procesando...", state 5 shows the order total, and states 2
        // and 3 share the same colour. Other values set no text here.
        switch (mValues.get(position).getState_id()){

            case 1:
                holder.mOrderInfoTextView.setText("Procesando...");
                holder.mOrderInfoTextView.setTextColor(Color.parseColor("#828394"));
                break;
            case 2:
                holder.mOrderInfoTextView.setText("En tránsito");
                holder.mOrderInfoTextView.setTextColor(Color.parseColor("#44b6c2"));
                break;
            case 3:
                holder.mOrderInfoTextView.setText("Aceptado");
                holder.mOrderInfoTextView.setTextColor(Color.parseColor("#44b6c2"));
                break;
            case 4:
                holder.mOrderInfoTextView.setText("Rechazado");
                holder.mOrderInfoTextView.setTextColor(Color.parseColor("#ea4336"));
                break;
            case 5:
                // A total of 12.5 is shown as "S/. 12.50". The decimal separator follows the
                // default locale.
                holder.mOrderInfoTextView.setText(String.format("S/. %.2f",holder.mItem.getTotal()));
                holder.mOrderInfoTextView.setTextColor(Color.parseColor("#828394"));
                break;
            case 6:
                holder.mOrderInfoTextView.setText("Procesando...");
                holder.mOrderInfoTextView.setTextColor(Color.parseColor("#828394"));
                break;
        }




        // A new listener is set on every bind, replacing the one from any earlier binding of this
        // row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap neither notifies anyone nor opens the details screen.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onOrderListFragmentInteraction(holder.mItem);

                    Intent i = new Intent(mContext.getActivity(),OrderInfoActivity.class);
                    // The cast throws ClassCastException unless BAOrder implements Serializable.
                    i.putExtra("orderObj",(Serializable) mValues.get(position));
                    mContext.startActivity(i);


                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Inner class that finds the row's three text views once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mOrderAddressTextView;
        public final TextView mOrderCreationDateTextView;
        public final TextView mOrderInfoTextView;
        public BAOrder mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mOrderAddressTextView = (TextView) view.findViewById(R.id.order_address);
            mOrderCreationDateTextView = (TextView) view.findViewById(R.id.order_creation_date);
            mOrderInfoTextView = (TextView) view.findViewById(R.id.order_info);
        }

        @Override
        public String toString() {
            // Adds the address currently shown in the row to the default description.
            return super.toString() + " '" + mOrderAddressTextView.getText() + "'";
        }
    }
}
