// Stand-in for the dueeeke video controller (not served by any registry): a plain view holding
// its components.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class StandardVideoController extends FrameLayout {

    public StandardVideoController(Context context) {
        super(context);
    }

    public void setEnableOrientation(boolean enableOrientation) {
    }

    public void addControlComponent(View component) {
        addView(component);
    }
}
