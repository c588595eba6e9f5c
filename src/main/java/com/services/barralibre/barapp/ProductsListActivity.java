/*
 * Shows the products of one category, read from local database tables, under a category banner
 * with a cart badge in the action bar. onCreate builds the list header and the action bar, and
 * reads the category id that every later query depends on. Each onResume rebuilds the banner,
 * which is either a static image or auto-rotating brand pages driven by a Timer that onStop
 * cancels. It then attaches an empty list and starts ProductsTask with this activity as its
 * OnProductsUpdated listener. onProductsRetrieved queries the stored products again and rebuilds
 * the adapter, and onProductsAdded refreshes the cart badge.
 */
package com.services.barralibre.barapp;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.services.barralibre.barapp.Adapters.BrandsPagerAdapter;
import com.services.barralibre.barapp.Adapters.ProductsListAdapter;
import com.services.barralibre.barapp.Utils.Constants;
import com.services.barralibre.barapp.Utils.Fonts;
import com.services.barralibre.barapp.Utils.ImageDownloader;
import com.services.barralibre.barapp.Utils.ImageHelper;
import com.services.barralibre.barapp.asynctask.ProductsTask;
import com.services.barralibre.barapp.entities.BrandBanner;
import com.services.barralibre.barapp.entities.Category;
import com.services.barralibre.barapp.entities.Product;
import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.barapp.interfaces.OnProductsUpdated;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProductsListActivity extends AppCompatActivity implements OnProductsUpdated, ViewPager.OnPageChangeListener {

    /**
     * Result code passed to setResult when the user leaves through the shopping cart item, so the
     * caller can tell that exit apart from back or home, which set no result.
     */
    private static final int CATEGORIES_CALL = 1;
    private ListView mProductListView;
    private Tracker mTracker;
    private int mCurrentSelectedPosition = 0;
    private View listHeader;
    /**
     * Parsed once in setupActionBar and turned into a string for each category query.
     */
    private Integer category_id;
    public TextView mBadgeCount;
    private MenuItem shoppingCartMenuItem;
    ProductsListAdapter productAdapter;
    /**
     * Replaced by a new list on each resume or query rather than changed in place; setupProducts
     * hands the current reference to a new adapter.
     */
    List<Product> dataList;
    private ViewPager brandsPager;
    private BrandsPagerAdapter brandsAdapter;
    /**
     * Null until a category with brand banners is shown; setupCategoryBanner and onStop share it.
     */
    private Timer timer;
    /**
     * Index of the brand page shown by the auto-rotation, always kept in 0..count-1.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);
        setupUI();
        // setupActionBar sets category_id, and onResume runs after onCreate, so the queries there
        // already have it.
        setupActionBar();
    }

    private void setupUI() {
        mProductListView = (ListView) findViewById(R.id.product_list_view);
        LayoutInflater headerInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added before setupProducts sets any adapter on the list.
        listHeader = headerInflater.inflate(R.layout.product_list_header, null);
        mProductListView.addHeaderView(listHeader);
    }

    private void setupCategoryBanner() {
        // Expects a stored category with this id; an empty result makes get(0) throw.
        Category categoryById = Category.find(Category.class, "category_id = ?", "" + String.valueOf(category_id)).get(0);
        List<BrandBanner> brandImgsUrls = BrandBanner.find(BrandBanner.class, "category_id = ?", "" + String.valueOf(category_id));
        // Without brand banners, the drawable named "banner_header_" plus the image code is used;
        // for example, code 3 gives banner_header_3. It is decoded for the screen width and a
        // 100dp height, and the pager is hidden.
        if (brandImgsUrls.isEmpty()) {
            Drawable categoryImg = getResources().getDrawable(getResources().getIdentifier("banner_header_" + categoryById.getCategoryImgCode(), "drawable", getPackageName()));
            DisplayMetrics metrics = new DisplayMetrics();
            ProductsListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ImageView bannerImg = (ImageView) listHeader.findViewById(R.id.category_banner);
            Bitmap bMapOriginal = ImageDownloader.decodeSampledBitmapFromResource(getResources(), getResources().getIdentifier("banner_header_" + categoryById.getCategoryImgCode(), "drawable", getPackageName()), metrics.widthPixels, ImageHelper.convertDpToPixel(100, this));
            bannerImg.setImageBitmap(bMapOriginal);
            findViewById(R.id.brands_pager).setVisibility(View.GONE);
        } else {

            // With banners, the pager shows one page per BrandBanner and the static header image
            // is hidden.
            brandsPager = (ViewPager)findViewById(R.id.brands_pager);
            brandsAdapter = new BrandsPagerAdapter(getSupportFragmentManager(),brandImgsUrls);
            brandsPager.setAdapter(brandsAdapter);
            brandsPager.setOnPageChangeListener(this);
            onPageSelected(0);
            currentPage = 0;
            showLoadingAnimation(false);
            listHeader.findViewById(R.id.category_banner).setVisibility(View.GONE);

            // Cycle through the brand banners every 4 seconds, wrapping around at the end
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Wraps after the last page; with 3 banners the pages shown are 1, 2, 0, 1,
                    // and so on.
                    if (currentPage == brandsAdapter.getCount() - 1) {
                        currentPage = 0;
                    } else {
                        currentPage++;
                    }
                    brandsPager.setCurrentItem(currentPage, true);
                }
            };

            // The timer ticks on a background thread, so each tick is posted to the Handler
            // created here on the main thread. The first tick has no delay. onStop cancels the
            // timer, and a cancelled Timer cannot be reused, so every onResume builds a new one. A
            // resume without a stop cancels the one still running first.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 0, 4000);


        }
            // Runs in both branches; on a resume it attaches the empty dataList, so the list stays
            // empty until products are retrieved.
            setupProducts();
    }



    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Throws if the starting intent has no extras or if "category_id" is not a number string.
        category_id = Integer.parseInt(getIntent().getExtras().getString("category_id"));
        Category categoryById = Category.find(Category.class, "category_id = ?", "" + String.valueOf(category_id)).get(0);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View titleView = inflater.inflate(R.layout.titleview, null);
        ((TextView) titleView.findViewById(R.id.title)).setText(categoryById.getName().toUpperCase());
        ((TextView) titleView.findViewById(R.id.title)).setTypeface(Fonts.goboldRegularFont(this));
        ((TextView) titleView.findViewById(R.id.title)).setTextSize(14f);
        actionBar.setCustomView(titleView);
        ((Toolbar) titleView.getParent()).setPadding(0, 0, ImageHelper.convertDpToPixel(10f,this), 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh empty list each time, so stale products are not shown while the task runs.
        dataList = new ArrayList<>();
        setupCategoryBanner();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to company 1 when no company id has been saved.
        Integer sp_company_id = preferences.getInt(Constants.SP_COMPANY_ID, 1);
        showLoadingAnimation(true);
        new ProductsTask(this, category_id, sp_company_id).execute();

        setupAnalytics();

    }

    private void setupAnalytics() {
        // The screen name sent to analytics includes the category's name, so hits are grouped per
        // category.
        Category categoryById = Category.find(Category.class, "category_id = ?", "" + String.valueOf(category_id)).get(0);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("P\u00e1gina de productos por categor\u00eda: " + categoryById.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * INVISIBLE hides the progress bar but keeps its layout space, so nothing shifts when it
     * toggles.
     */
    public void showLoadingAnimation(Boolean show) {
        if (show) {
            findViewById(R.id.products_progress_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.products_progress_bar).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Builds a new adapter around whatever dataList currently refers to, replacing any earlier
     * one.
     */
    public void setupProducts() {
        productAdapter = new ProductsListAdapter(this, R.layout.product_item, R.id.product_name, dataList);
        mProductListView.setAdapter(productAdapter);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_products_list, menu);
        // The item uses a custom action view, whose clicks are handled here; this handler does the
        // same as the cart branch of onOptionsItemSelected.
        shoppingCartMenuItem = menu.findItem(R.id.action_item_shopping_cart_products);
        shoppingCartMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                setResult(CATEGORIES_CALL, returnIntent);
                finish();
            }
        });
        // mBadgeCount is assigned only here, so setupShoppinCartBadge works only after the menu
        // has been created.
        mBadgeCount = (TextView) shoppingCartMenuItem.getActionView().findViewById(R.id.counter);
        mBadgeCount.setTypeface(Fonts.allerBoldFont(this));
        setupShoppinCartBadge();

        return true;
    }

    private void setupShoppinCartBadge() {

        // Shows the cart's item quantity as text, e.g. 3 items gives "3".
        mBadgeCount.setText(ShoppingCart.getShoppingCartItemsQty().toString());

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer stays null when the category has no brand banners.
        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * Any selected item, home/up included, finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item closes this screen; the shopping cart item also reports it back to the caller.
        int id = item.getItemId();

        if (id == R.id.action_item_shopping_cart_products) {
            Intent returnIntent = new Intent();
            setResult(CATEGORIES_CALL, returnIntent);
        }
        finish();
        return true;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }



    /**
     * Passes the image URL and product id to ProductImgDialog as arguments and shows it through
     * the platform fragment manager under the tag "productImg".
     */
    public void openDialog(String prodImgUrl, Integer prodId) {

        FragmentManager fm = getFragmentManager();
        ProductImgDialog prodImgDialog = new ProductImgDialog();
        Bundle args = new Bundle();
        args.putString("productImgUrl",prodImgUrl);
        args.putInt("productId", prodId);
        prodImgDialog.setArguments(args);
        prodImgDialog.show(fm, "productImg");

    }

    /**
     * Refills the existing adapter in place with the same filtered query as onProductsRetrieved,
     * instead of creating a new adapter.
     */
    public void productsUpdated() {
        productAdapter.clear();
        // Only products of this category with deleted "0" and flg_stock "1" are listed, sorted by
        // order_key.
        dataList = Select.from(Product.class).orderBy("order_key").where(Condition.prop("category_id").eq("" +category_id), Condition.prop("deleted").eq("0"), Condition.prop("flg_stock").eq("1")).list();
        productAdapter.addAll(dataList);
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProductsRetrieved() {
        showLoadingAnimation(false);
        // Reads the stored products again, then hides the progress bar and swaps in a new adapter
        // over them.
        dataList = Select.from(Product.class).orderBy("order_key").where(Condition.prop("category_id").eq("" +category_id), Condition.prop("deleted").eq("0"), Condition.prop("flg_stock").eq("1")).list();
        setupProducts();
    }

    @Override
    public void onProductsAdded() {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // A 500 ms vibration confirms the addition; the badge then re-reads the cart quantity.
        v.vibrate(500);
        setupShoppinCartBadge();
    }
}
