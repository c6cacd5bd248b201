/*
 * Checks how MainLayout splits a wide complication between short text and title, with and without
 * an icon, using Robolectric for Rect and Icon. The same layout object is reused. update sets the
 * size and the data first, and setComplicationData then swaps only the data. The second half
 * therefore also checks that the bounds are recomputed at the size already set.
 */
package android.support.wearable.complications.rendering.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.support.wearable.complications.ComplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainLayoutTest {

    /** A wide 200 x 50 complication: the text right of the icon square, a title only without an icon. */
    @Test
    public void wideLayoutGivesTheTitleTheLowerHalfOnlyWithoutAnIcon() {
        Rect text = new Rect();
        Rect title = new Rect();
        MainLayout layout = new MainLayout();
        layout.update(200, 50, new ComplicationData("title", "text", null));
        layout.getShortTextBounds(text);
        layout.getShortTitleBounds(title);
        // The left edge 50 equals the height and leaves the square 0..50 at the left; the text
        // takes the top half, 0..25, and the title the bottom half, 25..50.
        assertEquals(new Rect(50, 0, 200, 25), text);
        assertEquals(new Rect(50, 25, 200, 50), title);

        layout.setComplicationData(new ComplicationData("title", "text", Icon.createWithResource("dalsanex.tingshu.wear", 1)));
        layout.getShortTextBounds(text);
        layout.getShortTitleBounds(title);
        // With an icon, the text takes the full height, 0..50, beside the square.
        assertEquals(new Rect(50, 0, 200, 50), text);
        assertTrue(title.toString(), title.isEmpty());
    }
}
