/*
 * Mutable record of a player's XP, game results and current win streak, starting at 100 XP.
 */
package it.ralvaren.trispad;

public class SaveGame {
	public int xp = 100;
	public int maxXP = 100;
	public int winCount = 0;
	public int loseCount = 0;
	public int drawCount = 0;
	public int winInRowCount = 0;
	public long dateTimeFromXP0 = 0;
}
