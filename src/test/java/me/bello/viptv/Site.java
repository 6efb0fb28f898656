/*
 * JUnit rule that, before each test, serves a temporary folder over HTTP on loopback and points
 * the "info" fromUrl preference at its tv.html, then stops the server and deletes the folder
 * afterwards. Tests add files with file, read and write the Robolectric application's
 * SharedPreferences with pref, and use waitFor to let background work finish and its main-looper
 * callbacks run.
 */
package me.bello.viptv;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import site.SiteServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site server's stand-in on a free loopback port, serving a folder that the test writes.
 */
public class Site extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    public String url;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Port 0 is passed and the bound port is read back from the server, so url always carries
        // the port actually in use.
        server = SiteServer.start(folder.getRoot().toPath(), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set in before, ahead of any activity a test builds, so code reading fromUrl reaches this
        // server.
        pref("info", "fromUrl", url + "/tv.html");
    }

    @Override
    protected void after() {
        server.stop(0);
        folder.delete();
    }

    public Site file(String name, String body) throws Exception {
        Files.write(folder.getRoot().toPath().resolve(name), body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public static void pref(String file, String key, String value) {
        // commit writes synchronously, so the value is visible to code that runs right after.
        RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String pref(String file, String key) {
        // A missing key reads as the empty string, which is what the tests compare against for a
        // cleared value.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms bound the wait; idling the main looper each round runs callbacks
        // posted from other threads. The condition is checked once more after the loop so a
        // timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
