/*
 * Robolectric tests of the book detail page, started with a query-style extra that holds the book
 * id. They check that the read button starts the reader with that id, that a page without an id
 * closes on back, that the header and intro sit above the bottom bar on a fixed screen, and that a
 * white cover yields no header colour. Cover downloads are refused on the server so every test
 * works without cover pixels, and ScreenWait lets the page's network work finish before each
 * check.
 */
package com.evveza.adreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.fragment.bookdetail.BookDetailHeaderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Test
    public void readButtonOpensTheReaderOnThatBook() {
        // Robolectric's default graphics decode a cover without pixels, on which the detail header's palette finds
        // no colour: the covers stay away, as when they fail to load
        TestEvveZaApplication.SERVER.refuse("/covers/");
        // The book_id in this string becomes the int extra checked at the end: 21000 goes in,
        // 21000 must come out as keyBookId.
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View read = activity.findViewById(R.id.btn_center);
        // A click before the listener is attached would do nothing, so the test waits for it.
        ScreenWait.until("the detail's read button", read::hasOnClickListeners);

        read.performClick();
        // Peeking leaves the intent in place for getNextStartedActivity below.
        ScreenWait.until("the reader starts", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(21000, started.getIntExtra("keyBookId", 0));
    }

    @Test
    public void backClosesThePageOpenedWithoutABookId() {
        // Only a trace, no book_id.
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void theHeaderAndIntroAreLaidOutAboveTheBottomBar() {
        TestEvveZaApplication.SERVER.refuse("/covers/");
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        View intro = activity.findViewById(R.id.tv_intro);
        // The intro's text comes from the server's book data; its arrival means the page has been
        // laid out with content.
        ScreenWait.until("the intro", () -> ScreenWait.shows(intro, "沈清辞"));

        View screen = activity.getWindow().getDecorView();
        View header = activity.findViewById(R.id.fragment_book_detail_header);
        View bottom = activity.findViewById(R.id.fragment_book_detail_bottom);
        int[] at = new int[2];
        bottom.getLocationInWindow(at);
        int bottomTop = at[1];
        // Example: on a screen 1520 px tall a bar 150 px high must start at y 1370.
        assertEquals("the bottom bar sits at the bottom", screen.getHeight(), bottomTop + bottom.getHeight());
        assertTrue("the header has a size", header.getHeight() > 0 && header.getWidth() > 0);
        header.getLocationInWindow(at);
        // Both this check and the intro's compare bottom edges with the bar's top, so content may
        // touch the bar but not overlap it.
        assertTrue("the header is above the bottom bar", at[1] + header.getHeight() <= bottomTop);
        intro.getLocationInWindow(at);
        assertTrue("the intro is above the bottom bar", at[1] + intro.getHeight() <= bottomTop);
        // Writes target/detail.png only under native graphics; otherwise it returns at once.
        ScreenWait.savePng(screen, "detail");
    }

    @Test
    public void aPlainWhiteCoverLeavesTheHeaderWithoutAColour() {
        TestEvveZaApplication.SERVER.refuse("/covers/");
        Intent intent = new Intent().putExtra(BookDetailActivity.KEY_BOOK_INFO, "book_id=21000&trace=test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        ScreenWait.until("the intro", () -> ScreenWait.shows(activity.findViewById(R.id.tv_intro), "沈清辞"));
        BookDetailHeaderFragment header = (BookDetailHeaderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_book_detail_header);

        // A 4x4 white PNG: the palette's default filter leaves no swatch of it
        String whiteCover = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAD0lEQVR4nGP4jwQYiOMAANuQL9FuRbCyAAAAAElFTkSuQmCC";
        // A one-element array lets the lambda write the result; the marker text tells "not yet
        // called" apart from a callback with null.
        String[] colour = {"none yet"};
        header.update("月照西楼", "苏晚晴", "古言", null, 0, whiteCover, 0, 0, null, 0, "", "", c -> colour[0] = c);
        // The colour arrives asynchronously, so the test waits for the callback to run at all.
        ScreenWait.until("the cover's colour", () -> !"none yet".equals(colour[0]));
        // Null is the callback's way of saying the cover gave no colour.
        assertNull(colour[0]);
    }
}
