package com.normetro.ubeeqo.auth;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * This class is an utility class for caching various font types
 */

public final class FontCache {
    // This hashtable contains all the fonts as an associative array of (String, Typeface) objects
    private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    // Loads a font by its asset name, caches it and returns it
    public static Typeface getTypeface(String fontname, Context context) {

        // Fetches the font
        Typeface typeface = cache.get(fontname);

        // If the font does not yet exist in the cache, then
        if (typeface == null) {

            // Attempts to load and store the font from the assets folder
            try {
                // Loads the font
                typeface = Typeface.createFromAsset(context.getAssets(), fontname);
            } catch (Exception error) {
                // A failed load is not cached, so the next call with the same name tries the asset
                // again.
                return null;
            }

            // ...and registers it into the cache
            cache.put(fontname, typeface);
        }

        // Later calls with the same name return the same cached Typeface instance.
        return typeface;
    }
}
