/*
 * Thin wrapper over BitmapFactory.decodeResource, which scales for screen density and returns null
 * for a resource it cannot decode.
 */
package at.bs.geo.services;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawables into bitmaps.
 */
public class BitmapService {

    public static Bitmap decodeResource(Resources resources, int resourceId) {
        return BitmapFactory.decodeResource(resources, resourceId);
    }
}
