/*
 * Tests Helper's string formatting, the four-byte int conversion and the XP and local-points
 * arithmetic. The online case runs on a game with no platform; the local case mocks Gdx.app so
 * that every save can be counted.
 */
package it.ralvaren.trispad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Test;

public class HelperTest {

    @Test
    public void formatNeedsOneArgumentForEachPattern() {
        // Each %s takes the next argument in order; one argument too few or too many throws.
        assertEquals("1-2!", Helper.format("%s-%s!", 1, 2));
        assertThrows(IllegalArgumentException.class, () -> Helper.format("%s and %s", 1));
        assertThrows(IllegalArgumentException.class, () -> Helper.format("%s", 1, 2));
    }

    @Test
    public void intsGoToFourBigEndianBytesAndBack() {
        // Big-endian: 258 is 1 * 256 + 2, so the last two bytes are 1 and 2.
        assertArrayEquals(new byte[] {0, 0, 1, 2}, Helper.intToByteArray(258));
        assertEquals(258, Helper.byteArrayToInt(new byte[] {0, 0, 1, 2}));
        // -1 is four bytes of -1, and the sign survives the round trip.
        assertEquals(-1, Helper.byteArrayToInt(Helper.intToByteArray(-1)));
    }

    @Test
    public void newXPMovesByATenthInStepsOfFive() {
        // A win adds a tenth of the opponent's XP rounded down to a multiple of 5: 230 gives 23,
        // then 20, so 100 becomes 120.
        assertEquals("a tenth of 230, down to 20", 120, Helper.calculateNewXP(100, 230, true));
        assertEquals("at least 5", 105, Helper.calculateNewXP(100, 30, true));
        // A loss takes a tenth of the player's own XP: 100 loses 10.
        assertEquals("a loss costs a tenth of the own XP", 90, Helper.calculateNewXP(100, 500, false));
        // The 5-point minimum holds for losses too, so 0 XP drops to -5.
        assertEquals(-5, Helper.calculateNewXP(0, 500, false));
    }

    @Test
    public void onlineResultsMoveXPAndTheFakeOpponentTheOtherWay() {
        TrisPadGame game = new TrisPadGame(null);
        game.isFakePlayer = true;
        game.opponentXP = 200;

        // true means X won, and the player is X with 100 XP: +20 from the opponent's 200 gives
        // 120, and the fake opponent loses the same 20, down to 180.
        Helper.recalculateNewXP(game, true);
        assertEquals(1, game.saveGame.winCount);
        assertEquals(1, game.saveGame.winInRowCount);
        assertEquals(120, game.saveGame.xp);
        assertEquals(180, game.opponentXP);

        // Playing O, an X win is a loss.
        game.amIPlayerX = false;
        // Now the loss: a tenth of 120 is 12, rounded down to 10, so 110, and the opponent gains
        // those 10, up to 190.
        Helper.recalculateNewXP(game, true);
        assertEquals(1, game.saveGame.loseCount);
        assertEquals(0, game.saveGame.winInRowCount);
        assertEquals(110, game.saveGame.xp);
        assertEquals(190, game.opponentXP);
    }

    @Test
    public void localPointsWeighTheLevelsStreaksAndALossResetsThem() {
        // The mocked application hands out mock preferences, so each save is counted without
        // touching files.
        Gdx.app = mock(Application.class);
        Preferences prefs = mock(Preferences.class);
        when(Gdx.app.getPreferences("Preferences")).thenReturn(prefs);
        TrisPadGame game = new TrisPadGame(null);
        int[] levels = {GameEngine.LEVEL_EASY, GameEngine.LEVEL_MEDIUM, GameEngine.LEVEL_HARD, GameEngine.LEVEL_HARD, GameEngine.LEVEL_IMPOSSIBLE};
        for (int level : levels) {
            game.getGameEngine().setLevel(level);
            Helper.recalculateNewSaveGameLocal(game, true);
        }
        assertEquals(5, game.saveGameLocal.winCount);
        assertEquals(5, game.saveGameLocal.winInRowCount);
        assertEquals("1 + 2 + 3 + 3, impossible adds none", 9, game.saveGameLocal.points);
        assertEquals(9, game.saveGameLocal.maxPoints);
        // Each result saves the local record once as a serialized string under this key.
        verify(prefs, times(5)).putString(eq("serializedSaveGameLocal"), anyString());

        // A loss at the impossible level keeps the level streaks; at another level it resets them.
        Helper.recalculateNewSaveGameLocal(game, false);
        assertEquals(0, game.saveGameLocal.winInRowCount);
        assertEquals(9, game.saveGameLocal.points);
        game.getGameEngine().setLevel(GameEngine.LEVEL_EASY);
        // An easy loss clears the points and the hard streak; maxPoints keeps the best score, 9.
        Helper.recalculateNewSaveGameLocal(game, false);
        assertEquals(2, game.saveGameLocal.loseCount);
        assertEquals(0, game.saveGameLocal.points);
        assertEquals(0, game.saveGameLocal.winInRowHardCount);
        assertEquals(9, game.saveGameLocal.maxPoints);
    }
}
