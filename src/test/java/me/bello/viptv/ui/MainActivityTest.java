package me.bello.viptv.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.bello.viptv.R;
import me.bello.viptv.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Site site = new Site();

    /**
     * Text of the bind label; an empty string means no device is bound.
     */
    private String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.connect_text)).getText().toString();
    }

    @Test
    public void startsWithTilesAndLabel() throws Exception {
        // The page body holds the server url; the test later expects MainActivity to have stored
        // exactly that text as the "info" site preference.
        site.file("tv.html", "<html><body>" + site.url + "</body></html>");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.layout_4));
        assertEquals("", label(activity));
        // Default qualifiers give a portrait screen, so sensor portrait is expected; the landscape
        // test below switches this with the land qualifier.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // No storage permission is granted in this test, so start-up is expected to end with the
        // storage request toast.
        assertEquals("视频缓存需要访问您的存储", ShadowToast.getTextOfLatestToast());
        Site.waitFor(() -> site.url.equals(Site.pref("info", "site")));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeScreenAsksForLandscape() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void longPressUnbinds() {
        // Set before setup so the activity sees a bound device when it first builds the label.
        Site.pref("data", "ip", "127.0.0.1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("已绑定到设备：127.0.0.1", label(controller.get()));

        // The pref is expected to be cleared right after the long press; the label is checked only
        // after pause().resume(), where it is read from the cleared pref again.
        controller.get().findViewById(R.id.connect_text).performLongClick();
        assertEquals("断开绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("", Site.pref("data", "ip"));
        controller.pause().resume();
        assertEquals("", label(controller.get()));
    }

    /**
     * Takes the scan request the activity started for a result, checks that it targets
     * CaptureActivity, and answers with RESULT_OK plus result_type and result_string extras. The
     * tests use type 1 with a text for a read code and type 2 with null for a failed read.
     */
    private Intent scan(Activity activity, int type, String text) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("result_type", type).putExtra("result_string", text));
        return request;
    }

    @Test
    public void scanBindsTheTv() {
        // Camera permission is granted first so the click on layout_2 launches the scanner rather
        // than showing the camera toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.layout_2).performClick();
        scan(controller.get(), 1, "tvIp-127.0.0.1");

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals("已绑定到设备：127.0.0.1", label(controller.get()));
    }

    @Test
    public void scanRejectsOtherCodesAndFailures() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layout_2).performClick();
        // Without camera permission the first click only shows the camera toast and starts no
        // scanner, so scan is not called until the permission is granted.
        assertEquals("扫码需要您授权访问摄像头", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.layout_2).performClick();
        scan(activity, 1, "http://127.0.0.1/");
        assertEquals("二维码不正确", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.layout_2).performClick();
        scan(activity, 2, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // Neither the wrong code nor the failed read may store an ip.
        assertEquals("", Site.pref("data", "ip"));
    }
}
