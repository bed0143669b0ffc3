/*
 * Covers screens reached from MainActivity and the moment selector: the tutorial from the timeline
 * help, the version notice, the drawer logo's feedback link, and the moment list checked against
 * the categories and sub-categories DbManager returns. Robolectric records started activities
 * without launching them, so open first asserts that a recorded intent targets the expected class
 * and then builds that activity from it. animate lets posted animation work run by idling the main
 * looper for a second, and is called after any click that expands or collapses a step.
 */
package br.com.torvatix.babygram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.torvatix.babygram.Model.Category;
import br.com.torvatix.babygram.Model.SubCategory;

public class TutorialAndMomentJobsTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with the class names compared when the recorded intent goes to another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void animate() {
        // Runs everything posted to the main looper that falls due within one second, so expand
        // and collapse animations complete before visibilities and heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void timelineHelpOpensTheTutorialWhoseStepsExpandInTurn() throws Exception {
        signUp("Tutorial Mother");
        photo(1, 1);
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.btPrintHelp);
        TutorialActivity tutorial = open(TutorialActivity.class, shadowOf(main).getNextStartedActivity());
        View step1 = tutorial.findViewById(R.id.viewFirstStepContent), step2 = tutorial.findViewById(R.id.viewSecondStepContent);
        TextView next = (TextView) tutorial.findViewById(R.id.txtTutorialNext);

        // Next collapses the first step and expands the second.
        next.performClick();
        animate();
        assertEquals(View.GONE, step1.getVisibility());
        assertEquals(View.VISIBLE, step2.getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.btTutorialSecondStep).getVisibility());
        // A height above zero shows that the expansion actually gave step 2 room, not just made it
        // visible.
        assertTrue("expanded", step2.getLayoutParams().height > 0);

        ScrollView scrollView = (ScrollView) tutorial.findViewById(R.id.scrollView);
        scrollView.setSmoothScrollingEnabled(false);
        // The scroll to the last step must not crash off the UI thread.
        List<Throwable> crashes = new ArrayList<>();
        // Crashes on any thread go to the default handler, so it is swapped for one that collects
        // them and restored before asserting, which keeps a failing assertion from leaving the
        // collector installed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        tutorial.findViewById(R.id.btTutorialFourthStep).performClick();
        animate();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Compared with an empty list, so a failure prints the collected throwables.
        assertEquals(new ArrayList<Throwable>(), crashes);
        // Jumping straight to the fourth step collapses the open second step.
        assertEquals(View.GONE, step2.getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.viewFourthStepContent).getVisibility());
        assertTrue("scrolled down to it", scrollView.getScrollY() > 0);
        // On the last step Next shows the start label, and clicking it finishes the tutorial.
        assertEquals(tutorial.getString(R.string.tutorial_button_start), next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void versionNoticeOpensTheTutorialOrCloses() {
        signUp("Version Mother");
        MainActivity main = launch();

        main.openVersionTransitionActivity();
        VersionTransitionActivity notice = open(VersionTransitionActivity.class, shadowOf(main).getNextStartedActivity());
        // Two rounds: the tutorial button finishes the notice and starts the tutorial; the close
        // button only finishes it.
        notice.findViewById(R.id.btTutorial).performClick();
        assertTrue(notice.isFinishing());
        open(TutorialActivity.class, shadowOf(main).getNextStartedActivity());

        main.openVersionTransitionActivity();
        notice = open(VersionTransitionActivity.class, shadowOf(main).getNextStartedActivity());
        notice.findViewById(R.id.btClose).performClick();
        assertTrue(notice.isFinishing());
        // Closing starts nothing, so no further intent is queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void drawerLogoOpensTheFeedbackPage() {
        signUp("Feedback Mother");
        MainActivity main = launch();

        main.findViewById(R.id.imgNavDrawerLogo).performClick();
        Intent feedback = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        // The feedback page opens in an ACTION_VIEW intent for its URL.
        assertEquals(Uri.parse("https://babyphotos.example/feedback"), feedback.getData());
    }

    @Test
    public void momentSelectorListsTheBackendsMomentsAndReturnsTheChosenOne() {
        signUp("Moment Mother");
        // Built with no intent, as a screen opened for a result.
        MomentSelectorActivity selector = Robolectric.buildActivity(MomentSelectorActivity.class).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.listViewMoments);

        List<SubCategory> moments = DbManager.getSubCategoriesAsync();
        List<String> expected = new ArrayList<>();
        // The expected rows are each category's name followed by the names of its sub-categories,
        // in the order the two lists come back.
        for (Category category : DbManager.getCategoriesAsync()) {
            expected.add(category.getName());
            for (SubCategory subCategory : moments)
                if (subCategory.getCategory_id() == category.getId()) expected.add(subCategory.getName());
        }
        List<String> shown = new ArrayList<>();
        // Builds every row with no view to reuse and collects its texts in order.
        for (int i = 0; i < list.getCount(); i++) shown.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        assertEquals(expected, shown);

        // Position 0 is the first category's row, which must not end the selection.
        list.performItemClick(null, 0, 0);
        assertFalse("a category is no moment", selector.isFinishing());

        SubCategory chosen = moments.get(moments.size() - 1);
        // indexOf takes the first match, so this relies on the chosen name appearing in no earlier
        // row.
        int position = expected.indexOf(chosen.getName());
        list.performItemClick(null, position, position);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The default is 0, so the assertion fails if the result carries no SubCategoryId.
        assertEquals(chosen.getId(), shadowOf(selector).getResultIntent().getIntExtra("SubCategoryId", 0));
    }
}
