/*
 * Tests the engine's win and draw detection in all four directions, the Android's choice between
 * finishing its own line and blocking, and the random blocked cells for each board size. Boards
 * are built from one string per row, where the index of each character in ".XO#" becomes the
 * cell's piece state, 0 to 3.
 */
package it.ralvaren.trispad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.junit.Before;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class GameEngineTest {

    @Before
    public void quietLog() {
        // Gdx.app is a Mockito mock, so any log call the engine makes does nothing.
        Gdx.app = mock(Application.class);
    }

    /** An online engine, which draws no blocked cells, with the rows' pieces; '.' is empty. */
    private static GameEngine board(int gameType, String... rows) {
        // The row count is the board size, so every row string must be that long.
        GameEngine engine = new GameEngine(gameType, rows.length, GameEngine.LEVEL_IMPOSSIBLE);
        for (byte r = 0; r < rows.length; r++)
            for (byte c = 0; c < rows.length; c++)
                engine.setPieceState(r, c, (byte) ".XO#".indexOf(rows[r].charAt(c)));
        return engine;
    }

    private static int[] afterMove(GameEngine engine, int row, int col) {
        // Rewrites the cell with its own state so that it counts as the latest move before
        // checkWinner looks at the board; no piece changes.
        engine.setPieceState((byte) row, (byte) col, (byte) engine.getPieceState(row, col));
        return engine.checkWinner();
    }

    @Test
    public void checkWinnerFindsEachDirectionWithItsStartCell() {
        GameEngine horizontal = board(2, "...", "XXX", "O.O");
        // The result holds the winner twice, the direction, then the start cell: here row 1 is
        // XXX, so X (1) wins horizontally from (1, 0).
        assertArrayEquals(new int[] {1, 1, GameEngine.WINNING_POSITION_HORIZONTAL, 1, 0}, afterMove(horizontal, 1, 2));

        GameEngine vertical = board(2, "......", "....X.", "....X.", "....X.", "....X.", "OOO...");
        // On 6x6, X in column 4 from row 1 to row 4 wins, and the line starts at its top cell (1,
        // 4).
        assertArrayEquals(new int[] {1, 1, GameEngine.WINNING_POSITION_VERTICAL, 1, 4}, afterMove(vertical, 3, 4));

        GameEngine obliqueRight = board(2, "O.X", ".OX", "X.O");
        assertArrayEquals(new int[] {2, 2, GameEngine.WINNING_POSITION_OBLIQUE_RIGHT, 0, 0}, afterMove(obliqueRight, 2, 2));

        GameEngine obliqueLeft = board(2, "O.X", "OX.", "X..");
        // The left diagonal runs from the top right, so X on (0, 2), (1, 1) and (2, 0) reports (0,
        // 2) as its start.
        assertArrayEquals(new int[] {1, 1, GameEngine.WINNING_POSITION_OBLIQUE_LEFT, 0, 2}, afterMove(obliqueLeft, 2, 0));

        // On 9x9 four in a row is not yet a win.
        GameEngine nine = board(2, ".........", "XXXX.....", ".........", ".........", ".........", ".........", ".........", ".........", "OOOO.....");
        assertEquals(GameEngine.WINNER_PLAYER_NONE, afterMove(nine, 1, 3)[0]);
    }

    @Test
    public void checkWinnerCallsADrawOnAFullBoardAndWhenNoLineIsFree() {
        int[] draw = {GameEngine.WINNER_PLAYER_DRAW, GameEngine.WINNER_PLAYER_DRAW, -1, -1, -1};
        // A full board with no line is a draw, with -1 for the direction and the start cell.
        assertArrayEquals(draw, afterMove(board(2, "XOX", "XOO", "OXX"), 2, 2));
        // One empty cell is left, but every line through it already holds both pieces, so neither
        // side can still win.
        assertArrayEquals(draw, afterMove(board(2, "OXO", "OXX", "XO."), 2, 0));
        // A blocked cell closes a line as a piece does.
        assertArrayEquals(draw, afterMove(board(2, "OXO", "OXX", "#O."), 0, 1));
        // With (2, 0) empty, O can still finish column 0, so the match goes on.
        assertEquals(GameEngine.WINNER_PLAYER_NONE, afterMove(board(2, "OXO", "OXX", ".O."), 1, 2)[0]);
    }

    @Test
    public void theAndroidCompletesItsOwnLineBeforeBlockingAndBlocksOtherwise() {
        // O holds two cells of row 0 and X two of row 1: O takes (0, 2) and wins rather than
        // blocking X at (1, 2).
        GameEngine attack = board(0, "OO.", "XX.", "X..");
        assertArrayEquals(new byte[] {0, 2}, attack.resolveMove());
        assertEquals(GameEngine.PIECESTATE_O, attack.getPieceState(0, 2));
        assertEquals(GameEngine.WINNER_PLAYER_O, attack.checkWinner()[0]);

        // O has no line to finish, so it blocks X's row at (1, 2).
        GameEngine defence = board(0, "O..", "XX.", "...");
        assertArrayEquals(new byte[] {1, 2}, defence.resolveMove());
        assertEquals(GameEngine.PIECESTATE_O, defence.getPieceState(1, 2));
    }

    @Test
    public void blockedCellsStayWithinEachBoardSizesRange() {
        // Each pair is a board size and the most blocked cells it may get: none on 3x3, up to 3 on
        // 6x6, up to 5 on 9x9.
        int[][] sizesAndMost = {{3, 0}, {6, 3}, {9, 5}};
        for (int[] sizeAndMost : sizesAndMost) {
            Set<Integer> counts = new HashSet<>();
            for (int t = 0; t < 300; t++) {
                // The array holds the count first, then one row and column pair per blocked cell.
                byte[] blocked = GameEngine.generateBlockedCells(sizeAndMost[0]);
                counts.add((int) blocked[0]);
                Set<Integer> cells = new HashSet<>();
                for (int i = 0; i < blocked[0]; i++) {
                    assertTrue(blocked[i * 2 + 1] < sizeAndMost[0] && blocked[i * 2 + 2] < sizeAndMost[0]);
                    // row * 9 + col is a distinct key for every cell on boards up to 9 wide, so a
                    // repeated cell shows as a smaller set.
                    cells.add(blocked[i * 2 + 1] * 9 + blocked[i * 2 + 2]);
                }
                assertEquals("no cell twice", blocked[0], cells.size());
            }
            // Over 300 draws every count from 0 to the most is expected to turn up, which is the
            // most plus one distinct values.
            assertEquals("counts from 0 to " + sizeAndMost[1], sizeAndMost[1] + 1, counts.size());
            assertTrue(counts.contains(0) && counts.contains(sizeAndMost[1]));
        }
    }
}
