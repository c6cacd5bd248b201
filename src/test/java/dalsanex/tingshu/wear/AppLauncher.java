package dalsanex.tingshu.wear;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalsanex.tingshu.mediaplayer.exo.MediaPlayerService;
import dalsanex.tingshu.wear.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (start.sh): starts the API server replacement and launches the app in
 * Robolectric, its host here, on a round watch screen. Robolectric creates MainApplication; this
 * class does the rest of the host's part: it hands the player service to whoever binds it and
 * starts MainActivity from the launcher. Then it prints the texts shown on each page (navigation,
 * player, volume) and writes each page's screen to a PNG file: the system property screen.png
 * names the file of the player page, the others get "-navigation" and "-volume" before ".png".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-watch-xhdpi")
public class AppLauncher {
    /**
     * The order is the pager's page order. Index 1, the player page, gets the plain screen.png
     * name.
     */
    private static final String[] PAGES = {"navigation", "player", "volume"};

    /**
     * What the host does when the app binds its player service: create the service and hand its
     * binder on; Robolectric itself creates no service.
     */
    public static ServiceController<MediaPlayerService> hostPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate before onBind is asked for the binder.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        // Robolectric hands this binder to every bindService for this component, so the app's
        // connection receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.get().onBind(null));
        return service;
    }

    @Test
    public void launch() throws Exception {
        // The server must be up before the activity's first requests.
        TestServer.ensureStarted();
        // The service is registered before the activity starts, so a bind made during setup finds
        // it.
        hostPlayerService();
        // MAIN with LAUNCHER makes the launch intent look like a start from the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TextView entityName = activity.findViewById(R.id.tv_entity_name);
        // The server's answers arrive on the main looper: the categories and the player's book.
        for (int i = 0; i < 100 && (entityName.getText().length() == 0 || pager.getChildCount() < 3); i++) {
            idle(100);
        }
        // Extra settle time after the loop, whether it ended early or ran out; running out fails
        // nothing.
        idle(500);

        // Made absolute so that getParentFile is not null for a bare relative name.
        File png = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        for (int page = 0; page < PAGES.length; page++) {
            // false skips the smooth scroll, so the page is in place after one idle.
            pager.setCurrentItem(page, false);
            idle(100);
            System.out.println("== page " + page + ": " + PAGES[page]);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The pager keeps neighbouring pages laid out. Only the child whose left edge
                // equals the scroll offset is on screen.
                if (child.getLeft() == pager.getScrollX()) {
                    printTexts(child);
                }
            }
            View screen = activity.getWindow().getDecorView();
            // The whole decor view is drawn. A 227dp round screen at xhdpi gives 454 x 454 px.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // For example, target/screen.png gives target/screen-navigation.png. A name without
            // .png gets the suffix and .png appended.
            File file = page == 1 ? png : new File(png.getPath().replaceFirst("(\\.png)?$", "-" + PAGES[page] + ".png"));
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen: " + file);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // Idling before and after the sleep matters. The first run clears what is queued, the
        // sleep lets other threads post their results, and the second run handles them.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each text that shows on the screen, one a line. */
    private static void printTexts(View view) {
        // Hidden or fully clipped views print nothing, and neither do their children; this covers
        // pages off screen or views off the round screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // An empty TextView prints nothing; being no ViewGroup, it has no children to visit.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
