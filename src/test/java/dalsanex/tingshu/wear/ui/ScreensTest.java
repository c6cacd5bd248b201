/*
 * Drives the watch app's screens under Robolectric against a local API server, which is started
 * once for the whole class. Tests that need MainActivity go through startMain, which takes the
 * player service controller from AppLauncher before building the activity, and stopMain tears both
 * down after each such test. Other screens are built directly, so main stays null for them and
 * stopMain skips them. waitFor lets a test keep running the main looper until asynchronous server
 * answers show up, and rowTexts, row and texts read a RecyclerView or a view tree as plain text.
 */
package dalsanex.tingshu.wear.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.PlayerServiceManager;
import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;
import dalsanex.tingshu.wear.AppLauncher;
import dalsanex.tingshu.wear.R;
import dalsanex.tingshu.wear.TestServer;
import dalsanex.tingshu.wear.event.ChapterSelection;
import dalsanex.tingshu.wear.model.ChapterPlayItem;
import dalsanex.tingshu.wear.model.PlayerParams;
import dalsanex.tingshu.wear.ui.activity.MainActivity;
import dalsanex.tingshu.wear.ui.activity.UserBuyActivity;
import dalsanex.tingshu.wear.ui.dialog.ChapterSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the navigation page and the screens that the navigation opens, against the API
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Set only by startMain; JUnit makes a new instance per test, so both start null in every
     * test.
     */
    private ServiceController<MediaPlayerService> service;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() {
        // Runs once before the first test, so tests that never call startMain can also reach the
        // server.
        TestServer.ensureStarted();
    }

    /** Starts MainActivity as the host does, with its player service to bind. */
    private ActivityController<MainActivity> startMain(Intent intent) {
        service = AppLauncher.hostPlayerService();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return main;
    }

    /** Lets the server's answers arrive, then closes MainActivity and its player service. */
    @After
    public void stopMain() throws InterruptedException {
        // Only tests that went through startMain have anything to tear down here.
        if (main != null) {
            // Twenty rounds of 50 ms (about one second) let answers still in flight arrive before
            // the activity is destroyed.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The same order in which Android takes a running activity down.
            main.pause().stop().destroy();
            service.destroy();
            // PlayerServiceManager is a singleton that outlives this test, so its binder is
            // cleared to keep the next test's getBinder() != null checks from seeing this service.
            PlayerServiceManager.getInstance().setBinder(null);
        }
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds; the loop ends early as soon as the condition
        // holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle, then a final check, so work posted during the last sleep still counts
        // before failing with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of the list's rows, each row bound by its adapter. */
    static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Every adapter position is bound, not just those on screen, because rows are made by the
        // adapter directly rather than laid out by the list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(texts(row(list, i)));
        }
        return texts;
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for each call, outside the list's layout, so any
        // state such as selection comes only from the adapter's binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String texts(View view) {
        // Buttons extend TextView, so their labels are read whole here too.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // Only VISIBLE children count; children are joined by single spaces and the result
                // trimmed, so a row holding "51-100" and an empty label reads "51-100".
                if (child.getVisibility() == View.VISIBLE) {
                    text.append(texts(child)).append(' ');
                }
            }
        }
        return text.toString().trim();
    }

    static Class<?> nextStarted(android.app.Activity activity) {
        // Robolectric removes the intent it returns, so repeated calls give successive started
        // activities, then null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            // The intent must name an explicit component; getComponent() is null otherwise.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startsOnThePlayerPageOfThree() {
        MainActivity activity = startMain(new Intent()).get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Three pages, starting on the middle one (index 1), which holds the player view.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playView).getVisibility());
    }

    @Test
    public void listParamsReachThePlayerWhenStartedAndWhenRunning() throws Exception {
        PlayerParams first = new PlayerParams.Builder().setEntityType(0).setEntityId(1002).setEntityName("Quiet Harbour").build();
        Intent intent = new Intent().putExtras(MainActivity.buildArguments(first, false));
        ActivityController<MainActivity> controller = startMain(intent);
        TextView name = controller.get().findViewById(R.id.tv_entity_name);
        assertEquals("Quiet Harbour", name.getText().toString());
        // The name shows at once, but the current item comes from the server, hence the wait for
        // entity 1002.
        waitFor(() -> PlayerServiceManager.getInstance().getBinder() != null
                && PlayerServiceManager.getInstance().getBinder().getCurrentItem() != null
                && ((ChapterPlayItem<?>) PlayerServiceManager.getInstance().getBinder().getCurrentItem().getData()).entityId == 1002);

        PlayerParams second = new PlayerParams.Builder().setEntityType(1).setEntityId(2001).setEntityName("Bedtime Stories").build();
        // newIntent reaches the running activity, and the same TextView shows the new name with no
        // waiting.
        controller.newIntent(new Intent().putExtras(MainActivity.buildArguments(second, true)));
        assertEquals("Bedtime Stories", name.getText().toString());
    }

    @Test
    public void purchasesOfAUserWhoIsNotLoggedInAreEmpty() throws Exception {
        // Built without startMain, so stopMain does nothing here; the whole decor view is polled
        // for the empty-list message.
        final UserBuyActivity activity = Robolectric.buildActivity(UserBuyActivity.class).setup().get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("您还没有购买的资源哦～"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    public static class SelectionCatcher {
        ChapterSelection selection;

        @Subscribe
        public void onSelection(ChapterSelection event) {
            selection = event;
        }
    }

    @Test
    public void chapterSelectorMarksThePageOfThePositionAndPostsTheChoice() {
        // 120 sections in pages of 50 give 1-50, 51-100 and 101-120; position 60 lies on the
        // second page, row index 1.
        Intent intent = new Intent().putExtra("sections", 120).putExtra("sort", 0).putExtra("pos", 60);
        ChapterSelectorActivity activity = Robolectric.buildActivity(ChapterSelectorActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("[1-50, 51-100, 101-120]", rowTexts(list).toString());
        assertTrue(row(list, 1).isSelected());
        SelectionCatcher catcher = new SelectionCatcher();
        // Registered only around the click, with unregister in finally, so a failing click leaves
        // no catcher on the shared default bus.
        EventBus.getDefault().register(catcher);
        try {
            row(list, 2).performClick();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        // Row index 2 is page 3; pages count from 1. The default posting mode delivers on the
        // clicking thread, so selection is set by now.
        assertEquals(3, catcher.selection.chapter.pageNum);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumePageTurnsTheMusicVolumeUpAndDown() {
        MainActivity activity = startMain(new Intent()).get();
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starting at 5 leaves room both ways: one step up gives 6, two down give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.findViewById(R.id.bt_volume_up).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.findViewById(R.id.bt_volume_down).performClick();
        activity.findViewById(R.id.bt_volume_down).performClick();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        TextView level = activity.findViewById(R.id.tv_volume);
        // The label reads current/maximum for the music stream.
        assertEquals("4/" + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), level.getText().toString());
    }
}
