/*
 * Decodes a drawable resource off the UI thread, puts the bitmap into an ImageView and counts
 * finished tasks. Several tasks can share one AtomicInteger. Each completion with a decoded bitmap
 * decrements it, and the task that brings it to zero calls OnGuiInitialized.onGuiInit.
 */
package at.bs.geo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import at.bs.geo.services.BitmapService;
import at.bs.geo.services.MultiplayerStatusGuiService;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * Held weakly so a pending task does not keep a closed screen's view alive; if the view was
     * collected the bitmap is dropped, but the counter still counts down.
     */
    private final WeakReference<ImageView> imageViewReference;
    private int data = 0;
    private Context mContext = null;
    private final AtomicInteger mCounter;
    MultiplayerStatusGuiService.OnGuiInitialized mOnGuiInitialized;

    public BitmapWorkerTask(Context context, ImageView imageView, AtomicInteger counter, MultiplayerStatusGuiService.OnGuiInitialized onGuiInitialized) {
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageViewReference = new WeakReference<ImageView>(imageView);
        mContext = context;
        mCounter = counter;
        mOnGuiInitialized = onGuiInitialized;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        // params[0] is the resource id; any further params are ignored.
        data = params[0];
        return BitmapService.decodeResource(mContext.getResources(), data);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            int value = 0;
            // Without a counter, value stays 0, so each completed task calls the callback.
            if(mCounter != null)
                value = mCounter.decrementAndGet();

            Log.d("WORKCOUNTER", String.valueOf(value));
            if(value == 0){
                if(mOnGuiInitialized != null)
                    mOnGuiInitialized.onGuiInit();
            }
        }
    }
}
