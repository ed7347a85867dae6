/*
 * Tests the first-run tutorial, DidactitielActivity, reached from SplashActivity: its page and dot
 * counts, the footer logos per locale, and the done button that stores the "didactitiel"
 * preference and returns to a splash that then shows the form. It also checks that back steps to
 * the previous page and finishes only from the first. tutorial opens the splash with no preference
 * set and builds the tutorial from the intent the splash started.
 */
package com.normetro.ubeeqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.normetro.ubeeqo.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DidactitielActivity tutorial() {
        // In a fresh environment the tutorial preference is unset, so the splash hands on to the
        // tutorial.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DidactitielActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DidactitielActivity.class, next).setup().get();
    }

    private static ViewPager pager(DidactitielActivity activity) {
        return activity.findViewById(R.id.didactitiel_pager);
    }

    private static LinearLayout dots(DidactitielActivity activity) {
        return activity.findViewById(R.id.didactitiel_pager_indicator);
    }

    private static int dot(DidactitielActivity activity, int index) {
        // The resource a dot's drawable was made from tells a selected dot from an unselected one.
        return shadowOf(((ImageView) dots(activity).getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    /** Shows the last page and gives the number of logos in its footer. */
    private static int lastPageLogos(DidactitielActivity activity) {
        // pageCount - 1 is the last page's index; idling lets the page change finish before the
        // footer is read.
        pager(activity).setCurrentItem(activity.pageCount - 1);
        Host.idle(1);
        LinearLayout footer = activity.findViewById(R.id.didactitiel_footer);
        float density = activity.getResources().getDisplayMetrics().density;
        // The footer is 165 dp tall, converted to pixels and truncated; at density 1.5 that is
        // 247.
        assertEquals((int) (165 * density), footer.getLayoutParams().height);
        return footer.getChildCount();
    }

    @Test
    public void firstRunShowsTheTutorialAndDoneLeadsToTheLoginScreen() throws Exception {
        DidactitielActivity tutorial = tutorial();
        assertEquals(4, pager(tutorial).getAdapter().getCount());
        assertEquals(4, dots(tutorial).getChildCount());
        // The done button is hidden away from the last page.
        assertEquals(View.GONE, tutorial.findViewById(R.id.button_login).getVisibility());
        assertEquals(2, lastPageLogos(tutorial));

        tutorial.findViewById(R.id.button_login).performClick();

        // Done stores the preference and reopens the splash with the "didactitiel" extra set.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("didactitiel", false));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("didactitiel", false));
        assertTrue(tutorial.isFinishing());

        // A splash opened with that extra stays open, starts no activity and shows the form.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, back).setup().get();
        Host.idle(3);
        Host.runNextStartedService();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.linear_login).getVisibility());
    }

    @Test
    public void theLastPageSwapsTheDotsForTheDoneButtonAndBackGoesToThePageBefore() {
        DidactitielActivity tutorial = tutorial();
        View done = tutorial.findViewById(R.id.button_login);
        // On the last page the done button takes the place of the dot row, and the fourth dot is
        // selected.
        pager(tutorial).setCurrentItem(3);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(View.GONE, dots(tutorial).getVisibility());
        assertEquals(R.drawable.dot_selected, dot(tutorial, 3));

        // Back on a later page moves one page back and restores the dots.
        tutorial.onBackPressed();
        assertEquals(2, pager(tutorial).getCurrentItem());
        assertEquals(View.GONE, done.getVisibility());
        assertEquals(View.VISIBLE, dots(tutorial).getVisibility());
        assertEquals(R.drawable.dot_selected, dot(tutorial, 2));
        assertEquals(R.drawable.dot_unselected, dot(tutorial, 3));
        assertFalse(tutorial.isFinishing());

        pager(tutorial).setCurrentItem(0);
        // Only on the first page does back finish the tutorial.
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    @Config(qualifiers = "nl")
    public void dutchHasThreePagesAndOneLogo() {
        // The nl resources give three pages, three dots and one logo.
        DidactitielActivity tutorial = tutorial();
        assertEquals(3, pager(tutorial).getAdapter().getCount());
        assertEquals(3, dots(tutorial).getChildCount());
        assertEquals(1, lastPageLogos(tutorial));
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchHasFourPagesAndThreeLogos() {
        // The fr resources keep four pages but show three logos.
        DidactitielActivity tutorial = tutorial();
        assertEquals(4, pager(tutorial).getAdapter().getCount());
        assertEquals(3, lastPageLogos(tutorial));
    }
}
