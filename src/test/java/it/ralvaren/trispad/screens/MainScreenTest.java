/*
 * Drives the main menu of a running game through clicks and the back key, then checks the result
 * on screen, in saved preferences and in the calls list, whose last entry names the latest
 * platform request. Each test begins from a newly started game that already shows the main menu.
 * The sound test also restarts the game itself so it can read the setting back.
 */
package it.ralvaren.trispad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import it.ralvaren.trispad.GameTestSupport;

import org.junit.Before;
import org.junit.Test;


public class MainScreenTest extends GameTestSupport {

    @Before
    public void startOnMainScreen() throws Exception {
        // Start and wait in this order, because every test assumes the main menu is already the
        // current screen.
        start(newGame());
        waitForScreen(MainScreen.class);
    }

    /**
     * Reads the atlas region name of a button's up image. The actor must be an ImageTextButton
     * whose up image is a TextureRegionDrawable over an AtlasRegion; otherwise a cast throws
     * ClassCastException.
     */
    private static String iconOf(Actor button) {
        return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((ImageTextButton) button).getStyle().imageUp).getRegion()).name;
    }

    /** The button that shows this atlas image. */
    private Actor icon(String region) throws Exception {
        // The instanceof check runs first, so iconOf is only called on image-text buttons and
        // other actors are skipped.
        return find(a -> a instanceof ImageTextButton && region.equals(iconOf(a)));
    }

    private String last() {
        // Throws IndexOutOfBoundsException when nothing has been recorded, so call it only after
        // an action that records a call.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void soundTurnsOffIsSavedAndPlaysNothing() throws Exception {
        // Turning sound off must swap this same button's icon to sound_off and store soundEnabled
        // as false.
        click(icon("sound_on"));
        assertEquals("sound_off", call(() -> iconOf(named("btnSoundOnOff"))));
        assertFalse(prefs().getBoolean("soundEnabled", true));

        // Started again on the same preferences, the setting holds.
        stopGame();
        start(newGame());
        waitForScreen(MainScreen.class);
        assertEquals("sound_off", call(() -> iconOf(named("btnSoundOnOff"))));

        // The mock is set after the restart because newGame gives a new game object. The first X
        // move must then not play it at any volume.
        Sound writeX = mock(Sound.class);
        game.writeXSound = writeX;
        click(text("Play 2 players"));
        waitForScreen(BoardSizeScreen.class);
        click(text("3x3 (3 in a row)"));
        waitForScreen(GameScreen.class);
        clickCell(0, 0);
        assertEquals("tris_x", piece(0, 0));
        verify(writeX, never()).play(anyFloat());
    }

    @Test
    public void shareOffersThreeNetworksAndBackClosesIt() throws Exception {
        String[] buttons = {"Facebook", "Google+", "Twitter"};
        // Entry i is expected to report callShareOn i+1, so Facebook gives 1, Google+ gives 2 and
        // Twitter gives 3. The dialog is reopened on each pass because choosing a network closes
        // it.
        for (int i = 0; i < buttons.length; i++) {
            click(icon("share"));
            assertEquals("Share on", labelText("share_on_message"));
            click(text(buttons[i]));
            assertNull(named("share_on_border"));
            assertEquals("callShareOn " + (i + 1), last());
        }

        click(icon("share"));
        // Back here must only close the share dialog, not open the quit question that back raises
        // on a bare main menu.
        back();
        assertNull(named("share_on_border"));
        assertNull("no question to quit", named("modal_message"));
    }

    @Test
    public void otherGamesAndPrivacyReachThePlatform() throws Exception {
        click(icon("other_apps"));
        assertEquals("showMoreAppsGames", last());
        click(text("Privacy"));
        assertEquals("showConsentForm", last());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        back();
        assertEquals("Do you want to quit?", labelText("modal_message"));
        // Declining must close the question without recording exitGame.
        click(text("No"));
        assertNull(named("modal_message"));
        assertFalse(calls.contains("exitGame"));

        back();
        click(text("Yes"));
        assertEquals("exitGame", last());
    }

    @Test
    public void backWalksTheMenusBack() throws Exception {
        click(text("Play 1 player"));
        waitForScreen(BoardSizeScreen.class);
        click(text("6x6 (4 in a row)"));
        waitForScreen(LevelScreen.class);
        // From the level screen each back goes one menu up: first to board size, then to the main
        // menu.
        back();
        waitForScreen(BoardSizeScreen.class);
        back();
        waitForScreen(MainScreen.class);
        assertNotNull(text("Play 1 player"));
    }
}
