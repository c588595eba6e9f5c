/*
 * Hosts the payment-method list fragment and gives the action bar an up button drawn with a check
 * icon. Pressing that button finishes the activity with RESULT_OK, so the caller learns the list
 * screen was closed. It implements the fragment's listener interface because the fragment refuses
 * to attach to a host that doesn't.
 */
package com.services.barralibre.barapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Implementing this listener is required: the fragment's onAttach throws a RuntimeException for
 * any host that does not.
 */
public class PaymentMethodListContainer extends AppCompatActivity implements PaymentMethodListFragment.OnPaymentMethodListFragmentInteractionListener{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method_list_container);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.check);

        setupPaymentListFragment();
    }



    private void setupPaymentListFragment(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        PaymentMethodListFragment fragment = new PaymentMethodListFragment();

        // container_frame_layout lives in the layout set in onCreate, so this must run after
        // setContentView.
        transaction.add(R.id.container_frame_layout, fragment);
        transaction.commit();
    }

    @Override
    public void onPaymentMethodListFragmentInteraction(Object item) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("item.getItemId()",""+item.getItemId());
        switch(item.getItemId()){
            // The home id is the up button shown with the check icon; it reports RESULT_OK and
            // closes the screen.
            case android.R.id.home:
                Log.d("HOME","ASDASD");
                setResult(Activity.RESULT_OK);
                finish();
                return true;

            default:
                // Items this activity does not handle return the default result, which leaves them
                // for other handlers such as the fragment's.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_payment_method_from_confirm_details, menu);
        return true;
    }
}
