/*
 * Shows the product categories as a grid and the combos as a swipeable pager, and starts the
 * background tasks for categories, banners and schedules in onViewCreated. The public on…Retrieved
 * methods get no data passed in: they read the rows from the local database and bind them to the
 * views, each returning early when the fragment is detached. Tapping a category opens its product
 * list for a result, and a result of 1 from there opens the cart.
 */
package com.services.barralibre.barapp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.Adapters.CategoriesListAdapter;
import com.services.barralibre.barapp.Adapters.CombosPagerAdapter;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.asynctask.BannersTask;
import com.services.barralibre.barapp.asynctask.CategoriesTask;
import com.services.barralibre.barapp.asynctask.SchedulesTask;
import com.services.barralibre.barapp.entities.Category;
import com.services.barralibre.barapp.entities.Combo;

import java.util.List;

/**
 * Categories grid and combo/ad banners of the stored company. Fetching them also stores the
 * schedules the cart checks.
 */
public class CategoriesFragment extends Fragment {

    // ProductsListActivity's result when its cart icon was pressed.
    private static final int CATEGORIES_CALL = 1;
    private GridView categoriesGrid;
    private ViewPager combosPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoriesGrid = (GridView) view.findViewById(R.id.categories_grid);
        combosPager = (ViewPager) view.findViewById(R.id.combos_pager);
        categoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid's adapter holds Category rows, so the clicked item casts directly, and
                // its id is the only thing the product list receives.
                Category category = (Category) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), ProductsListActivity.class);
                intent.putExtra("category_id", category.getCategoryId());
                startActivityForResult(intent, CATEGORIES_CALL);
            }
        });

        // Falls back to company 1 when no company id has been stored yet. All three tasks start
        // each time the view is created, so coming back to this section fetches everything again.
        int company_id = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(Constants.SP_COMPANY_ID, 1);
        new CategoriesTask(this).execute();
        new BannersTask(this, company_id).execute();
        new SchedulesTask(this, company_id).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares resultCode, not requestCode; any other result, such as a plain back press, just
        // returns to the grid.
        if (resultCode == CATEGORIES_CALL) {
            startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
        }
    }

    public void onCategoriesRetrieved() {
        // The user may have switched to another drawer section before the task ended.
        if (!isAdded()) return;
        // Rows flagged deleted are filtered out here, not removed from storage, and the flag is
        // compared as the string "0". Ordering by category_order sets the grid's sequence
        // regardless of the order rows were stored in.
        List<Category> categories = Select.from(Category.class).orderBy("category_order")
                .where(Condition.prop("deleted").eq("0")).list();
        categoriesGrid.setAdapter(new CategoriesListAdapter(getActivity(), R.layout.category_grid_item, R.id.category_name, categories));
    }

    public void onCombosRetrieved() {
        if (!isAdded()) return;
        // Ads are stored as not deleted and in stock, so they are listed with the combos.
        List<Combo> combos = Select.from(Combo.class).orderBy("combo_order")
                .where(Condition.prop("deleted").eq("0"), Condition.prop("flg_stock").eq("1")).list();
        // The child fragment manager is used because the pages live inside this fragment and must
        // go away with it when the section is replaced.
        combosPager.setAdapter(new CombosPagerAdapter(getChildFragmentManager(), combos));
    }

    public void onSchedulesRetrieved() {
        // Nothing to show: SchedulesTask has stored the schedules that ShoppingCartActivity checks.
    }
}
