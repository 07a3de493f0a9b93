package at.bs.geo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper of the game screens, usable from layouts.
 */
public class MyViewFlipper extends ViewFlipper {

    public MyViewFlipper(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument constructor.
     */
    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
