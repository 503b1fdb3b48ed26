/*
 * Starts the game through the desktop launcher straight on a chosen screen, after writing a
 * preferences file, and checks the profile, theme and online option screens. savePreferences has
 * to run before startWith so the started game sees the values. The tests check on-screen text, the
 * saved preferences and fields of the game object.
 */
package it.ralvaren.trispad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import it.ralvaren.trispad.GameTestSupport;
import it.ralvaren.trispad.TrisPadGame;
import it.ralvaren.trispad.desktop.DesktopLauncher;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ProfileScreenTest extends GameTestSupport {

    /**
     * The screen constant is passed to the launcher as its first command-line argument, written as
     * decimal text.
     */
    private void startWith(byte screen) throws Exception {
        start(DesktopLauncher.createGame(new String[] {String.valueOf(screen)}));
    }

    /** The image that shows this atlas region. */
    private Actor image(String region, int index) throws Exception {
        // Both name and index must match, because the theme images share the region name tris_x
        // and differ only by index.
        return find(a -> regionOf(a) != null && region.equals(regionOf(a).name) && index == regionOf(a).index);
    }

    /**
     * Takes key and value pairs in order, so an odd count throws ArrayIndexOutOfBoundsException on
     * the missing value. The pairs are written as a Java properties XML file named Preferences in
     * the test folder.
     */
    private void savePreferences(String... keysAndValues) throws Exception {
        Properties saved = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) saved.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        try (OutputStream out = new FileOutputStream(new File(folder.getRoot(), "Preferences"))) {
            saved.storeToXML(out, null);
        }
    }

    @Test
    public void profileShowsTheSavedLocalStatisticsAndOpensTheThemes() throws Exception {
        // The saved counts 7, 4, 2 and 3 are each expected back as text on the profile.
        savePreferences("serializedSaveGameLocal", "{winCount:7,winInRowCount:4,loseCount:2,drawCount:3}");
        startWith(TrisPadGame.OPEN_PROFILE_SCREEN);
        waitForScreen(ProfileScreen.class);

        for (String value : new String[] {"100", "7", "4", "2", "3"}) assertNotNull(value, text(value));
        click(image("tris_x", 1));
        waitForScreen(ChangeThemeScreen.class);
    }

    @Test
    public void aLockedThemeExplainsTheXPAndTheFirstThemeIsSaved() throws Exception {
        savePreferences("soundEnabled", "false", "themeIndex", "1");
        startWith(TrisPadGame.OPEN_PROFILE_SCREEN);
        waitForScreen(ProfileScreen.class);
        click(image("tris_x", 1));
        waitForScreen(ChangeThemeScreen.class);

        // Index 2 is locked at this XP, so it raises a message, and the screen stays on theme
        // choice after OK.
        click(image("tris_x", 2));
        assertEquals("You have 100 XP.\nThis theme needs 125 XP.", labelText("modal_message"));
        click(named("modal_ok"));
        assertNull(named("modal_message"));
        assertTrue(ChangeThemeScreen.class.isInstance(call(() -> game.getScreen())));

        // Choosing index 1 returns to the profile and writes themeIndex, leaving soundEnabled as
        // saved.
        click(image("tris_x", 1));
        waitForScreen(ProfileScreen.class);
        assertEquals(1, prefs().getInteger("themeIndex"));
        assertFalse("the sound setting is kept", prefs().getBoolean("soundEnabled", true));
        back();
        waitForScreen(MainScreen.class);
    }

    @Test
    public void onlineOptionsChooseTheOpponentAndGoBackToMain() throws Exception {
        startWith(TrisPadGame.OPEN_OPTIONS_PLAY_ONLINE_SCREEN);
        waitForScreen(OptionsPlayOnline.class);
        click(text("Random opponent"));
        waitForScreen(BoardSizeScreen.class);
        // The choice is kept on the game as isRandomOpponent: true for a random opponent, false
        // for a friend.
        assertTrue(game.isRandomOpponent);

        // The options screen is reopened through the game rather than by navigation, so each
        // choice starts from that screen.
        run(() -> game.openOptionPlayOnline());
        waitForScreen(OptionsPlayOnline.class);
        click(text("Challenge a friend"));
        waitForScreen(BoardSizeScreen.class);
        assertFalse(game.isRandomOpponent);

        run(() -> game.openOptionPlayOnline());
        waitForScreen(OptionsPlayOnline.class);
        // Back from the online options leads to the main menu.
        back();
        waitForScreen(MainScreen.class);
    }
}
