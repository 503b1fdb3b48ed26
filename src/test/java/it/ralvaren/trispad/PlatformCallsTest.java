/*
 * Calls the game's platform-facing methods on a running headless game and checks what the player
 * would see. Outside a match these are the wait and automatch dialogs, the invitation prompt and
 * the XP alert; inside an online match against a fake player they are blocked cells, disabling the
 * board, the opponent's XP and a finished board reported from the other side.
 */
package it.ralvaren.trispad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.ralvaren.trispad.interfaces.IConfirmListener;
import it.ralvaren.trispad.screens.BaseScreen;
import it.ralvaren.trispad.screens.GameScreen;
import it.ralvaren.trispad.screens.MainScreen;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlatformCallsTest extends GameTestSupport {

    @Before
    public void startOnMainScreen() throws Exception {
        start(newGame());
        waitForScreen(MainScreen.class);
    }

    @Test
    public void modalsAndTheInvitationOutsideAGame() throws Exception {
        run(() -> game.showWaitModal());
        assertEquals("Please wait...", labelText("modal_message"));
        // Back does nothing while a wait dialog shows, which is BaseScreen's isWaitVisible check.
        back();
        assertEquals("back waits too", "Please wait...", labelText("modal_message"));
        // The automatch dialog shows its text in the same modal_message label.
        run(() -> game.showAutomatchWaitModal());
        assertEquals("Looking for an opponent...", labelText("modal_message"));
        run(() -> game.closeWaitModal());
        assertNull(named("modal_message"));

        List<String> answers = new ArrayList<>();
        // The listener records which button answered the prompt.
        run(() -> game.askForAcceptInvitation("Anna", new IConfirmListener() {
            public void onConfirm() { answers.add("confirm"); }
            public void onCancel() { answers.add("cancel"); }
        }));
        assertEquals("Do you want to accept the invitation from Anna?", labelText("modal_message"));
        click(text("Accept"));
        assertEquals(List.of("confirm"), answers);

        run(() -> game.showXP0Modal());
        assertEquals("You have no XP left to play online.", labelText("modal_message"));
        click(text("OK"));
        assertNull(named("modal_message"));
        // Closing the XP dialog leaves the player on the main screen.
        assertFalse(call(() -> game.isGameScreenOpen()));

        // The alert's OK action opens a second modal, which has to survive the first one closing.
        run(() -> Helper.showAlert((BaseScreen) game.getScreen(), "First", "OK", () -> game.showXP0Modal()));
        click(text("OK"));
        assertEquals("an alert opened from OK stays", "You have no XP left to play online.", labelText("modal_message"));
    }

    @Test
    public void callsActOnAnOnlineGameAgainstAFakePlayer() throws Exception {
        // The fake player and its XP are set before the game screen is built; the player starts
        // from 100 XP.
        game.isFakePlayer = true;
        game.opponentXP = 200;
        game.openGameScreen(GameEngine.GAMETYPE_2PLAYERS_ONLINE, GameEngine.LEVEL_EASY);
        waitForScreen(GameScreen.class);
        assertTrue(call(() -> game.isGameScreenOpen()));
        assertEquals("100", labelText("lblXPPlayerX"));
        assertEquals("200", labelText("lblXPPlayerO"));

        // During a match an invitation becomes a toast rather than a dialog, so the null listener
        // is never called.
        run(() -> game.askForAcceptInvitation("Anna", null));
        assertEquals("showToast Anna invited you to a match", calls.get(calls.size() - 1));
        assertNull(named("modal_message"));

        // The fake player answers after one to two seconds.
        clickCell(0, 0);
        // modal_background covers the board until the fake player has made its move.
        waitFor(() -> named("modal_background") == null);
        // A row sums to 0 only when its three cells are empty; X took (0, 0) and O one cell, so at
        // least one of rows 1 and 2 is still free.
        int row = call(() -> {
            for (int r = 1; r < 3; r++)
                if (game.getGameEngine().getPieceState(r, 0) + game.getGameEngine().getPieceState(r, 1) + game.getGameEngine().getPieceState(r, 2) == 0) return r;
            return -1;
        });

        // One blocked cell, in column 2 of the other free-ish row: with row 1 the block lands on
        // (2, 2), with row 2 on (1, 2), never on X's row.
        game.blockedCells = new byte[] {1, (byte) (3 - row), 2};
        run(() -> game.refreshBlockedCells());
        assertEquals("tris_blocked", piece(3 - row, 2));

        run(() -> game.enableDisableScreen(false));
        clickCell(row, 0);
        assertNull("a disabled board takes no move", piece(row, 0));
        run(() -> game.enableDisableScreen(true));
        // Enabling the board again removes the cover that disabling put over it.
        assertNull(named("modal_background"));

        run(() -> game.refreshOpponentXP(250));
        assertEquals("250", labelText("lblXPPlayerO"));

        // The opponent's side reports a finished board: the win and the XP count here.
        run(() -> {
            // The whole row is set to X as if the other side had finished it, and refreshBoard
            // then scores it: 100 + 20 = 120 for the player, 200 - 20 = 180 for the fake opponent.
            for (byte c = 0; c < 3; c++) game.getGameEngine().setPieceState((byte) row, c, GameEngine.PIECESTATE_X);
            game.refreshBoard(false);
        });
        assertEquals("1", labelText("lblScorePlayerX"));
        assertEquals("120", labelText("lblXPPlayerX"));
        assertEquals("180", labelText("lblXPPlayerO"));
        assertNotNull(named("WinningLine"));
        waitFor(() -> named("modal_message") != null);
        assertEquals("You win!", labelText("modal_message"));
    }
}
