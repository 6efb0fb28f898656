/*
 * Robolectric tests of pushing a video url from a phone to a TV. TvQrActivity shows a QR code with
 * tvIp- plus the device's Wi-Fi address and answers /pushVideoUrl on port 10868, opening
 * PlayActivity with the pushed url. The tests decode the QR bitmap, push Base64 (type 0) and
 * URL-encoded (type 1) urls over HTTP, check that the listener goes away with the activity and
 * never starts without a network, and drive the phone side's send button and bind-by-scan. The
 * default AsyncServer is stopped after every test so the port is free for the next one.
 */
package me.bello.viptv.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.koushikdutta.async.AsyncServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Scanner;

import me.bello.viptv.R;
import me.bello.viptv.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public Site site = new Site();

    /**
     * The Robolectric application, used to set Wi-Fi state, grant permissions and read which
     * activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServers() {
        // Stopping the shared async server after each test keeps a listener on 10868 from carrying
        // over into the next test.
        AsyncServer.getDefault().stop();
    }

    /** TvQrActivity as tile layout_1 starts it, on a device whose Wi-Fi address is given. */
    private ActivityController<TvQrActivity> tv(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_1).performClick();
        return Robolectric.buildActivity(TvQrActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private String push(String type, String url) throws IOException {
        // The url argument goes into the query as given, so callers encode it; the 2 s read
        // timeout keeps a server that accepts but never answers from hanging the test.
        URLConnection connection = new URL("http://127.0.0.1:10868/pushVideoUrl?type=" + type + "&url=" + url).openConnection();
        connection.setReadTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would throw NoSuchElementException instead of returning an empty string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The PlayActivity that the TV opened for a push. */
    private Intent opened() throws InterruptedException {
        // The push is handled on another thread, so the test waits until the application records a
        // started activity; getNextStartedActivity then consumes it so a later call sees only
        // newer starts.
        Site.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tvShowsItsQrAndOpensPushedUrls() throws Exception {
        TvQrActivity activity = tv("127.0.0.1").get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.tv_qr_image)).getDrawable()).getBitmap();
        // The buffer is sized 500 by 500 to match the QR bitmap read back here; getPixels fills
        // ARGB ints that RGBLuminanceSource turns into luminance for the QR reader.
        int[] pixels = new int[500 * 500];
        qr.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels)));
        assertEquals("tvIp-127.0.0.1", new QRCodeReader().decode(image).getText());
        assertEquals("127.0.0.1", ((TextView) activity.findViewById(R.id.tv_ip_text)).getText().toString());

        // A non-ASCII path checks that both encodings round-trip: Base64 of the UTF-8 bytes with
        // type 0 and URL encoding with type 1, with the type passed through to the Intent.
        String url = "http://127.0.0.1/电影.mp4";
        assertEquals("success", push("0", Base64.getEncoder().encodeToString(url.getBytes("UTF-8"))));
        Intent intent = opened();
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals("0", intent.getStringExtra("type"));
        assertEquals("success", push("1", URLEncoder.encode(url, "UTF-8")));
        assertEquals(url, opened().getStringExtra("url"));
    }

    @Test
    public void closedTvTakesNoPushesUntilReopened() throws Exception {
        String url = Base64.getEncoder().encodeToString("http://127.0.0.1/a.mp4".getBytes("UTF-8"));
        // Destroying the TV page is expected to close the listener, so the push fails with an
        // IOException; opening the page again restores it.
        tv("127.0.0.1").destroy();
        try {
            push("0", url);
            fail();
        } catch (IOException expected) {
        }
        tv("127.0.0.1");
        assertEquals("success", push("0", url));
        assertEquals("http://127.0.0.1/a.mp4", opened().getStringExtra("url"));
    }

    @Test
    public void tvWithoutNetworkStartsNoServer() throws Exception {
        tv("0.0.0.0");
        assertEquals("设备未连网，请连网后再打开此页面", ShadowToast.getTextOfLatestToast());
        try {
            // Any IOException passes; reaching fail() means something answered on the port.
            push("0", "x");
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * Opens PlayActivity directly with type 0 and a url, the same extras a pick in
     * VideoSiteActivity produces.
     */
    private ActivityController<PlayActivity> video(String url) {
        Intent intent = new Intent(app, PlayActivity.class).putExtra("type", "0").putExtra("url", url);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    @Test
    public void sendPushesThePlayingUrlToTheTv() throws Exception {
        tv("127.0.0.1");
        Site.pref("data", "ip", "127.0.0.1");
        // The url mixes ~, non-ASCII segments and a query, so whatever encoding the phone uses
        // must survive the TV's decoding unchanged.
        String url = "http://127.0.0.1/~user/电影/第一季/第十二集.mp4?t=60";
        PlayActivity phone = video(url).get();
        phone.findViewById(R.id.send_image).performClick();
        Site.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(url, opened().getStringExtra("url"));

        // With the server stopped, the second send must end in the failure toast rather than open
        // anything.
        AsyncServer.getDefault().stop();
        phone.findViewById(R.id.send_image).performClick();
        Site.waitFor(() -> "发送失败，请打开二维码页面".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendWithoutBoundTvScansFirst() {
        // With no ip bound, send shows the bind prompt and starts the scanner; answering with a
        // tvIp- code stores the address, as in MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PlayActivity phone = video("http://127.0.0.1/movie.mp4").get();
        phone.findViewById(R.id.send_image).performClick();
        assertEquals("请先绑定要推送到的设备", ShadowToast.getTextOfLatestToast());

        Intent scan = shadowOf(phone).getNextStartedActivityForResult().intent;
        shadowOf(phone).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "tvIp-127.0.0.1"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", Site.pref("data", "ip"));
    }

    @Test
    public void pushPlaysInTheOpenPlayer() throws Exception {
        // PlayActivity must be singleTop so a push while it is on top reaches the same instance;
        // controller.newIntent delivers the opened Intent that way, and the player then switches
        // to the new url.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, PlayActivity.class), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        ActivityController<PlayActivity> controller = video("http://127.0.0.1/a.mp4");
        tv("127.0.0.1");
        push("0", Base64.getEncoder().encodeToString("http://127.0.0.1/b.mp4".getBytes("UTF-8")));
        controller.newIntent(opened());
        assertEquals("http://127.0.0.1/b.mp4", PlayActivityTest.player(controller.get()).getUrl());
    }
}
