/*
 * Mutable local-game counters: results, per-difficulty win streaks, and the points and best points
 * Helper derives from them.
 */
package it.ralvaren.trispad;

public class SaveGameLocal {
	public int points = 0;
	public int maxPoints = 0;
	public int winCount = 0;
	public int loseCount = 0;
	public int drawCount = 0;
	public int winInRowCount = 0;
	public int winInRowEasyCount = 0;
	public int winInRowMediumCount = 0;
	public int winInRowHardCount = 0;
}
