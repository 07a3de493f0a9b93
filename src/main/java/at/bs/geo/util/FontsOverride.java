package at.bs.geo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of one of the platform's static default typefaces, so every
 * view that asks for that typeface gets the app font.
 */
public final class FontsOverride {

    /**
     * @param typefaceFieldName name of the static Typeface field to replace, e.g. "MONOSPACE"
     * @param assetName font file in the assets
     */
    public static void setDefaultFont(Context context, String typefaceFieldName, String assetName) {
        // This is outside the try, so a missing or unreadable asset fails the call instead of
        // being logged.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetName);
        try {
            Field field = Typeface.class.getDeclaredField(typefaceFieldName);
            // Not every Typeface field is public, hence setAccessible.
            field.setAccessible(true);
            // The field is static, so the receiver is null. Only typefaces looked up after this
            // call get the new font.
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e(Constants.LOG_NAME, "Font " + assetName + " could not replace " + typefaceFieldName + ": " + e);
        }
    }
}
