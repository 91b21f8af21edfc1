/*
 * Builds a scroll view holding two material cards and tags each card with a string resource
 * through SettingsSearchTargets. highlight must outline only the card tagged with the requested
 * title, and find must return the matching card. A title that no card carries, and the id 0, make
 * highlight return false.
 */
package com.elreto.diplus.ui.modern.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.elreto.diplus.R;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A search result names a card by its title; the dialog finds that card and outlines it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchTargetsTest {

    @Test
    public void highlightFindsTheTaggedCardOnly() {
        // The cards are created in a context that carries the app theme, because MaterialCardView
        // takes its styling from the theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_DiPlus);
        NestedScrollView scroll = new NestedScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        MaterialCardView audio = new MaterialCardView(context);
        MaterialCardView watermark = new MaterialCardView(context);
        SettingsSearchTargets.tag(R.string.modern_recording_audio, audio);
        SettingsSearchTargets.tag(R.string.modern_recording_watermark, watermark);
        content.addView(audio);
        content.addView(watermark);

        assertTrue(SettingsSearchTargets.highlight(scroll, R.string.modern_recording_watermark, 0xFF00FF00, 4));
        // The stroke width of 4 and the given colour go only to the watermark card; the audio card
        // keeps a width of 0.
        assertEquals(4, watermark.getStrokeWidth());
        assertEquals(0xFF00FF00, watermark.getStrokeColor());
        assertEquals(0, audio.getStrokeWidth());
        // find also works on the card that was not highlighted, so lookup does not depend on
        // highlighting.
        assertSame(audio, SettingsSearchTargets.find(scroll, R.string.modern_recording_audio));

        // A title no card carries is reported as not found, so the caller can retry after layout.
        assertFalse(SettingsSearchTargets.highlight(scroll, R.string.modern_recording_split, 0xFF00FF00, 4));
        assertFalse(SettingsSearchTargets.highlight(scroll, 0, 0xFF00FF00, 4));
    }
}
