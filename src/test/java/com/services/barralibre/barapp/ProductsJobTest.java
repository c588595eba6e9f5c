/*
 * Walks from the categories grid into a category's product list and checks the list, the brand
 * banners, the cart counter and the image dialog against the backend data. A category opens
 * ProductsListActivity with its id in the category_id extra, and the products come from GET
 * /companies/1/products filtered by that id. Quantities are changed from row buttons and from the
 * image dialog, and each change is checked in the row, the counter view and ShoppingCart. Other
 * tests cover the banner timer across a pause and resume, a category without brand banners, and a
 * device without network.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.services.barralibre.barapp.entities.ShoppingCart;
import com.services.barralibre.stubs.host.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The products of a category, added to the cart from their rows and from the image dialog. */
public class ProductsJobTest extends JobFixture {

    @Test
    public void beerProductsAreAddedFromRowsAndImageDialog() {
        CategoriesActivity categories = showCategories();
        // loading the categories again from the drawer keeps each category's brand banners
        openDrawerItem(categories, "Categorías");
        // There are two GET /categories requests, one at start and one from the drawer reload, and
        // the grid still shows four categories.
        await("the categories again", () -> backend.received("GET", "/categories").size() == 2
                && childCount(categories.findViewById(R.id.categories_grid)) == 4);
        ProductsListActivity products = openCategory(categories, 0);
        // Category ids travel as text, so the extra is "1", not 1.
        assertEquals("1", products.getIntent().getStringExtra("category_id"));
        ListView list = products.findViewById(R.id.product_list_view);
        await("the beers", () -> !products.findViewById(R.id.products_progress_bar).isShown());
        assertEquals("header and three beers", 4, list.getCount());
        // A GET has no body, so the backend records the raw query, and it must be exactly
        // category_id=1.
        assertTrue(backend.received("GET", "/companies/1/products").contains("category_id=1"));
        assertTrue(shows(products, "CERVEZAS") && shows(products, "Andina Lager six pack") && shows(products, "S/.24.0"));
        ViewPager brands = products.findViewById(R.id.brands_pager);
        // Two pages, because the backend puts only this category's brands that have a banner into
        // visual_brands.
        assertEquals(2, brands.getAdapter().getCount());
        assertTrue(brands.isShown());

        View row = list.getChildAt(1);
        // Removing at zero leaves the counter at 0; it never goes below.
        click(row.findViewById(R.id.product_remove_button));
        assertEquals("0", text(products, R.id.counter));
        // Two adds and one remove leave quantity 1, both in the row and in the counter.
        click(row.findViewById(R.id.product_add_button));
        click(row.findViewById(R.id.product_add_button));
        click(row.findViewById(R.id.product_remove_button));
        assertEquals("1", ((TextView) row.findViewById(R.id.product_qty)).getText().toString());
        assertEquals("1", text(products, R.id.counter));

        click(row.findViewById(R.id.product_img));
        // The dialog is a framework DialogFragment, found by its tag.
        View dialog = ((DialogFragment) products.getFragmentManager().findFragmentByTag("productImg")).getView();
        assertEquals("Andina Lager", ((TextView) dialog.findViewById(R.id.productName)).getText().toString());
        assertEquals("S/. 4.50", ((TextView) dialog.findViewById(R.id.product_dialog_price_textview)).getText().toString());
        click(dialog.findViewById(R.id.product_dialog_add_product_imagebutton));
        // An add in the dialog raises the same product, so 1 becomes 2 in the dialog, the row and
        // the counter alike.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.product_dialog_qty_textview)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.product_qty)).getText().toString());
        assertEquals("2", text(products, R.id.counter));
        // 2 × S/. 4.50 gives a cart total of 9.0.
        assertEquals(9.0, ShoppingCart.getShoppingCartTotal(), 0.001);
    }

    @Test
    public void brandBannersTurnOnceEachFourSecondsAfterAPauseAndResume() throws Exception {
        GridView grid = showCategories().findViewById(R.id.categories_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Built through a controller from the intent the grid tap started, so the test can pause
        // and resume it.
        ActivityController<ProductsListActivity> screen = Robolectric.buildActivity(ProductsListActivity.class,
                Device.lastStartedActivity()).setup();
        await("the beers", () -> !screen.get().findViewById(R.id.products_progress_bar).isShown());
        screen.pause().resume();
        // A short real wait followed by idle lets anything posted during the resume run before
        // counting starts.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is added only now, so turns from before this point are not counted.
        int[] turns = new int[1];
        ((ViewPager) screen.get().findViewById(R.id.brands_pager)).addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        // 4.3 s of real time spans one 4 s period; a second schedule left over from before the
        // pause would give two turns.
        Thread.sleep(4300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, turns[0]);
    }

    @Test
    public void categoryWithoutBrandsShowsItsBannerAndProductLeavesCartAtZero() {
        ProductsListActivity products = openCategory(showCategories(), 1);
        ListView list = products.findViewById(R.id.product_list_view);
        await("the spirits", () -> !products.findViewById(R.id.products_progress_bar).isShown());
        // A single spirit; with no brand banners the pager is hidden and the category banner shows
        // instead.
        assertEquals("header and one spirit", 2, list.getCount());
        assertFalse(products.findViewById(R.id.brands_pager).isShown());
        assertTrue(products.findViewById(R.id.category_banner).isShown());
        assertTrue(shows(products, "Pisco Valle Sur Quebranta"));

        click(list.getChildAt(1).findViewById(R.id.product_add_button));
        assertEquals(1, ShoppingCart.getShoppingCartItems().size());
        // Bringing a product back to zero removes it from the cart, not just its quantity.
        click(list.getChildAt(1).findViewById(R.id.product_remove_button));
        assertEquals("0", text(products, R.id.counter));
        assertTrue(ShoppingCart.getShoppingCartItems().isEmpty());
    }

    @Test
    public void offlineProductsAskForInternet() {
        CategoriesActivity categories = showCategories();
        ConnectivityManager network = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        ProductsListActivity products = openCategory(categories, 0);
        await("the offline message", () -> "Por favor, conecta tu dispositivo a Internet.".equals(ShadowToast.getTextOfLatestToast()));
        // Only one child, the header, and the progress bar stays up: nothing was loaded and no
        // product request went out.
        assertEquals(1, childCount(products.findViewById(R.id.product_list_view)));
        assertTrue(products.findViewById(R.id.products_progress_bar).isShown());
        assertTrue(backend.received("GET", "/companies/1/products").isEmpty());
    }
}
