package me.bello.viptv.ui;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.bello.viptv.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTilesAndLabel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.layout_1));
        assertNotNull(activity.findViewById(R.id.layout_4));
        assertEquals("", ((TextView) activity.findViewById(R.id.connect_text)).getText().toString());
    }
}
