/*
 * Drives a wizard of two fragments through WizardNavigationBuilder in a Robolectric activity:
 * start, next, a refused and then an accepted back step, and finish. After each step it checks the
 * fragment manager and the events the listener records.
 */
package com.android;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    public static class FirstStep extends WizardFragment {
        public boolean isAllowBack() { return true; }
        public void setTagObject(Object tagObject) { }
    }

    /**
     * allowBack decides whether goPreviousWizard from this step is taken, and the test flips it
     * between two calls.
     */
    public static class SecondStep extends WizardFragment {
        boolean allowBack = false;
        public boolean isAllowBack() { return allowBack; }
        public void setTagObject(Object tagObject) { }
    }

    @Test
    public void startNextPreviousAndFinishOverTwoFragments() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The builder places fragments by container id, so the view needs an id the fragment
        // manager can find.
        container.setId(0x7f0a0001);
        activity.setContentView(container);
        final List<String> events = new ArrayList<>();
        WizardNavigationBuilder wizard = new WizardNavigationBuilder(container.getId(),
                activity.getSupportFragmentManager(), new WizardNavigationListener() {
            public void onFinishWizard(WizardNavigationBuilder b, WizardFragment f) { events.add("finish " + f.getTagName()); }
            public void onAbortWizard(WizardNavigationBuilder b, WizardFragment f) { events.add("abort"); }
            public void onChangeWizardFragment(WizardFragment f) { events.add("change " + f.getClass().getSimpleName()); }
        });

        wizard.startWizardNavigation(FirstStep.class, new Bundle());
        // Runs the pending fragment transaction so the fragment is attached before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        FirstStep first = (FirstStep) activity.getSupportFragmentManager().findFragmentById(container.getId());
        assertTrue(first.isAdded());

        first.goNextWizard(SecondStep.class, null);
        ShadowLooper.idleMainLooper();
        SecondStep second = (SecondStep) wizard.getWizardFragmentAtTopStack();
        assertSame(second, activity.getSupportFragmentManager().findFragmentById(container.getId()));

        // goPreviousWizard returns false while the step's isAllowBack is false.
        assertFalse(second.goPreviousWizard(false));
        second.allowBack = true;
        assertTrue(second.goPreviousWizard(false));
        // Going back pops the back stack entry that the next step added, shows the same FirstStep
        // instance again and reports it to onChangeWizardFragment.
        assertEquals("change FirstStep", events.get(events.size() - 1));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertSame(first, activity.getSupportFragmentManager().findFragmentById(container.getId()));

        first.finishWizard();
        // The finish event carries the top fragment's tag name, which here equals the fragment's
        // class name.
        assertEquals("finish " + FirstStep.class.getName(), events.get(events.size() - 1));
    }
}
