package com.services.barralibre.barapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.services.barralibre.barapp.Adapters.CustomDrawerAdapter;
import com.services.barralibre.barapp.Adapters.DrawerItem;
import com.services.barralibre.barapp.Adapters.DrawerType;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.entities.BAOrder;
import com.services.barralibre.barapp.entities.BAUser;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.barapp.interfaces.OnRatingSubmitted;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub screen: hosts the categories, orders and loyalty sections picked in the drawer, and the
 * cart icon with its item count.
 */
public class CategoriesActivity extends AppCompatActivity implements OnRatingSubmitted,
        OrderListTabsFragment.OnOrderListTabsFragmentInteractionListener,
        OrderListFragment.OnOrderListFragmentInteractionListener,
        FidelityPointsSectionFragment.OnFragmentInteractionListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private List<DrawerItem> drawerItems;
    private TextView mBadgeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.categories_drawer_layout);
        // Draws the menu icon on the home button, not the Back arrow.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerList = (ListView) findViewById(R.id.categories_drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerList);
                openSection(drawerItems.get(position).getItemName());
            }
        });
        // A recreated activity keeps its fragment and has already handled its extras.
        if (savedInstanceState == null) {
            showFragment(new CategoriesFragment());
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTask: ConfirmDetailsActivity comes back here with "order_created", and the loader
        // and location screens after resetting the stored inventory, so the grid is fetched again.
        setIntent(intent);
        showFragment(new CategoriesFragment());
        handleExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sign-in entry depends on the session, which may have changed meanwhile.
        drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerItem("Categorías", DrawerType.TOP_ROW, false));
        drawerItems.add(new DrawerItem("Mis pedidos", DrawerType.TOP_ROW, false));
        drawerItems.add(new DrawerItem("Programa de puntos", DrawerType.TOP_ROW, true));
        drawerItems.add(new DrawerItem("Sobre nosotros", DrawerType.BOTTOM_ROw, false));
        drawerItems.add(new DrawerItem("Términos y condiciones", DrawerType.BOTTOM_ROw, false));
        if (!BAUser.isUserLoggedin()) {
            drawerItems.add(new DrawerItem("Iniciar sesión", DrawerType.BOTTOM_ROw, false));
        }
        drawerList.setAdapter(new CustomDrawerAdapter(this, R.layout.drawer_list_item, drawerItems));
        invalidateOptionsMenu();
    }

    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra("order_created", false)) {
            startActivity(new Intent(this, ConfirmedOrderActivity.class));
        }
        if (intent.getBooleanExtra("nps_push", false)) {
            final int order_id = intent.getIntExtra("order_id", 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    openDialog(order_id);
                }
            }, 2000);
        }
    }

    private void openSection(String name) {
        switch (name) {
            case "Categorías":
                showFragment(new CategoriesFragment());
                break;
            case "Mis pedidos":
                // The order list is per user, so a guest is sent to sign in first.
                if (BAUser.isUserLoggedin()) {
                    showFragment(new OrderListTabsFragment());
                } else {
                    openAuth();
                }
                break;
            case "Programa de puntos":
                showFragment(new FidelityPointsSectionFragment());
                break;
            case "Sobre nosotros":
                openContent(1);
                break;
            case "Términos y condiciones":
                openContent(0);
                break;
            case "Iniciar sesión":
                openAuth();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Every fragment in this activity's manager is a section (the order tabs keep their pages
        // in their own child manager), so all go before the new section is added.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            transaction.remove(f);
        }
        transaction.add(R.id.categories_content, fragment).commit();
    }

    private void openAuth() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("activity_origin", "slider_origin");
        startActivity(intent);
    }

    // ContentActivity's numbering: 0 = terms, 1 = about.
    private void openContent(int content_type) {
        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtra("content_type", content_type);
        startActivity(intent);
    }

    private void openDialog(Integer order_id) {
        OrderRatingDialog dialog = new OrderRatingDialog();
        Bundle b = new Bundle();
        b.putInt("order_id", order_id);
        dialog.setArguments(b);
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "orderRating");
    }

    @Override
    public void onRatingSubmitted() {
        showLoadingAnimation(false);
        // Without arguments the dialog only thanks the user and closes itself.
        new OrderRatingDialog().show(getFragmentManager(), "orderRating");
    }

    public void showLoadingAnimation(Boolean show) {
        LoadingLayout loadingLayout = (LoadingLayout) findViewById(R.id.categories_loading_layout);
        if (show) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.startLoadingAnimation();
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingLayout.stopAndRemove();
        }
    }

    public void onComboAdded() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        mBadgeCount.setText(ShoppingCart.getShoppingCartItemsQty().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_categories, menu);
        View cartView = menu.findItem(R.id.action_item_shopping_cart_categories).getActionView();
        // Clicks on an action view bypass onOptionsItemSelected.
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoriesActivity.this, ShoppingCartActivity.class));
            }
        });
        mBadgeCount = (TextView) cartView.findViewById(R.id.counter);
        mBadgeCount.setTypeface(Fonts.allerBoldFont(this));
        mBadgeCount.setText(ShoppingCart.getShoppingCartItemsQty().toString());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button: it opens a closed drawer and closes an open one.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    // MyOrderRecyclerViewAdapter opens OrderInfoActivity itself right after this call.
    @Override
    public void onOrderListFragmentInteraction(BAOrder item) {
    }

    // OrderListTabsFragment and FidelityPointsSectionFragment never send interactions.
    @Override
    public void onOrderListTabsFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBenefitsFragmentInteraction(Uri uri) {
    }
}
