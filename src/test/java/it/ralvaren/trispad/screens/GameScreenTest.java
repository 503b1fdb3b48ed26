/*
 * Plays whole matches through the interface: buttons on the main screen lead to the board size and
 * level screens, then cell touches make the moves. The tests cover a one-player match against the
 * Android, two players taking turns, a 9x9 win with a blocked cell, a draw with cells left,
 * leaving through back and pausing and resuming. Board state is read both from the engine and from
 * the images the cells show, and finished results are checked in the saved preferences.
 */
package it.ralvaren.trispad.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.ralvaren.trispad.GameEngine;
import it.ralvaren.trispad.GameTestSupport;
import it.ralvaren.trispad.SaveGameLocal;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;

import org.junit.Before;
import org.junit.Test;

public class GameScreenTest extends GameTestSupport {

    @Before
    public void startOnMainScreen() throws Exception {
        start(newGame());
        waitForScreen(MainScreen.class);
    }

    /**
     * The size button's text is the board size and the row length needed, for example "3x3 (3 in a
     * row)".
     */
    private void openBoard(String players, String size) throws Exception {
        click(text(players));
        waitForScreen(BoardSizeScreen.class);
        click(text(size));
    }

    private void openOnePlayer(String level) throws Exception {
        openBoard("Play 1 player", "3x3 (3 in a row)");
        waitForScreen(LevelScreen.class);
        click(text(level));
        waitForScreen(GameScreen.class);
    }

    /**
     * Reads one cell per round trip to the render thread, so the count covers the board as drawn.
     */
    private int count(String region) throws Exception {
        int n = 0;
        int size = call(() -> game.getGameEngine().getBoardSize());
        for (int r = 0; r < size; r++)
            for (int c = 0; c < size; c++)
                if (region.equals(piece(r, c))) n++;
        return n;
    }

    /** The first empty cell in row-major order. */
    private int[] firstEmpty() throws Exception {
        return call(() -> {
            GameEngine engine = game.getGameEngine();
            for (int r = 0; r < engine.getBoardSize(); r++)
                for (int c = 0; c < engine.getBoardSize(); c++)
                    if (engine.getPieceState(r, c) == GameEngine.PIECESTATE_EMPTY) return new int[] {r, c};
            return null;
        });
    }

    @Test
    public void onePlayerMatchAgainstTheAndroid() throws Exception {
        openOnePlayer("Impossible");
        // A one-player 3x3 match at Impossible is reported to the platform as 0, 3 and 3.
        assertTrue(calls.contains("reportNewGame 0 3 3"));
        assertEquals("Me", labelText("lblPlayerX"));
        assertEquals("Android", labelText("lblPlayerO"));

        long clicked = System.currentTimeMillis();
        clickCell(0, 0);
        assertEquals("tris_x", piece(0, 0));
        waitFor(() -> count("tris_o") == 1);
        // The Android's piece comes some time after the touch; at least 450 ms pass between the
        // click and its appearance here.
        assertTrue(System.currentTimeMillis() - clicked >= 450);

        // The player keeps taking the first free cell until the match ends.
        while (named("modal_message") == null) {
            int[] cell = firstEmpty();
            // A move is made only while modal_background is gone, which is when the Android has
            // finished its own.
            if (cell != null && named("modal_background") == null) clickCell(cell[0], cell[1]);
            else Thread.sleep(50);
        }
        // Taking the first free cell each time loses to the Impossible level.
        assertEquals("You lose!", labelText("modal_message"));
        assertNotNull(named("WinningLine"));
        assertEquals("1", labelText("lblScorePlayerO"));
        assertEquals("0", labelText("lblScorePlayerX"));
        // The finished match is stored in the preferences as JSON.
        SaveGameLocal saved = new Json().fromJson(SaveGameLocal.class, prefs().getString("serializedSaveGameLocal"));
        assertEquals(1, saved.loseCount);

        // The next match opens with the Android's move.
        waitFor(() -> named("modal_message") == null);
        // The starting side alternates, so the new board holds one O and no X.
        assertEquals(1, count("tris_o"));
        assertEquals(0, count("tris_x"));
        assertNull(named("WinningLine"));
    }

