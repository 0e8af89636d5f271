/*
 * Opens LanguageCheckActivity, or its dialog variant as the side menu does, and taps a language to
 * see which preference it writes and where it goes next. English marks the language check done and
 * moves on to the login chooser or to Main, depending on LOGIN_COMPLETED. Burmese flips the
 * embedded-font setting and the label colour each time it is pressed.
 */
package com.bit.thansin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.bit.thansin.facebook.ChooseLoginActivity;
import com.bit.thansin.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A2: the language and font check, from the start and from My Account's font setting. */
@RunWith(RobolectricTestRunner.class)
public class LanguageCheckTest {

    @Test
    public void englishRoutesOnToLogin() throws Exception {
        Activity screen = Robolectric.buildActivity(LanguageCheckActivity.class).setup().get();
        screen.findViewById(R.id.language_english).performClick();
        assertTrue(Screens.prefs().getBoolean("isLanguageCheck", false));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseLoginActivity.class.getName(), next.getComponent().getClassName());
        // Before login, the chooser gets from_screen 2, unlike the 3 that My Account and Main's
        // header send.
        assertEquals(2, next.getIntExtra("from_screen", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void englishWhenLoggedInOpensMain() throws Exception {
        Screens.prefs().edit().putBoolean("LOGIN_COMPLETED", true).commit();
        Activity screen = Robolectric.buildActivity(LanguageCheckActivity.class).setup().get();
        screen.findViewById(R.id.language_english).performClick();
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void burmeseTogglesTheEmbeddedFont() throws Exception {
        Activity screen = Robolectric.buildActivity(LanguageCheckActivity.class).setup().get();
        TextView label = (TextView) screen.findViewById(R.id.language_check_label);
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        screen.findViewById(R.id.language_burmese).performClick();
        // Each press flips Constants.isEmbed. The first read defaults to true, so false must be
        // stored; the second defaults to false, so true must be. A white label goes with embedded,
        // #FF4081 with not embedded.
        assertFalse(Screens.prefs().getBoolean(Constants.isEmbed, true));
        assertEquals(Color.parseColor("#FF4081"), label.getCurrentTextColor());
        screen.findViewById(R.id.language_burmese).performClick();
        assertTrue(Screens.prefs().getBoolean(Constants.isEmbed, false));
        assertEquals(Color.WHITE, label.getCurrentTextColor());
    }

    @Test
    public void fromSideMenuOnlyReturns() throws Exception {
        Intent intent = new Intent(Screens.app(), LanguageCheckDialogActivity.class).putExtra("FROM_SIDE_MENU", true);
        Activity screen = Robolectric.buildActivity(LanguageCheckDialogActivity.class, intent).setup().get();
        screen.findViewById(R.id.language_english).performClick();
        assertTrue(Screens.prefs().getBoolean("isLanguageCheck", false));
        assertTrue(screen.isFinishing());
        // From the side menu the choice is saved and the screen just finishes, starting nothing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
