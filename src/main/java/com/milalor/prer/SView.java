package com.milalor.prer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview of the scan screen.
 */
public class SView extends SurfaceView {

    public SView(Context context) {
        super(context);
    }

    public SView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