    @Test
    public void twoPlayersAlternateAndTheDialogNamesTheWinner() throws Exception {
        openBoard("Play 2 players", "3x3 (3 in a row)");
        waitForScreen(GameScreen.class);
        assertEquals("Player 1", labelText("lblPlayerX"));

        // X takes the top row while O takes two cells of row 1, so X wins on its third move.
        int[][] moves = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}};
        for (int i = 0; i < moves.length; i++) {
            boolean xTurn = i % 2 == 0;
            // The label of the side to move is the one with a background.
            String highlighted = call(() -> ((Label) named("lblPlayerX")).getStyle().background != null ? "X" : "O");
            assertEquals(xTurn ? "X" : "O", highlighted);
            clickCell(moves[i][0], moves[i][1]);
            assertEquals(xTurn ? "tris_x" : "tris_o", piece(moves[i][0], moves[i][1]));
        }
        waitFor(() -> named("modal_message") != null);
        assertEquals("Player 1 wins!", labelText("modal_message"));
        assertEquals("1", labelText("lblScorePlayerX"));
    }

    @Test
    public void nineByNineWinsWithFiveInARowAndBlockedCellsTakeNoPiece() throws Exception {
        openBoard("Play 2 players", "9x9 (5 in a row)");
        waitForScreen(GameScreen.class);
        // Rows whose first five cells are free, one for X and one for O.
        int[] rows = call(() -> {
            int[] found = new int[2];
            int n = 0;
            for (int r = 0; r < 9 && n < 2; r++) {
                boolean free = true;
                for (int c = 0; c < 5; c++) free &= game.getGameEngine().getPieceState(r, c) == GameEngine.PIECESTATE_EMPTY;
                if (free) found[n++] = r;
            }
            return found;
        });
        // X and O alternate along their rows, four cells each, which is not yet a win on 9x9.
        for (int c = 0; c < 4; c++) {
            clickCell(rows[0], c);
            clickCell(rows[1], c);
        }
        assertNull("four in a row", named("WinningLine"));

        // A blocked cell takes no piece, and X is still to move.
        game.blockedCells = new byte[] {1, (byte) rows[1], 4};
        run(() -> game.refreshBlockedCells());
        clickCell(rows[1], 4);
        assertEquals("tris_blocked", piece(rows[1], 4));
        clickCell(rows[0], 4);
        assertEquals("tris_x", piece(rows[0], 4));
        waitFor(() -> named("modal_message") != null);
        assertEquals("Player 1 wins!", labelText("modal_message"));
    }

    @Test
    public void aDrawWithCellsLeftEndsTheMatchOnce() throws Exception {
        openOnePlayer("Easy");
        run(() -> {
            // Pieces use the engine's states, 1 for X and 2 for O: the board is O X O, O X X and
            // an empty bottom row with O in its middle.
            byte[][] board = {{2, 1, 2}, {2, 1, 1}, {0, 2, 0}};
            for (byte r = 0; r < 3; r++)
                for (byte c = 0; c < 3; c++)
                    if (board[r][c] != 0) game.getGameEngine().setPieceState(r, c, board[r][c]);
            game.refreshBoard(false);
        });
        // X blocks the last free line: no line is left to either side.
        clickCell(2, 0);
        waitFor(() -> named("modal_message") != null);
        assertEquals("Draw!", labelText("modal_message"));
        assertNull("the Android makes no move", piece(2, 2));
        // The draw is saved once in the local record.
        assertEquals(1, new Json().fromJson(SaveGameLocal.class, prefs().getString("serializedSaveGameLocal")).drawCount);
    }

    @Test
    public void backAsksBeforeLeavingTheGame() throws Exception {
        openBoard("Play 2 players", "3x3 (3 in a row)");
        waitForScreen(GameScreen.class);
        int[][] moves = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {0, 2}};
        // The same five moves give X the top row, as in the previous test.
        for (int[] move : moves) clickCell(move[0], move[1]);
        waitFor(() -> named("modal_message") != null);
        waitFor(() -> named("modal_message") == null);

        // In the next match, O opens.
        back();
        click(named("modal_cancel"));
        // Cancel closes the question and the match goes on.
        assertNull(named("modal_message"));
        for (int[] move : moves) clickCell(move[0], move[1]);
        assertEquals("tris_o", piece(0, 0));
        assertEquals("tris_x", piece(1, 0));

        // Left right after the win, before the next match starts.
        back();
        // Confirm goes back to the main screen and asks the platform for a possible interstitial.
        click(named("modal_confirm"));
        waitForScreen(MainScreen.class);
        assertTrue(calls.contains("maybeShowInterstitial"));
        // Even after 2.5 s the main screen still takes a click and opens the board size screen, so
        // nothing left over from the match has moved the game off it.
        Thread.sleep(2500);
        click(text("Play 2 players"));
        waitForScreen(BoardSizeScreen.class);
    }

    @Test
    public void pauseSavesTheGameAndResumePutsItBack() throws Exception {
        openOnePlayer("Hard");
        clickCell(1, 1);
        // Waits until the Android has answered and the board is free to take moves.
        waitFor(() -> count("tris_o") == 1 && named("modal_background") == null);

        run(() -> game.pause());
        // Pausing stores the match in the preferences and marks it with savedGameState.
        assertTrue(prefs().getBoolean("savedGameState"));
        GameEngine before = call(() -> game.getGameEngine());
        run(() -> game.resume());

        // Resuming builds a new engine from the saved state, with the same pieces and the same
        // level.
        assertTrue(call(() -> game.getGameEngine()) != before);
        assertEquals("tris_x", piece(1, 1));
        assertEquals(1, count("tris_o"));
        assertEquals(GameEngine.LEVEL_HARD, (int) call(() -> game.getGameEngine().getDifficultyGame()));
        // The restored game goes on: the Android answers the next move.
        int[] cell = firstEmpty();
        clickCell(cell[0], cell[1]);
        // The restored match still drives the Android, which answers with a second O.
        waitFor(() -> count("tris_o") == 2);
    }
}
