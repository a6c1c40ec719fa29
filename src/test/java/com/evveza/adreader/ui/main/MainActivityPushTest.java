/*
 * Checks under Robolectric that a home screen started by a read push adds the pushed book to the
 * shelf and then starts the reader for it. The test first waits on the shelf, then drains the
 * activity's started intents until one targets ReadActivity, whose book id must match the push.
 */
package com.evveza.adreader.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.shelf.BookShelfManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest {

    @Test
    public void aReadPushPutsTheBookOnTheShelfAndOpensIt() {
        // A push notification's tap opens the home screen with t (type) and s (book:chapter).
        Intent push = new Intent().putExtra("t", "read").putExtra("s", "12000:12002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        ScreenWait.until("the pushed book is on the shelf", () -> BookShelfManager.getInstance().containsBook(12000));
        // A one-slot array, because the lambda below can only write through an effectively final
        // reference.
        Intent[] read = new Intent[1];
        ScreenWait.until("the reader starts", () -> {
            // getNextStartedActivity removes each intent it returns, so starts of other screens
            // are dropped and each later poll sees only newer starts.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && ReadActivity.class.getName().equals(next.getComponent().getClassName())) {
                    read[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertEquals(12000, read[0].getIntExtra("keyBookId", 0));
    }
}
