// Stand-in for a dueeeke video controller component (not served by any registry): a plain view.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class VodControlView extends View {

    public VodControlView(Context context) {
        super(context);
    }
}
