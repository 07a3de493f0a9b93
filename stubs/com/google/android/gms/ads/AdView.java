// Stand-in for Google Mobile Ads' AdView: a plain View of the banner size that shows a grey box once an ad has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    private String mAdUnitId;
    private AdSize mAdSize = AdSize.BANNER;
    private boolean mLoaded;
    private boolean mDestroyed;

    /** Wraps its banner size, so a layout that wraps its content is one banner high. */
    public AdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    /** The banner loads on the main looper, like the network answer would arrive. */
    public void loadAd(AdRequest adRequest) {
        // Nothing is fetched, unlike the SDK's AdView, which requests an ad over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                mLoaded = true;
                invalidate();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (mAdSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (mAdSize.heightDp * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLoaded) canvas.drawColor(Color.LTGRAY);
    }
}
