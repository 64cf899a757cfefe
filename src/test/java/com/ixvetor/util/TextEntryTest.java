/*
 * Robolectric tests of the text entry round trip: gameactivity.showInput starts inputactivity for
 * result with request code 1, and the screen finishes with result code 2. It hands back the typed
 * text on Done or Enter, or the initial text when paused. The screen opens with the initial text
 * and the cursor at its end, and filters typed characters by an allowed set. The game keeps only
 * text that comes back with code 2.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputFilter;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixvetor.myteam.R;
import com.ixvetor.myteam.gameactivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.bridge.NativeHelper;

@RunWith(RobolectricTestRunner.class)
public class TextEntryTest {

    private gameactivity game;

    @Before
    public void startGame() {
        // setup() runs create, start, resume and visible, so the game is a running foreground
        // activity before any test calls showInput.
        game = Robolectric.buildActivity(gameactivity.class).setup().get();
    }

    /**
     * Creates the input screen. Its last step looks up the keyboard service by a hidden name; where
     * the placeholder names no service, that step throws after all that these tests check has run.
     */
    private static ActivityController<inputactivity> create(Intent intent) {
        ActivityController<inputactivity> controller = Robolectric.buildActivity(inputactivity.class, intent);
        try {
            // Only onCreate runs, so tests see the screen as it stands right after creation; later
            // lifecycle steps go through the returned controller, as pause() does below.
            controller.create();
        } catch (NullPointerException keyboardServiceIsHidden) {
            // the keyboard is not shown
        }
        return controller;
    }

    /**
     * Builds the intent the game would send, with the initial text under key 596 and the allowed
     * characters under key 597; a null allowed set lets every character through, as the filter
     * test shows.
     */
    private ActivityController<inputactivity> openInput(String initial, String allowed) {
        Intent intent = new Intent(game, inputactivity.class);
        intent.putExtra(NativeHelper.getString(596), initial);
        intent.putExtra(NativeHelper.getString(597), allowed);
        return create(intent);
    }

    @Test
    public void showInputStartsTheInputScreenAndDoneEndsWithTheTypedText() {
        game.showInput("Name", "Your name", true, 12);

        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(inputactivity.class.getName(), started.intent.getComponent().getClassName());
        // showInput does not wait for the screen: input already counts as shown and no text is
        // held yet.
        assertTrue(game.isInputShown());
        assertNull(game.getInputText());

        inputactivity input = create(started.intent).get();
        EditText field = input.findViewById(R.id.hidden_input);
        field.setText("Bob");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertTrue(input.isFinishing());
        // isInputShown is static on inputactivity, so this flag is shared by every instance.
        assertFalse(inputactivity.isInputShown());
        assertEquals(2, shadowOf(input).getResultCode());
        assertEquals("Bob", shadowOf(input).getResultIntent().getStringExtra(NativeHelper.getString(595)));
    }

    @Test
    public void otherEditorActionsKeepTheScreenAndTheEnterKeyEndsLikeDone() {
        inputactivity input = openInput("Ann", null).get();
        EditText field = input.findViewById(R.id.hidden_input);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(input.isFinishing());

        // Enter's key-down alone ends the entry, and the result is the untouched initial text.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        assertTrue(input.isFinishing());
        assertEquals("Ann", shadowOf(input).getResultIntent().getStringExtra(NativeHelper.getString(595)));
    }

    @Test
    public void theInitialValueOpensWithTheCursorAtItsEndAndPauseCancelsBackToIt() {
        ActivityController<inputactivity> controller = openInput("Ann", null);
        EditText field = controller.get().findViewById(R.id.hidden_input);
        assertEquals("Ann", field.getText().toString());
        // 3 is the length of "Ann", so the cursor sits after its last character.
        assertEquals(3, field.getSelectionStart());

        field.setText("Annabel");
        controller.pause();

        assertTrue(controller.get().isFinishing());
        assertFalse(inputactivity.isInputShown());
        assertEquals(2, shadowOf(controller.get()).getResultCode());
        // Pausing discards the edit: the result is the initial "Ann", not "Annabel", under key 594
        // rather than Done's key 595, yet still with code 2.
        assertEquals("Ann", shadowOf(controller.get()).getResultIntent().getStringExtra(NativeHelper.getString(594)));
    }

    @Test
    public void typedCharactersOutsideTheAllowedSetAreKeptOut() {
        // Relies on the character filter being the field's first filter.
        InputFilter limited = ((EditText) openInput("", "0123456789").get().findViewById(R.id.hidden_input)).getFilters()[0];
        // By the InputFilter contract a null return keeps the source unchanged, so "42" passes
        // whole, while the non-null answer for "4x" means its text was altered.
        assertNull(limited.filter("42", 0, 2, new SpannableString(""), 0, 0));
        assertNotNull(limited.filter("4x", 0, 2, new SpannableString(""), 0, 0));

        InputFilter open = ((EditText) openInput("", null).get().findViewById(R.id.hidden_input)).getFilters()[0];
        assertNull(open.filter("4x", 0, 2, new SpannableString(""), 0, 0));
    }

    @Test
    public void theGameKeepsTheTextOfResultCodeTwoOnly() {
        game.showInput("Name", "Your name", true, 12);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Intent answer = new Intent().putExtra(NativeHelper.getString(2801), "Bob");

        // Code 0 leaves the text unset and the input still counted as shown.
        shadowOf(game).receiveResult(started.intent, 0, answer);
        assertNull(game.getInputText());
        assertTrue(game.isInputShown());

        shadowOf(game).receiveResult(started.intent, 2, answer);
        assertEquals("Bob", game.getInputText());
        assertFalse(game.isInputShown());
    }
}
