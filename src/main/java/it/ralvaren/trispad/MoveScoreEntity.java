package it.ralvaren.trispad;

/**
 * Class used to contain the position and the score of a move
 * 
 */
public class MoveScoreEntity {
	/**
	 * Index row of the matrix
	 */
	public int row;
	/**
	 * Index column of the matrix
	 */
	public int col;
	/**
	 * Score of this move in the matrix
	 */
	public int score;
	
	/**
	 * Set by the constructor when this move ends the game.
	 */
	public boolean gameCompleted;
	
	/**
	 * MoveScoreEntity constructor
	 * @param row index row of the matrix
	 * @param col index column of the matrix
	 * @param score score of this move in the matrix
	 * @param gameCompleted true if this move completes the game otherwise false
	 */
	public MoveScoreEntity(byte row, byte col, int score, boolean gameCompleted){
		this.row = row;
		this.col = col;
		this.score = score;
		this.gameCompleted = gameCompleted;
	}
	
	public String toString(){		
		// Four placeholders and four arguments. Helper.format throws if these ever differ.
		return Helper.format("Score : %s, Row : %s, Col : %s, Game Completed : %s",score, row, col, gameCompleted ? "true" : "false");
	}
}
