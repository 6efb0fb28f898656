/*
 * Robolectric tests of VideoSiteActivity against the test server: the VIP list is fetched from
 * vipList when not cached, shown by name, and a pick opens PlayActivity in video mode with that
 * entry's url. They also check which controls are hidden for an m3u8 pick, that a failed fetch
 * leaves the list without an adapter, and that an mp4 entry can be saved to temp.mp4 and then
 * played from that file.
 */
package me.bello.viptv.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import me.bello.viptv.R;
import me.bello.viptv.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSiteActivityTest {

    @Rule
    public Site site = new Site();

    /** VideoSiteActivity as tile layout_3 starts it, and the list it shows. */
    private ListView videoList() {
        // The site preference is set before MainActivity starts, so the list fetch goes to the
        // test server.
        Site.pref("info", "site", site.url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_3).performClick();
        return Robolectric.buildActivity(VideoSiteActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.video_list_view);
    }

    /** PlayActivity as a pick in the video list starts it. */
    private PlayActivity pick(int position) throws Exception {
        // Both urls point at the test server; movie.mp4 exists only when a test writes it first.
        site.file("vipList", "[{\"name\":\"电影\",\"url\":\"" + site.url + "/movie.mp4\"},"
                + "{\"name\":\"剧集\",\"url\":\"" + site.url + "/show.m3u8\"}]");
        ListView list = videoList();
        // The adapter is set only after the fetch succeeds and showList reruns on the UI thread,
        // so its presence marks a loaded list.
        Site.waitFor(() -> list.getAdapter() != null);
        // ArrayAdapter items are the entry names, in array order.
        assertEquals("剧集", list.getAdapter().getItem(1));
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Type is the value VideoSiteActivity puts under "type" for every pick, expected here as
        // "0".
        assertEquals("0", intent.getStringExtra("type"));
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    @Test
    public void pickOpensThePlayerWithItsUrl() throws Exception {
        PlayActivity activity = pick(1);
        assertEquals(site.url + "/show.m3u8", PlayActivityTest.player(activity).getUrl());
        // For an m3u8 pick the download button and the live TV channel and line controls are all
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.down_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.from_image).getVisibility());
    }

    @Test
    public void failedFetchLeavesTheListEmpty() throws Exception {
        // No vipList file is written, so the fetch fails; the sleep lets it finish and idling the
        // looper runs anything posted before the adapter is checked.
        ListView list = videoList();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(list.getAdapter());
    }

    @Test
    public void mp4IsCachedAndPlayedFromTheFile() throws Exception {
        // An 8-byte body, so a file length of 8 means the whole body has been saved.
        site.file("movie.mp4", "mp4 data");
        PlayActivity activity = pick(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.down_image).getVisibility());
        activity.findViewById(R.id.down_image).performClick();
        assertEquals("正在加载缓存...", ShadowToast.getTextOfLatestToast());

        File file = new File(activity.getExternalCacheDir(), "temp.mp4");
        Site.waitFor(() -> file.length() == 8);
        assertEquals("mp4 data", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Advancing the main looper clock by 2 s runs delayed work posted after the download,
        // after which the player should point at the file url.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("file://" + file, PlayActivityTest.player(activity).getUrl());
    }
}
