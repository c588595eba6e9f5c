/*
 * Tests the drawer's information pages. The loyalty page replaces the categories content with a
 * fragment in the same activity, while "Sobre nosotros" and "Términos y condiciones" each start
 * ContentActivity. The sign-in screen's terms link opens TermsConditionsContainer. Page texts are
 * checked only by their opening words, ABOUT and TERMS.
 */
package com.services.barralibre.barapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.services.barralibre.stubs.host.Device;

import org.junit.Test;

/** The loyalty page, and the about and terms pages. */
public class InfoPagesJobTest extends JobFixture {

    private static final String ABOUT = "Bar App lleva a tu puerta bebidas";
    private static final String TERMS = "1. Solo vendemos bebidas alcohólicas a mayores de 18 años.";

    private static CategoriesActivity openCategories() {
        return (CategoriesActivity) Device.show(new Intent(Device.app(), CategoriesActivity.class));
    }

    @Test
    public void loyaltyPageFromTheDrawerListsBenefitsAndQuestions() {
        CategoriesActivity categories = openCategories();
        openDrawerItem(categories, "Programa de puntos");

        // The loyalty page replaces the content fragment, so the category names are no longer
        // visible.
        assertTrue(categories.getSupportFragmentManager().findFragmentById(R.id.categories_content) instanceof FidelityPointsSectionFragment);
        assertFalse(shows(categories, "Cervezas"));
        assertTrue(shows(categories, "LEALTAD A LA DIVERSIÓN"));
        ViewGroup benefits = categories.findViewById(R.id.fidelity_benefits_list);
        // Exactly three benefits must be listed, and the first must have its icon loaded.
        assertEquals(3, benefits.getChildCount());
        assertNotNull(((ImageView) benefits.getChildAt(0).findViewById(R.id.benefit_icon)).getDrawable());
        assertTrue(shows(categories, "¡Obtén premios que complementen tus reuniones con amigos!"));
        // Eight questions and answers must be listed.
        assertEquals(8, childCount(categories.findViewById(R.id.fidelity_terms_list)));
        assertTrue(shows(categories, "¿Puedo devolver un premio?"));
    }

    @Test
    public void aboutAndTermsOpenFromTheDrawerAndCloseFromTheirMenu() {
        CategoriesActivity categories = openCategories();
        openDrawerItem(categories, "Sobre nosotros");
        ContentActivity about = next(ContentActivity.class);
        // The default of -1 makes a missing content_type extra fail; the about page is type 1.
        assertEquals(1, about.getIntent().getIntExtra("content_type", -1));
        assertTrue(text(about, R.id.content_body_text_view).startsWith(ABOUT));

        // The drawer is still opened on the categories screen, which stays behind the about page.
        openDrawerItem(categories, "Términos y condiciones");
        ContentActivity terms = next(ContentActivity.class);
        assertTrue(text(terms, R.id.content_body_text_view).startsWith(TERMS));
        // The close item in the menu finishes the terms page.
        shadowOf(terms).clickMenuItem(R.id.action_close);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void signInScreensTermsLinkShowsTheTerms() {
        // The sign-in screen is opened with "slider_origin", as the drawer opens it.
        Intent auth = new Intent(Device.app(), AuthActivity.class).putExtra("activity_origin", "slider_origin");
        AuthActivity signIn = (AuthActivity) Device.show(auth);
        click(signIn.findViewById(R.id.terms_conditions_link_text_view));

        TermsConditionsContainer terms = next(TermsConditionsContainer.class);
        assertTrue(text(terms, R.id.content_body_text_view).startsWith(TERMS));
        assertTrue(shows(terms, "Términos y condiciones"));
    }
}
