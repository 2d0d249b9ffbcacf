package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of one of Typeface's static fonts (DEFAULT, SERIF, ...).
 */
public class FontOverride {
    private static final String TAG = "FontOverride";

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // This runs outside the try, so a missing asset throws to the caller instead of being
        // logged.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            // The lookup uses the exact field name, such as "DEFAULT".
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, regular);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            // A final static field may not be writable on this runtime: the platform font stays.
            Log.w(TAG, "Could not replace Typeface." + staticTypefaceFieldName, e);
        }
    }
}
