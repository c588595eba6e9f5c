/*
 * Dialog that edits a cart item's quantity. When the keyboard's Done action arrives with non-empty
 * text, it parses the number and loads the Combo or Product whose id is the "itemId" argument,
 * chosen by the "isCombo" argument. It stores the quantity, saves the record, calls back the host
 * activity and dismisses itself. A quantity of 0 also marks the item as no longer in the cart. The
 * host activity must implement UpdateQtyDialogListener, and the arguments must carry both keys.
 */
package com.services.barralibre.barapp;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.services.barralibre.barapp.entities.Combo;
import com.services.barralibre.barapp.entities.Product;

import java.util.List;

public class UpdateQtyDialog extends DialogFragment implements TextView.OnEditorActionListener {

    private EditText mEditText;

    public UpdateQtyDialog() {

    }


    /**
     * Called on the host activity after the record has been saved, so the host can refresh from
     * stored data.
     */
    public interface UpdateQtyDialogListener {
        void onFinishEditDialog();
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Save the new quantity and notify the activity through the implemented listener
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // Empty input shows a toast and leaves the dialog open; the method then falls through
            // and returns false.
            if(!mEditText.getText().toString().equals("")){
            String itemId = getArguments().getString("itemId");
            Boolean isCombo = getArguments().getBoolean("isCombo");
            List items;
            Integer qty = Integer.parseInt(mEditText.getText().toString());
            if(isCombo){
                // The query matches on the stored combo id and uses the first result, so a
                // matching record must exist.
                items = Combo.find(Combo.class,"combo_id == ?", itemId);
                Combo c = (Combo)items.get(0);
                c.setQty(qty);
                // At zero the record is kept with quantity 0 but marked as not added to the cart.
                if(qty==0)
                    c.setAddedToCart(false);
                c.save();
            }else{
                items = Product.find(Product.class,"product_id == ?", itemId);
                Product p = (Product)items.get(0);
                p.setQty(qty);
                if(qty==0)
                    p.setAddedToCart(false);
                p.save();
            }
            UpdateQtyDialogListener listener = (UpdateQtyDialogListener) getActivity();
            listener.onFinishEditDialog();
            dismiss();
            return true;
            }else{
                Toast.makeText(getActivity(), "Ingrese una cantidad válida", Toast.LENGTH_LONG).show();
            }
        }
        // Returning false for other actions, or for empty input, leaves the event to the editor's
        // default handling.
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the quantity field matters here, even though its view id is txt_your_name.
        View view = inflater.inflate(R.layout.update_item_qty_dialog, container);
        // Get field from view
        mEditText = (EditText) view.findViewById(R.id.txt_your_name);
        // Set title
        getDialog().setTitle("Bar App");
        // Show soft keyboard automatically and request focus to field
        mEditText.requestFocus();
        // Asks for the soft keyboard to be visible when the dialog window opens, so the user can
        // type right away.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);
        return view;
    }
}
