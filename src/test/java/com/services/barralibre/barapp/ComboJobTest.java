/*
 * Tests the combo banners on the categories screen, after showCategories has stored Miraflores and
 * waited for the grid, pager and schedules. Tapping the first banner's add button twice must leave
 * one cart combo with quantity 2 and a badge of 2. The third banner, an ad, must show no add
 * button.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.services.barralibre.barapp.entities.Combo;
import com.services.barralibre.barapp.entities.ShoppingCart;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A combo added to the cart from its banner on the categories screen. */
public class ComboJobTest extends JobFixture {

    @Test
    public void comboBannerAddsComboAndRaisesBadge() {
        CategoriesActivity categories = showCategories();
        ViewPager combos = categories.findViewById(R.id.combos_pager);
        assertEquals(3, combos.getAdapter().getCount());
        View add = comboPage(categories, 0).findViewById(R.id.addComboButton);
        // The badge starts at "0", which proves the cart is empty before the taps.
        assertEquals("0", text(categories, R.id.counter));
        click(add);
        // Two taps on the same combo raise its quantity instead of adding a second cart entry, so
        // the cart holds one combo with quantity 2.
        click(add);
        assertEquals("Se añadio Pack Previa a su carrito de compras", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(categories, R.id.counter));
        List<Combo> inCart = ShoppingCart.getShoppingCartCombos();
        assertEquals(1, inCart.size());
        assertEquals(501, (int) inCart.get(0).getCombo_id());
        assertEquals(2, (int) inCart.get(0).getQty());
        // The total is a double, so it is compared within 0.001.
        assertEquals(58.0, ShoppingCart.getShoppingCartTotal(), 0.001);
    }

    @Test
    public void adBannerHasNoAddButton() {
        CategoriesActivity categories = showCategories();
        ((ViewPager) categories.findViewById(R.id.combos_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // isShown is false if the button or any of its parents is not visible.
        assertFalse(comboPage(categories, 2).findViewById(R.id.addComboButton).isShown());
    }
}
