/*
 * Maps each style name to one font file under assets/fonts and builds the typeface on every call.
 * The file names, extensions included, must match the packaged assets exactly, since the path is
 * just "fonts/" plus the name.
 */
package com.services.barralibre.barapp.Utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces loaded from the font files in assets/fonts (Android caches asset typefaces itself).
 */
public class Fonts {

    /**
     * Each public method differs only in the file name it passes here.
     */
    private static Typeface load(Context context, String file) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
    }

    public static Typeface allerRegularFont(Context context) {
        return load(context, "Aller_Rg.ttf");
    }

    public static Typeface allerBoldFont(Context context) {
        return load(context, "Aller_Bd.ttf");
    }

    public static Typeface allerLightRegularFont(Context context) {
        return load(context, "Aller_Lt.ttf");
    }

    public static Typeface goboldRegularFont(Context context) {
        return load(context, "Gobold-Regular.otf");
    }

    public static Typeface goboldThinFont(Context context) {
        return load(context, "Gobold-Thin.otf");
    }

    public static Typeface goboldBoldItalicItalic(Context context) {
        return load(context, "Gobold-BoldItalic.otf");
    }
}
