// Stand-in for a dueeeke video controller component (not served by any registry): a plain view.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.View;

public class TitleView extends View {

    public TitleView(Context context) {
        super(context);
    }
}
