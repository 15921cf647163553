/*
 * Checks IntroActivity's delayed step. After two seconds of looper time, a fresh install shows
 * InputPasswordDialog. An activity destroyed before then shows no dialog at all.
 */
package com.milalor.prer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void startShowsPasswordDialogOnFreshInstall() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof InputPasswordDialog);
    }

    @Test
    public void leavingBeforeTheIntroEndsShowsNoDialog() {
        // The later idle runs the delay out, and the null check shows that no dialog opens once
        // the activity has been destroyed.
        Robolectric.buildActivity(IntroActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
