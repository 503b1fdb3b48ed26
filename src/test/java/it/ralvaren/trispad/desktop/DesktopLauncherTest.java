/*
 * Starts the game the way the desktop main does and checks that the atlas, a font and a sound have
 * loaded and that the main screen shows its buttons with their English labels.
 */
package it.ralvaren.trispad.desktop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.ralvaren.trispad.GameTestSupport;
import it.ralvaren.trispad.screens.MainScreen;

import org.junit.Test;

public class DesktopLauncherTest extends GameTestSupport {

    @Test
    public void startShowsTheMainScreenWithTranslatedButtons() throws Exception {
        // No arguments means OPEN_NO_SCREEN, so the game opens on its main screen.
        start(DesktopLauncher.createGame(new String[0]));
        waitForScreen(MainScreen.class);

        assertNotNull(game.atlas.findRegion("tris_x", 8));
        assertNotNull(game.font50);
        assertNotNull(game.loseSound);
        for (String text : new String[] {"Play 1 player", "Play 2 players", "Privacy", "Other games", "Share", "Sound"})
            assertNotNull(text, text(text));
        assertTrue(named("btnSoundOnOff").isVisible());
    }
}
