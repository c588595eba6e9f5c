/*
 * Lists payment choices: two fixed rows for cash and POS, then one row per saved card, so a card's
 * row index is its list index plus two. The chosen method is saved in the default
 * SharedPreferences under a single key, and every bind reads that key to decide which checkbox is
 * ticked. In delete mode the checkboxes are hidden and card rows show a delete button; tapping a
 * card asks for confirmation, then starts DeleteCardTask. Outside delete mode, tapping a row that
 * is not yet selected saves it and rebinds every row. deleteItem takes a list index and notifies
 * the matching shifted row.
 */
package com.services.barralibre.barapp.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.services.barralibre.barapp.PaymentMethodListFragment;
import com.services.barralibre.barapp.R;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.asynctask.DeleteCardTask;
import com.services.barralibre.barapp.entities.BACard;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BACard} and makes a call to the
 * specified {@link PaymentMethodListFragment.OnPaymentMethodListFragmentInteractionListener}.
 * The first two rows are the fixed cash and POS options; cards follow them.
 */
public class MyPaymentMethodRecyclerViewAdapter extends RecyclerView.Adapter<MyPaymentMethodRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with the caller by reference; clear and updateData change it without notifying the
     * RecyclerView.
     */
    private final List<BACard> mValues;
    private final PaymentMethodListFragment.OnPaymentMethodListFragmentInteractionListener mListener;
    private final Fragment mContext;
    /**
     * This field is public and is read on each bind and click. After changing it, rebind the rows
     * so the checkboxes and delete buttons update. A null value fails when it is unboxed.
     */
    public Boolean mDeleteMode;
    /**
     * Obtained from the fragment's activity in the constructor, so the fragment must be attached
     * when the adapter is created.
     */
    private final SharedPreferences sp;
    private int selectedPosition = 0;



    public MyPaymentMethodRecyclerViewAdapter(List<BACard> items, PaymentMethodListFragment.OnPaymentMethodListFragmentInteractionListener listener, Fragment context, Boolean deleteMode) {
        mValues = items;
        mListener = listener;
        mContext = context;
        mDeleteMode = deleteMode;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext.getActivity());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_paymentmethod, parent, false);
        return new ViewHolder(view);
    }

    public void clear() {
        mValues.clear();
    }

    public void updateData(List<BACard> items) {
        mValues.addAll(items);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Read once per bind and captured by the click listener. After a selection,
        // notifyDataSetChanged rebinds every row, so each listener then sees the new value.
        final String payment_method_selected = sp.getString("sp_payment_method_selected", "");

        // Rows 0 and 1 are the fixed options and have no BACard behind them.
        if(position == 0 || position == 1){

            holder.mLastFour.setText(position == 0 ? "CASH" : "POS VISA");
            holder.mCardBrand.setImageResource(position == 0 ? R.drawable.ic_cash : R.drawable.ic_pos);
            holder.mActiveCardCheckbox.setVisibility(mDeleteMode ? View.GONE : View.VISIBLE);
            // Set on every bind because rows are recycled. For example, a saved "pos" ticks row 1
            // and unticks row 0.
            holder.mActiveCardCheckbox.setChecked((position == 0 && payment_method_selected.equals("cash")) || (position == 1 && payment_method_selected.equals("pos")));
            holder.mDeleteCardImageButton.setVisibility(View.GONE);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        Log.d("AAA",mDeleteMode + "//" + payment_method_selected);
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onPaymentMethodListFragmentInteraction(position);
                        if (!mDeleteMode) {
                            Log.d("AAA","not_delete");
                            // Tapping the option that is already selected does nothing.
                            if((position == 0 && !payment_method_selected.equals("cash")) || (position == 1 && !payment_method_selected.equals("pos"))){
                                Log.d("AAA",position + "//" + payment_method_selected);
                                holder.mActiveCardCheckbox.setChecked(true);
                                selectedPosition = position;
                                // apply updates the in-memory preferences at once, so the
                                // rebinding that follows already reads the new choice.
                                saveSelectedMethod(position == 0 ? "cash" : "pos");
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
            });



        }else {

            // Converts the row index to a list index; for example, row 4 is mValues index 2.
            final int final_position = position -2;
            holder.mItem = mValues.get(final_position);
            holder.mLastFour.setTypeface(Fonts.allerRegularFont(mContext.getActivity()));
            holder.mLastFour.setText("****" + holder.mItem.getLast_four());
            // The brand icon is found by name, e.g. brand "VISA" gives "payment_ic_visa";
            // a brand without one shows the generic card. toLowerCase uses the default locale.
            int id = mContext.getResources().getIdentifier("payment_ic_" + holder.mItem.getCard_brand().toLowerCase(),
                    "drawable", mContext.getActivity().getPackageName());
            holder.mCardBrand.setImageResource(id != 0 ? id : R.drawable.payment_method_generic_card);

            holder.mActiveCardCheckbox.setVisibility(mDeleteMode ? View.GONE : View.VISIBLE);

            // A card is ticked when its item id, as a string, equals the saved value.
            holder.mActiveCardCheckbox.setChecked(holder.mItem.getItem_id().toString().equals(payment_method_selected));
            holder.mDeleteCardImageButton.setVisibility(mDeleteMode ? View.VISIBLE : View.GONE);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onPaymentMethodListFragmentInteraction(mValues.get(final_position));
                        if (mDeleteMode) {

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Yes button clicked
                                            BACard card = mValues.get(final_position);

                                            // The task receives the list index, not the row index,
                                            // which is the form deleteItem expects.
                                            DeleteCardTask mDeleteTask = new DeleteCardTask(mContext, card.getItem_id(), final_position);
                                            // The task runs asynchronously; this click handler
                                            // does not remove the row itself.
                                            mDeleteTask.execute();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //No button clicked
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getActivity());
                            // Both buttons share one listener, and the negative button only closes
                            // the dialog.
                            builder.setMessage("¿Estás seguro de querer eliminar este producto?").setPositiveButton("Sí", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                        } else {
                            // Compares the card's id with the preference as it was at bind time,
                            // so tapping the already chosen card does nothing.
                            if (!holder.mItem.getItem_id().toString().equals(payment_method_selected)) {
                                holder.mActiveCardCheckbox.setChecked(true);
                                // For a card this stores the list index, while the fixed rows
                                // store 0 or 1.
                                selectedPosition = final_position;
                                saveSelectedMethod(holder.mItem.getItem_id().toString());
                                notifyDataSetChanged();
                            }
                        }


                    }
                }
            });
        }
    }

    /**
     * The value is "cash", "pos" or a card item id. apply updates memory at once and writes to
     * disk in the background.
     */
    private void saveSelectedMethod(String methodId) {
        sp.edit().putString("sp_payment_method_selected", methodId).apply();
    }

    @Override
    public int getItemCount() {
        // The count includes the two fixed rows, so an empty card list still shows cash and POS.
        return mValues.size() + 2;
    }

    /**
     * Inner class that finds the row's four child views once, when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mLastFour;
        public final CheckBox mActiveCardCheckbox;
        public final ImageView mCardBrand;
        public final ImageButton mDeleteCardImageButton;
        public BACard mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCardBrand = (ImageView) view.findViewById(R.id.card_item_brand_type_imageview);
            mLastFour = (TextView) view.findViewById(R.id.card_item_last_four_textview);
            mActiveCardCheckbox = (CheckBox) view.findViewById(R.id.active_card_checkbox);
            mDeleteCardImageButton = (ImageButton) view.findViewById(R.id.delete_card_image_button);
        }

        @Override
        public String toString() {
            // Adds the card text currently shown in the row to the default description.
            return super.toString() + " '" + mLastFour.getText() + "'";
        }
    }

    /**
     * position is an index into mValues, so its row sits two below, after the cash and POS rows.
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public void deleteItem(int position){
        mValues.remove(position);
        // Only the removed row is announced; the rows after it move up one place.
        this.notifyItemRemoved(position + 2);
        return;
    }
}
