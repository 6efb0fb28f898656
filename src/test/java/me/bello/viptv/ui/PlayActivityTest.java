/*
 * Robolectric tests of PlayActivity in live TV mode. The channel list is fetched from the site's
 * tvList and cached as JSON under "info"/"tv"; a cached list plays at once while a fresh one is
 * fetched, and an empty or unparsable reply keeps the old state. Each channel's url may hold
 * several comma-separated lines; the tests check that the first line plays, that the channel and
 * line popups mark the playing row and switch the player, and that remote keys seek, pause and
 * leave. Url, play state and position are read from the layout's VideoView.
 */
package me.bello.viptv.ui;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import me.bello.viptv.R;
import me.bello.viptv.Site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Two channels: CCTV1 has two comma-separated lines, which the line popup shows as two rows,
     * and CCTV2 has one.
     */
    static final String CHANNELS = "[{\"name\":\"CCTV1\",\"url\":\"http://127.0.0.1/a1.m3u8,http://127.0.0.1/a2.m3u8\"},"
            + "{\"name\":\"CCTV2\",\"url\":\"http://127.0.0.1/b.m3u8\"}]";

    @Rule
    public Site site = new Site();

    /** PlayActivity as tile layout_4 starts it. */
    private ActivityController<PlayActivity> liveTv() {
        // The site preference is set before MainActivity starts; PlayActivity is then built from
        // the Intent the live TV tile started, so it gets the same extras as in the app.
        Site.pref("info", "site", site.url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_4).performClick();
        return Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static VideoView player(PlayActivity activity) {
        return activity.findViewById(R.id.video_view);
    }

    private ListView popup() {
        // The most recently shown popup in the app; callers fetch it again after each action that
        // opens a new one, such as the MENU key.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.tv_list_view);
    }

    private String row(ListView list, int position) {
        TextView row = (TextView) list.getAdapter().getView(position, null, list);
        // Appends * when the row's text is yellow, which TVChannelAdapter uses for iconId 1, the
        // playing entry; each row is built fresh through getView with no recycled view.
        return row.getText() + (row.getCurrentTextColor() == Color.YELLOW ? "*" : "");
    }

    @Test
    public void fetchesTheListAndPlaysTheFirstLine() throws Exception {
        site.file("tvList", CHANNELS);
        PlayActivity activity = liveTv().get();
        // The fetch returns on another thread, so waitFor idles the main looper until the first
        // line of the first channel is set.
        Site.waitFor(() -> "http://127.0.0.1/a1.m3u8".equals(player(activity).getUrl()));
        assertTrue(player(activity).isPlaying());
        // The fetched body is stored unchanged as the cache.
        assertEquals(CHANNELS, Site.pref("info", "tv"));
    }

    @Test
    public void cachedListPlaysAtOnceAndIsRefreshed() throws Exception {
        Site.pref("info", "tv", CHANNELS);
        String fresh = "[{\"name\":\"CCTV5\",\"url\":\"http://127.0.0.1/c.m3u8\"}]";
        site.file("tvList", fresh);
        PlayActivity activity = liveTv().get();
        // Checked without waiting: the cached list is played during setup, before the refresh
        // comes back.
        assertEquals("http://127.0.0.1/a1.m3u8", player(activity).getUrl());
        Site.waitFor(() -> fresh.equals(Site.pref("info", "tv")));
    }

    @Test
    public void emptyListOrFailedFetchKeepsTheOldState() throws Exception {
        Site.pref("info", "tv", CHANNELS);
        // An empty array must not replace a non-empty cache; a fixed sleep is used because a
        // successful run changes no state that waitFor could watch.
        site.file("tvList", "[]");
        PlayActivity cached = liveTv().get();
        Thread.sleep(500);
        assertEquals(CHANNELS, Site.pref("info", "tv"));
        assertEquals("http://127.0.0.1/a1.m3u8", player(cached).getUrl());

        Site.pref("info", "tv", "");
        // Not JSON and no cache: nothing can play, so the url stays null and the activity stays
        // open.
        site.file("tvList", "<html>");
        PlayActivity empty = liveTv().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player(empty).getUrl());
        assertFalse(empty.isFinishing());
    }

    @Test
    public void channelPopupPlaysThePickedChannel() {
        Site.pref("info", "tv", CHANNELS);
        PlayActivity activity = liveTv().get();
        activity.findViewById(R.id.frame_layout).performClick();
        ListView list = popup();
        assertEquals("CCTV1*", row(list, 0));
        assertEquals("CCTV2", row(list, 1));

        // Picks CCTV2, whose only line replaces the url; the MENU key then reopens the channel
        // popup, where the yellow marker has moved to row 1.
        list.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1/b.m3u8", player(activity).getUrl());
        key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals("CCTV1", row(popup(), 0));
        assertEquals("CCTV2*", row(popup(), 1));
    }

    @Test
    public void linePopupPlaysThePickedLine() {
        Site.pref("info", "tv", CHANNELS);
        PlayActivity activity = liveTv().get();
        activity.findViewById(R.id.from_image).performClick();
        ListView list = popup();
        assertEquals("线路1*", row(list, 0));
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 1, 1);
        assertEquals("http://127.0.0.1/a2.m3u8", player(activity).getUrl());
        assertEquals("线路2*", row(list, 1));
        assertEquals("线路1", row(list, 0));
    }

    private void key(PlayActivity activity, int code) {
        // Calls onKeyDown directly with a key-down event, as a remote key press would reach it.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void remoteKeysSeekPauseAndLeave() {
        Site.pref("info", "tv", CHANNELS);
        ActivityController<PlayActivity> controller = liveTv();
        PlayActivity activity = controller.get();
        // Seeking starts from position 0; 6000 ms is the expected net result of two right presses
        // and one left, and VideoView.seekTo never goes below 0.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(6000, player(activity).getCurrentPosition());
        // DPAD_CENTER toggles playback: the first press pauses, the second plays again.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player(activity).isPlaying());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player(activity).isPlaying());

        // Pausing and resuming the activity are expected to pause and restart the player, and back
        // finishes the activity.
        controller.pause();
        assertFalse(player(activity).isPlaying());
        controller.resume();
        assertTrue(player(activity).isPlaying());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
