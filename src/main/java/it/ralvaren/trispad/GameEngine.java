/*
 * Holds the board and rules of a line-making game on 3x3, 6x6 or 9x9 grids, where 3, 4 or 5 same
 * pieces in a line win, and computes the computer's moves as O. The board is a square byte grid of
 * empty, X, O and blocked cells. setPieceState writes a cell and records it as the last move,
 * which checkWinner then reads so it tests only the lines through that cell. resolveMove picks and
 * places an O through checkMove, trying in order a winning completion, a block of X, a random cell
 * depending on level, opening tricks on 3x3, and otherwise a depth-limited alpha-beta minimax over
 * the top-scored candidates. newMatch swaps who starts and rebuilds the board, while callers
 * alternate turns with switchPlayer.
 */
package it.ralvaren.trispad;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class GameEngine {
	/**
	 * Cell values stored in the board. Blocked cells belong to neither player and are never
	 * played; they count as occupied for fullness checks but not as placed pieces.
	 */
	public static final byte PIECESTATE_EMPTY = 0;
	public static final byte PIECESTATE_X = 1;
	public static final byte PIECESTATE_O = 2;
	public static final byte PIECESTATE_BLOCKED = 3;

	/**
	 * Game modes. Only the two local modes get random blocked cells in resetState.
	 */
	public static final int GAMETYPE_1PLAYER = 0;
	public static final int GAMETYPE_2PLAYERS = 1;
	public static final int GAMETYPE_2PLAYERS_ONLINE = 2;

	/**
	 * Board sizes double as the grid width. getNMatches maps them to a required line length of 3,
	 * 4 and 5.
	 */
	public static final int BOARD_SIZE_3X3 = 3;
	public static final int BOARD_SIZE_6X6 = 6;
	public static final int BOARD_SIZE_9X9 = 9;

	/**
	 * Difficulty levels. resolveMove turns each into the chance, out of ten, of playing a random
	 * cell when no win or block is found.
	 */
	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HARD = 2;
	
	public static final int LEVEL_IMPOSSIBLE = 3;

	private int gameType;
	/**
	 * Flipped by newMatch so the starting side alternates between matches; resetState copies it
	 * into player1Playing.
	 */
	private boolean player1Start;

	private boolean player1Playing;

	/**
	 * Line length needed to win, fixed at construction from boardSize. Minimax scoring and the
	 * winning-line availability check read this field.
	 */
	private int nMatches;

	private int boardSize;
	/**
	 * Indexed [row][col] and always boardSize by boardSize. resetState builds a new grid rather
	 * than clearing this one.
	 */
	private byte[][] piecesState;

	private int level;
	
	private Random random;

	/**
	 * Last written cell and its value, set by setPieceState. checkWinner scans only lines through
	 * this cell, and -1 marks that no move has been made since the reset.
	 */
	private byte lastMoveRow;
	private byte lastMoveCol;
	private byte lastMovePieceState;
	/**
	 * Subtracted in checkMiniMaxMove so the remaining count covers only playable empty cells.
	 */
	private int nBlockedCells;

	/**
	 * Search depth in plies. On 9x9 each ply scores up to 81 candidate cells, each by a full board
	 * scan.
	 */
	private static final int MINIMAX_MAX_DEPTH_3x3 = 4;
	private static final int MINIMAX_MAX_DEPTH_6x6 = 4;
	private static final int MINIMAX_MAX_DEPTH_9x9 = 2;

	/**
	 * Number of best-scored candidates expanded at each minimax node. With depth 4 this bounds the
	 * tree at 3^4 = 81 leaves on 3x3 and 6x6.
	 */
	private static final int MINIMAX_TOP_N_BEST_6x6 = 3;
	private static final int MINIMAX_TOP_N_BEST_3x3 = 3;
	private static final int MINIMAX_TOP_N_BEST_9x9 = 3;

	/**
	 * Static, so one flag silences the move logs of every engine while selfTest runs.
	 */
	private static boolean selfTest = false;

	public GameEngine() {

	}

	/**
	 * boardSize must be set before getNMatches runs, because that method reads it. resetState
	 * comes last because it sizes the board from boardSize and reads gameType.
	 */
	public GameEngine(int gameType, int boardSize, int aiLevelGame) {
		this.gameType = gameType;
		this.boardSize = boardSize;
		this.level = aiLevelGame;
		this.player1Start = true;
		this.nMatches = getNMatches();
		this.random = new Random();
		resetState();
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Counts X and O cells only. Blocked cells are excluded, so a fresh 6x6 board with three
	 * blocked cells gives 0.
	 */
	public int getCountPlacedPieces() {
		int retVal = 0;
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				if (piecesState[r][c] != PIECESTATE_EMPTY && piecesState[r][c] != PIECESTATE_BLOCKED) {
					retVal++;
				}
			}
		}
		return retVal;
	}


	/**
	 * Allocates a fresh grid and forgets the last move, so checkWinner must not be called until a
	 * move is set. It then places blocked cells for local games only and sets whose turn it is
	 * from player1Start.
	 */
	private void resetState() {
		lastMovePieceState = PIECESTATE_EMPTY;
		lastMoveRow = -1;
		lastMoveCol = -1;
		this.piecesState = new byte[boardSize][boardSize];
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				piecesState[r][c] = PIECESTATE_EMPTY;
			}
		} 
		this.nBlockedCells = 0;
		
		if (this.gameType == GAMETYPE_1PLAYER || this.gameType == GAMETYPE_2PLAYERS) {
			setBlockedCells(GameEngine.generateBlockedCells(boardSize));
		}

		if (player1Start) {
			player1Playing = true;
		}
		else {
			player1Playing = false;
		}
	}
	
	// First byte is the number of blocked cells, followed by a row/col pair for each of them.
	public static byte[] generateBlockedCells(int boardSize) {
		// A static method with its own Random, so a layout can be made without an engine and later
		// applied with setBlockedCells.
		Random random = new Random();
		
		int nBlockedCells = 0;
		// Eleven bytes fit the count plus five row/col pairs, the most any size draws. 3x3 gets
		// none, 6x6 gets 0 to 3, 9x9 gets 0 to 5, and other sizes get 0.
		byte[] blockedCells = new byte[11];
		if (boardSize == BOARD_SIZE_3X3) {
			nBlockedCells = 0;
		}
		else if (boardSize == BOARD_SIZE_6X6) {
			nBlockedCells = random.nextInt(4);
		}
		else if (boardSize == BOARD_SIZE_9X9) {
			nBlockedCells = random.nextInt(6);
		}
		
		blockedCells[0] = (byte)nBlockedCells;
		
		byte[][] board = new byte[boardSize][boardSize];
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				board[r][c] = PIECESTATE_EMPTY;
			}
		} 
		
		// Cells are marked on a scratch board so getRandomMove never picks the same cell twice.
		// For example, two cells drawn at (4,1) and (0,7) make the result start 2, 4, 1, 0, 7.
		for (int t=0; t<nBlockedCells; t++) {
			byte[] blockedMove = getRandomMove(random, board);

			board[blockedMove[0]][blockedMove[1]] = PIECESTATE_BLOCKED;
			blockedCells[t*2 + 1] = blockedMove[0];
			blockedCells[t*2 + 2] = blockedMove[1];
		}
		
		return blockedCells;
	}

	/**
	 * Reads the layout format of generateBlockedCells. It only adds blocked cells, so it expects a
	 * freshly reset board, and the count byte must match the pairs that follow.
	 */
	public void setBlockedCells(byte[] blockedCells) {
		this.nBlockedCells = blockedCells[0];
		for (int t=0; t<nBlockedCells; t++) {
			piecesState[blockedCells[t*2 + 1]][blockedCells[t*2 + 2]] = PIECESTATE_BLOCKED;
		}
	}

	/**
	 * Alternates the starting player and clears the board; gameType, boardSize and level are kept.
	 */
	public void newMatch() {
		this.player1Start = !this.player1Start;
		resetState();
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public int getBoardSize() {
		return boardSize;
	}

	public int getDifficultyGame() {
		return level;
	}

	public int getPieceState(int r, int c) {
		return piecesState[r][c];
	}

	public boolean isPlayer1Start() {
		return player1Start;
	}

	public boolean isPlayer1Playing() {
		return player1Playing;
	}

	/**
	 * Overwrites the cell without checking it and records it as the last move, so whatever is
	 * written here is what checkWinner evaluates next.
	 */
	public void setPieceState(byte r, byte c, byte pieceState) {
		lastMovePieceState = pieceState;
		lastMoveRow = r;
		lastMoveCol = c;
		piecesState[r][c] = pieceState;
	}

	public String getPieceStateLog() {
		return getPieceStateLog(this.piecesState);
	}
	
	/**
	 * Uses this engine's boardSize, so the board passed in must be at least that large.
	 */
	public String getPieceStateLog(byte[][] board) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\nPieces State : \n");
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				sb.append(board[r][c] + " ");
			}
			sb.append("\n");
		}
		sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * Writes the board as one digit per cell in row-major order, the format that
	 * setFromLogPieceStateDebug reads back.
	 */
	public void logPiecesStateDebug() {
		StringBuffer sb = new StringBuffer();
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				sb.append(piecesState[r][c]);
			}
		}
		Gdx.app.log(TrisPadGame.TAG, sb.toString());
	}
	
	/**
	 * Expects at least boardSize squared digits; on 3x3, "120000000" gives row 0 as X, O, empty.
	 * The cell named by lastMove is then recorded again so checkWinner has a last move to test.
	 */
	public void setFromLogPieceStateDebug(String debugData, byte[] lastMove) {
		
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				piecesState[r][c] =  Byte.parseByte(String.valueOf(debugData.charAt(r*boardSize + c)));
			}
		}
		
		setPieceState(lastMove[0], lastMove[1], piecesState[lastMove[0]][lastMove[1]]);
	}
	
	public void logPiecesState(byte[][] board) {
		Gdx.app.log(TrisPadGame.TAG, getPieceStateLog(board));
	}

	public boolean isBoardFull() {
		return isBoardFull(piecesState);
	}
	
	/**
	 * Blocked cells count as full, so only EMPTY cells keep the board open. The break leaves only
	 * the inner loop, which does not change the result.
	 */
	public boolean isBoardFull(byte[][] board) {
		boolean isFull = true;
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				if (board[r][c] == PIECESTATE_EMPTY) {
					isFull = false;
					break;
				}
			}
		}
		return isFull;
	}
	
	/**
	 * Falls back to 3 for any size other than 6 and 9.
	 */
	public int getNMatches() {
		int nMatches = 3;
		if (getBoardSize() == BOARD_SIZE_6X6) {
			nMatches = 4;
		}
		else if (getBoardSize() == BOARD_SIZE_9X9) {
			nMatches = 5;
		}
		return nMatches;
	}
	
	/**
	 * First element of checkWinner's result.
	 */
	public static final int WINNER_PLAYER_NONE = -1;
	public static final int WINNER_PLAYER_DRAW = 0;
	public static final int WINNER_PLAYER_X = 1;
	public static final int WINNER_PLAYER_O = 2;
	
	/**
	 * Third element of checkWinner's result, naming the direction of the winning line.
	 */
	public static final int WINNING_POSITION_NONE = 0;
	public static final int WINNING_POSITION_VERTICAL = 1;
	public static final int WINNING_POSITION_HORIZONTAL = 2;
	public static final int WINNING_POSITION_OBLIQUE_RIGHT = 3;
	public static final int WINNING_POSITION_OBLIQUE_LEFT = 4;

	/**
	 * Heuristic weights grow tenfold per piece, so one window holding k own pieces outweighs nine
	 * windows holding k-1.
	 */
	private static final int MINIMAX_5_IN_ROW_SCORE = 10000;
	private static final int MINIMAX_4_IN_ROW_SCORE = 1000;
	private static final int MINIMAX_3_IN_ROW_SCORE = 100;
	private static final int MINIMAX_2_IN_ROW_SCORE = 10;
	private static final int MINIMAX_1_IN_ROW_SCORE = 1;

	/**
	 * For each piece type, every window of nMatches cells is checked, starting at each cell and
	 * running right, down, down-right and down-left. A window holding only that piece and empties
	 * adds the weight for its piece count, positive for O and negative for X. On 3x3, a row of O,
	 * O, empty adds +10 for that window. result[0] is 1 when some window is entirely one piece or
	 * remainingCount is zero; result[1] is the total.
	 */
	public void getScore(byte[][] board, int nMatches, int remainingCount,int depth, int[] result) {
		int gameCompleted = 0;
		int score = 0;
		for (byte pieceState=PIECESTATE_X; pieceState<=PIECESTATE_O; pieceState++) {
			int multiply = 1;
			if (pieceState == PIECESTATE_X) multiply = -1;
			for (int row=0; row<boardSize; row++) {
				for (int col=0; col<boardSize; col++) {
					int countPlaced =  0;
					// A window containing the other piece or a blocked cell resets the count to
					// zero and adds nothing, since neither side can complete it.
					if (col + nMatches <= boardSize) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row][col + t] == pieceState || board[row][col + t] == PIECESTATE_EMPTY)) {
								if (board[row][col + t] == pieceState) countPlaced++;
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == 5) score += MINIMAX_5_IN_ROW_SCORE*multiply;
						else if (countPlaced == 4) score += MINIMAX_4_IN_ROW_SCORE*multiply;
						else if (countPlaced == 3) score += MINIMAX_3_IN_ROW_SCORE*multiply;
						else if (countPlaced == 2) score += MINIMAX_2_IN_ROW_SCORE*multiply;
						else if (countPlaced == 1) score += MINIMAX_1_IN_ROW_SCORE*multiply;
						if (nMatches == countPlaced) {
							gameCompleted = 1;
						}
					}
					if (row + nMatches <= boardSize) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row + t][col] == pieceState || board[row + t][col] == PIECESTATE_EMPTY)) {
								if (board[row + t][col] == pieceState) {
									countPlaced++;
								}
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == 5) score += MINIMAX_5_IN_ROW_SCORE*multiply;
						else if (countPlaced == 4) score += MINIMAX_4_IN_ROW_SCORE*multiply;
						else if (countPlaced == 3) score += MINIMAX_3_IN_ROW_SCORE*multiply;
						else if (countPlaced == 2) score += MINIMAX_2_IN_ROW_SCORE*multiply;
						else if (countPlaced == 1) score += MINIMAX_1_IN_ROW_SCORE*multiply;
						if (nMatches == countPlaced) {
							gameCompleted = 1;
						}
					}

					// Down-right diagonal window starting at (row, col).
					if (row + nMatches <= boardSize && col + nMatches <= boardSize) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row + t][col + t] == pieceState || board[row + t][col + t] == PIECESTATE_EMPTY)) {
								if (board[row + t][col + t] == pieceState) {
									countPlaced++;
								}
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == 5) score += MINIMAX_5_IN_ROW_SCORE*multiply;
						else if (countPlaced == 4) score += MINIMAX_4_IN_ROW_SCORE*multiply;
						else if (countPlaced == 3) score += MINIMAX_3_IN_ROW_SCORE*multiply;
						else if (countPlaced == 2) score += MINIMAX_2_IN_ROW_SCORE*multiply;
						else if (countPlaced == 1) score += MINIMAX_1_IN_ROW_SCORE*multiply;
						if (nMatches == countPlaced) {
							gameCompleted =  1;
						}
					}

					// Down-left diagonal window; the check col - nMatches + 1 >= 0 keeps its last
					// cell at column 0 or beyond.
					if (row + nMatches <= boardSize && col - nMatches + 1 >= 0) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row + t][col -t] == pieceState || board[row + t][col - t] == PIECESTATE_EMPTY)) {
								if (board[row + t][col - t] == pieceState) {
									countPlaced++;
								}
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == 5) score += MINIMAX_5_IN_ROW_SCORE*multiply;
						else if (countPlaced == 4) score += MINIMAX_4_IN_ROW_SCORE*multiply;
						else if (countPlaced == 3) score += MINIMAX_3_IN_ROW_SCORE*multiply;
						else if (countPlaced == 2) score += MINIMAX_2_IN_ROW_SCORE*multiply;
						else if (countPlaced == 1) score += MINIMAX_1_IN_ROW_SCORE*multiply;
						if (nMatches == countPlaced) {
							gameCompleted =  1;
						}
					}
				}

			}
		}
		// A board with no empty cell left and no completed line also ends the search.
		if (gameCompleted == 0 &&  remainingCount == 0) {
			gameCompleted = 1;
		}
		result[0] = gameCompleted;
		result[1] = score;
	}

	/**
	 * Must follow at least one setPieceState since the last reset, because it indexes by the last
	 * move. Returns {winner, piece, direction, start row, start col}. Each count excludes the last
	 * cell itself, so nMatches-1 matching neighbours make a winning line, and longer runs also
	 * qualify. The start is the leftmost cell for horizontal lines and the topmost cell otherwise.
	 */
	public int[] checkWinner() {
		int nMatches = getNMatches();
		int winnerPlayer = WINNER_PLAYER_X;
		if (lastMovePieceState == PIECESTATE_O) {
			winnerPlayer = WINNER_PLAYER_O;
		}

		int[] consecutive = countHorizontalConsecutive( piecesState, new byte[] {lastMoveRow, lastMoveCol}, lastMovePieceState);
		if (consecutive[0] >= nMatches-1 ) {
			return new int[] {winnerPlayer, lastMovePieceState, WINNING_POSITION_HORIZONTAL, consecutive[1], consecutive[2]};
		}
		consecutive = countVerticalConsecutive( piecesState, new byte[] {lastMoveRow, lastMoveCol}, lastMovePieceState);
		if (consecutive[0] >= nMatches-1 ) {
			return new int[] {winnerPlayer, lastMovePieceState, WINNING_POSITION_VERTICAL, consecutive[1], consecutive[2]};
		}
		consecutive = countObliqueLeftConsecutive( piecesState, new byte[] {lastMoveRow, lastMoveCol}, lastMovePieceState);
		if (consecutive[0] >= nMatches-1 ) {
			return new int[] {winnerPlayer, lastMovePieceState, WINNING_POSITION_OBLIQUE_LEFT, consecutive[1], consecutive[2]};
		}
		consecutive = countObliqueRightConsecutive( piecesState, new byte[] {lastMoveRow, lastMoveCol}, lastMovePieceState);
		if (consecutive[0] >= nMatches-1 ) {
			return new int[] {winnerPlayer, lastMovePieceState, WINNING_POSITION_OBLIQUE_RIGHT, consecutive[1], consecutive[2]};
		}
		// With no winner, the game is a draw when no cell is empty or when no window is left that
		// holds only one piece type and empties.
		if (isBoardFull()) {
			return new int[] {WINNER_PLAYER_DRAW, WINNER_PLAYER_DRAW, -1, -1, -1};
		}
		if (!areAvailableWinningLines(piecesState)) {
			return new int[] {WINNER_PLAYER_DRAW, WINNER_PLAYER_DRAW, -1, -1, -1};
		}
		
		// The game continues. The second element is 0 here, as in a draw, so callers must test the
		// first element.
		return new int[] {WINNER_PLAYER_NONE, WINNER_PLAYER_DRAW, -1, -1, -1};
	}
	
	/**
	 * Returns true as soon as some window of nMatches cells in any of the four directions holds
	 * only empties and pieces of one type, meaning that side could still fill it; otherwise
	 * returns false. Uses the nMatches field.
	 */
	private boolean areAvailableWinningLines(byte[][] board) {
		boolean available = true;
		for (byte pieceState=PIECESTATE_X; pieceState<=PIECESTATE_O; pieceState++) {
			for (int row=0; row<boardSize; row++) {
				for (int col=0; col<boardSize; col++) {
					int countPlaced =  0;
					if (nMatches + col <= boardSize) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if (board[row][col + t] == pieceState || board[row][col + t] == PIECESTATE_EMPTY) {
								countPlaced++;
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == nMatches) {
							return available;
						}
					}
					if (nMatches + row <= boardSize) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row + t][col] == pieceState || board[row + t][col] == PIECESTATE_EMPTY)) {
								countPlaced++;
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == nMatches) {
							return available;
						}
					}

					if (nMatches + row <= boardSize && nMatches + col <= boardSize) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row + t][col + t] == pieceState || board[row + t][col + t] == PIECESTATE_EMPTY)) {
								countPlaced++;
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == nMatches) {
							return available;
						}
					}

					if (nMatches + row <= boardSize && col - nMatches + 1 >= 0) {
						countPlaced =  0;
						for (int t=0; t<nMatches; t++) {
							if ((board[row + t][col -t] == pieceState || board[row + t][col - t] == PIECESTATE_EMPTY)) {
								countPlaced++;
							}
							else {
								countPlaced =  0;
								break;
							}
						}
						if (countPlaced == nMatches) {
							return available;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Walks down-left and then up-right from the last move, counting matching pieces beyond it;
	 * row and col end on the run's topmost cell. On 3x3 with X at (0,2) and (1,1) and last move
	 * (2,0), it returns {2, 0, 2}.
	 */
	private int[] countObliqueLeftConsecutive(byte[][] board, byte[] lastMove, byte lastPieceState) {
		int row = lastMove[0];
		int col = lastMove[1];
		int count = 0;
		int tRow = lastMove[0] + 1;
		int tCol = lastMove[1] - 1;
		while (tRow < board.length && tCol >=0 && board[tRow][tCol] == lastPieceState) {
			count++;
			if (tRow < row) {
				row = tRow;
				col = tCol;
			}
			tRow++;
			tCol--;
		}
		tRow = lastMove[0] - 1;
		tCol = lastMove[1] + 1;
		while (tRow >= 0 && tCol < board.length && board[tRow][tCol] == lastPieceState) {
			count++;
			if (tRow < row) {
				row = tRow;
				col = tCol;
			}
			tRow--;
			tCol++;
		}
		return new int[] {count, row, col};
	}

	/**
	 * Walks up-left and then down-right. The up-left walk ends on the topmost cell, and the later
	 * down-right walk cannot replace it because its rows are larger.
	 */
	private int[] countObliqueRightConsecutive(byte[][] board, byte[] lastMove, byte lastPieceState) {
		int row = lastMove[0];
		int col = lastMove[1];
		int count = 0;
		int tRow = lastMove[0] - 1;
		int tCol = lastMove[1] - 1;
		while (tRow >= 0 && tCol >=0 && board[tRow][tCol] == lastPieceState) {
			count++;
			if (tRow < row) {
				row = tRow;
				col = tCol;
			}
			tRow--;
			tCol--;
		}
		tRow = lastMove[0] + 1;
		tCol = lastMove[1] + 1;
		while (tRow < board.length && tCol < board.length && board[tRow][tCol] == lastPieceState) {
			count++;
			if (tRow < row) {
				row = tRow;
				col = tCol;
			}
			tRow++;
			tCol++;
		}
		return new int[] {count, row, col};
	}

	/**
	 * Only the upward walk can move the start, so row ends on the run's top cell while col stays
	 * the move's column.
	 */
	private int[] countVerticalConsecutive(byte[][] board, byte[] lastMove, byte lastPieceState) {
		int row = lastMove[0];
		int col = lastMove[1];
		int count = 0;
		int t = lastMove[0] - 1;
		while (t >= 0 && board[t][lastMove[1]] == lastPieceState) {
			count++;
			if (t < row) {
				row = t;
			}
			t--;
		}
		t = lastMove[0] + 1;
		while (t < board.length && board[t][lastMove[1]] == lastPieceState) {
			count++;
			t++;
		}
		return new int[] {count, row, col};
	}

	/**
	 * Only the leftward walk moves the start, giving the run's leftmost cell; board.length serves
	 * as the width because the board is square.
	 */
	private int[] countHorizontalConsecutive(byte[][] board, byte[] lastMove, byte lastPieceState) {
		int row = lastMove[0];
		int col = lastMove[1];
		int count = 0;
		int t = lastMove[1] - 1;
		while (t >= 0 && board[lastMove[0]][t] == lastPieceState) {
			count++;
			if (t < col) {
				col = t;
			}
			t--;
		}
		t = lastMove[1] + 1;
		while (t < board.length && board[lastMove[0]][t] == lastPieceState) {
			count++;
			t++;
		}
		return new int[] {count, row, col};
	}
	
	/**
	 * Returns null on a full board. Each helper that finds a move also places the O, except
	 * checkTricks3x3, whose move is placed here. nRandom runs from 1 to 10, so once no win or
	 * block exists, percentageRandom 5 gives a random move half the time and 0 never does.
	 */
	private byte[] checkMove(boolean isFull, int percentageRandom) {
		byte[] foundMove = null;
		int nRandom = random.nextInt(10) + 1;
		if (!isFull) {
			if (foundMove == null) {
				// Completing an O line is tried before blocking X, so a win is taken even when X
				// also threatens one.
				foundMove = checkAttackDefence(true);
				if (foundMove != null && !selfTest) {
					Gdx.app.log(TrisPadGame.TAG, "Use Attack Move!");
				}
			}
			if (foundMove == null) {
				foundMove = checkAttackDefence(false);
				if (foundMove != null && !selfTest) {
					Gdx.app.log(TrisPadGame.TAG, "Use Defence Move!");
				}
			}
			if (foundMove == null) {
				if (nRandom <= percentageRandom) {
					foundMove = checkRandomMove();
					if (foundMove != null && !selfTest) {
						Gdx.app.log(TrisPadGame.TAG, "Use Random Move!");
					}
				}
				else {
					if (foundMove == null) {
						if (this.boardSize == BOARD_SIZE_3X3) {
							foundMove = checkTricks3x3();
							if (foundMove != null) {
								setPieceState(foundMove[0], foundMove[1], PIECESTATE_O);
							}
							else {
								foundMove = checkMiniMaxMove();
								if (foundMove != null && !selfTest) {
									Gdx.app.log(TrisPadGame.TAG, "Use MiniMax Move!");
								}
							}
						}
						else {
							foundMove = checkMiniMaxMove();
							if (foundMove != null && !selfTest) {
								Gdx.app.log(TrisPadGame.TAG, "Use MiniMax Move!");
							}
						}
					}
				}
			}
		}
		return foundMove;
	}
	
	/**
	 * Applies only on an empty board or when exactly two pieces are placed, i.e. O opened and X
	 * has answered. It reads fixed cells, so it assumes 3x3. When no rule matches it returns null
	 * and checkMove falls back to minimax.
	 */
	private byte[] checkTricks3x3() {
		byte[] foundMove = null;
		if (isBoardEmpty()) {
			// n is fixed at 2, so the opening move goes to a random empty edge-middle cell.
			int n = 2; 
			if (n == 0) 	foundMove = getRandomEmptyCorner();
			if (n == 1) 	foundMove = new byte[] {1, 1};
			if (n == 2) 	foundMove = getRandomEmptyMiddle();
		}
		if (foundMove == null) {
			int placedPieces =  getCountPlacedPieces();
			if (placedPieces == 2) {
				// An O corner with an X corner takes another corner. An O corner with X in the
				// centre takes O's opposite corner, and with X on an edge takes a corner in line
				// with O. O in the centre takes a random corner against an X edge, or the corner
				// opposite an X corner. An O edge picks by X's position and adjacency.
				if (isInTheCorner(PIECESTATE_O)) {
					if (isInTheCorner(PIECESTATE_X)) {
						
						foundMove = getRandomEmptyCorner();
					}
					else {
						if (piecesState[1][1] == PIECESTATE_X) {
							foundMove = getDiagonalOppositeCorner(PIECESTATE_O);
						}
						else if (isInTheMiddle(PIECESTATE_X)) {
							foundMove = getDiagonalOppositeCornerAvailableForInRow();
						}
					}
				}
				else {
					if (piecesState[1][1] == PIECESTATE_O) {
						if (isInTheMiddle(PIECESTATE_X)) {
							foundMove = getRandomEmptyCorner();
						}
						else if (isInTheCorner(PIECESTATE_X)) {
							foundMove = getDiagonalOppositeCorner(PIECESTATE_X);
						}
					}
					else {
						if (isInTheMiddle(PIECESTATE_O)) {
							if (isInTheMiddle(PIECESTATE_X) && areClose()) {
								foundMove = getInBetween();
							}
							else if (isInTheCorner(PIECESTATE_X) && areClose()) {
								foundMove = getOppositeCornerBoth();
							}
							else if (!areClose()) {
								foundMove = getOppositeCornerEmpty();
							}
						}
					}
				}
			}
		}
		if (foundMove != null && !selfTest) {
			Gdx.app.log(TrisPadGame.TAG, "Use Trick Move!");
		}
		return foundMove;
	}
	/**
	 * Called with O and X on adjacent edge-middle cells; returns the corner touching both, so O at
	 * (1,0) and X at (0,1) give (0,0).
	 */
	private byte[] getInBetween() {
		if (piecesState[1][0] == PIECESTATE_O && piecesState[0][1] == PIECESTATE_X) {
			return new byte[] {0, 0};
		}
		else if (piecesState[1][0] == PIECESTATE_O && piecesState[2][1] == PIECESTATE_X) {
			return new byte[] {2, 0};
		}
		else if (piecesState[1][2] == PIECESTATE_O && piecesState[0][1] == PIECESTATE_X) {
			return new byte[] {0, 2};
		}
		else if (piecesState[1][2] == PIECESTATE_O && piecesState[2][1] == PIECESTATE_X) {
			return new byte[] {2, 2};
		}
		else if (piecesState[0][1] == PIECESTATE_O && piecesState[1][0] == PIECESTATE_X) {
			return new byte[] {0, 0};
		}
		else if (piecesState[0][1] == PIECESTATE_O && piecesState[1][2] == PIECESTATE_X) {
			return new byte[] {0, 2};
		}
		else if (piecesState[2][1] == PIECESTATE_O && piecesState[1][0] == PIECESTATE_X) {
			return new byte[] {2, 0};
		}
		else if (piecesState[2][1] == PIECESTATE_O && piecesState[1][2] == PIECESTATE_X) {
			return new byte[] {2, 2};
		}
		else {
			return null;
		}
	}
	/**
	 * Takes X and O positions in row-major order and returns as soon as both are known. The result
	 * says whether they lie within one row and one column of each other, diagonal neighbours
	 * included, so it suits boards holding one of each.
	 */
	private boolean areClose() {
		boolean close = true;
		byte[] xPos = null;
		byte[] oPos = null;
		for (int row=0; row<boardSize; row++) {
			for (int col=0; col<boardSize; col++) {
				if (piecesState[row][col] == PIECESTATE_X) {
					xPos = new byte[] {(byte)row, (byte)col};
				}
				else if (piecesState[row][col] == PIECESTATE_O) {
					oPos = new byte[] {(byte)row, (byte)col};
				}
				if (xPos != null && oPos != null) {
					if (Math.abs(xPos[0] - oPos[0]) <= 1 && Math.abs(xPos[1] - oPos[1]) <= 1) {
						return close;
					}
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Checks the corners in a fixed order and returns the one diagonally across from the first
	 * corner holding the piece, or null if none does.
	 */
	private byte[] getDiagonalOppositeCorner(byte pieceState) {
		if (piecesState[0][0] == pieceState) {
			return new byte[] {2, 2};
		}
		else if (piecesState[0][2] == pieceState) {
			return new byte[] {2, 0};
		}
		else if (piecesState[2][0] == pieceState) {
			return new byte[] {0, 2};
		}
		else if (piecesState[2][2] == pieceState) {
			return new byte[] {0, 0};
		}
		else {
			return null;
		}
	}
	
	/**
	 * Expects O on an edge-middle and X on a corner next to it. If they share a row, it returns
	 * the cell in X's column on the far row; otherwise the cell in X's row on the far column from
	 * O. O at (0,1) and X at (0,0) give (2,0).
	 */
	private byte[] getOppositeCornerBoth() {
		byte[] xPos = null;
		byte[] oPos = null;
		for (int row=0; row<boardSize; row++) {
			for (int col=0; col<boardSize; col++) {
				if (piecesState[row][col] == PIECESTATE_X) {
					xPos = new byte[] {(byte)row, (byte)col};
				}
				else if (piecesState[row][col] == PIECESTATE_O) {
					oPos = new byte[] {(byte)row, (byte)col};
				}
				if (xPos != null && oPos != null) {
					if (oPos[0] == xPos[0]) {
						if (oPos[0] == 0) return new byte[] {2, xPos[1]};
						return new byte[] {0, xPos[1]};
					}
					else {
						if (oPos[1] == 0) return new byte[] {xPos[0], 2};
						return new byte[] {xPos[0], 0};
					}
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Expects O on an edge-middle and X not next to it. If they share a row, it takes X's column
	 * at row 2 if empty, else row 0; otherwise X's row at column 2 if empty, else column 0. O at
	 * (1,0) and X at (1,2) give (2,2) when that cell is empty.
	 */
	private byte[] getOppositeCornerEmpty() {
		byte[] xPos = null;
		byte[] oPos = null;
		for (int row=0; row<boardSize; row++) {
			for (int col=0; col<boardSize; col++) {
				if (piecesState[row][col] == PIECESTATE_X) {
					xPos = new byte[] {(byte)row, (byte)col};
				}
				else if (piecesState[row][col] == PIECESTATE_O) {
					oPos = new byte[] {(byte)row, (byte)col};
				}
				if (xPos != null && oPos != null) {
					if (oPos[0] == xPos[0]) {
						if (piecesState[2][xPos[1]] == PIECESTATE_EMPTY) return new byte[] {2, xPos[1]};
						return new byte[] {0, xPos[1]};
					}
					else {
						if (piecesState[xPos[0]][2] == PIECESTATE_EMPTY) return new byte[] {xPos[0], 2};
						return new byte[] {xPos[0], 0};
					}
				}
			}
		}
		return null;
	}
	
	private boolean isInTheCorner(byte piecestate) {
		return piecesState[0][0] == piecestate || piecesState[0][2] == piecestate || piecesState[2][0] == piecestate || piecesState[2][2] == piecestate; 
	}
	
	/**
	 * Draws corners until an empty one appears, so at least one corner must be empty or the loop
	 * never ends.
	 */
	private byte[] getRandomEmptyCorner() {
		int row =  random.nextInt(2)*2;
		int col = random.nextInt(2)*2;
		while (piecesState[row][col] != PIECESTATE_EMPTY) {
			row = random.nextInt(2)*2;
			col = random.nextInt(2)*2;
		}
		return new byte[] {(byte)row, (byte)col};
	}
	
	private byte[] getRandomEmptyMiddle() {
		// Row/col pairs of the four edge-middle cells. Like getRandomEmptyCorner, it needs one of
		// them to be empty.
		int[] values = new int[] {0, 1, 1, 0, 1, 2, 2, 1};
		int n = random.nextInt(4);
		while (piecesState[values[n*2]][values[n*2 + 1]] != PIECESTATE_EMPTY) {
			n = random.nextInt(4);
		}
		return new byte[] {(byte)values[n*2], (byte)values[n*2 + 1]};
	}

	/**
	 * For O in a corner and X on an edge, takes the corner sharing an edge with O's corner when
	 * the edge cell between them is empty, otherwise the other neighbouring corner. O at (0,0) and
	 * X at (0,1) give (2,0). With no O corner it returns (0,0).
	 */
	private byte[] getDiagonalOppositeCornerAvailableForInRow() {
		int row = 0;
		int col = 0;
		if (piecesState[0][0] == PIECESTATE_O) {
			if (piecesState[0][1] == PIECESTATE_EMPTY) {
				row = 0;
				col = 2;
			}
			else {
				row = 2;
				col = 0;
			}
		}
		else if (piecesState[0][2] == PIECESTATE_O) {
			if (piecesState[0][1] == PIECESTATE_EMPTY) {
				row = 0;
				col = 0;
			}
			else {
				row = 2;
				col = 2;
			}
		}
		else if (piecesState[2][0] == PIECESTATE_O) {
			if (piecesState[1][0] == PIECESTATE_EMPTY) {
				row = 0;
				col = 0;
			}
			else {
				row = 2;
				col = 2;
			}
		}
		else if (piecesState[2][2] == PIECESTATE_O) {
			if (piecesState[2][1] == PIECESTATE_EMPTY) {
				row = 2;
				col = 0;
			}
			else {
				row = 0;
				col = 2;
			}
		}
		return new byte[] {(byte)row, (byte)col};	
	}
	
	private boolean isInTheMiddle(byte piecestate) {
		return piecesState[0][1] == piecestate || piecesState[1][0] == piecestate || piecesState[1][2] == piecestate || piecesState[2][1] == piecestate;
	}

	/**
	 * Looks for a cell that completes a line: attack searches O to win, defence searches X to
	 * block. Rows, columns, then down-right and down-left diagonals from every start cell are
	 * scanned as runs, and any other piece or a blocked cell resets both counts. A move is found
	 * when a run holds nMatches-1 searched pieces and exactly one empty cell. Later hits in a
	 * phase overwrite earlier ones, and a hit is placed as O. On 3x3, a row of O, empty, O yields
	 * that row's column 1.
	 */
	private byte[] checkAttackDefence(boolean attack) {
		byte[] foundMove = null;
		int nMatches = getNMatches();
		int pieceStateToSearch;
		if (attack) pieceStateToSearch = PIECESTATE_O;
		else pieceStateToSearch = PIECESTATE_X;
		byte[] currentMove = null;

		for (int row=0; row<boardSize; row++) {
			int filledCellsCount = 0;
			int emptyCellsCount = 0;
			for (int col=0; col<boardSize; col++) {
				if (piecesState[row][col] == pieceStateToSearch) {
					filledCellsCount++;
				}
				else if (piecesState[row][col] == PIECESTATE_EMPTY) {
					emptyCellsCount++;
					currentMove = new byte[] {(byte)row, (byte)col};
				}
				else {
					filledCellsCount = 0;
					emptyCellsCount = 0;
				}
				if (emptyCellsCount == 1 && filledCellsCount == nMatches-1) {
					foundMove = new byte[] {currentMove[0], currentMove[1]};
				}
			}
		}
		if (foundMove == null) {
			for (int col=0; col<boardSize; col++) {
				int filledCellsCount = 0;
				int emptyCellsCount = 0;
				for (int row=0; row<boardSize; row++) {
					if (piecesState[row][col] == pieceStateToSearch) {
						filledCellsCount++;
					}
					else if (piecesState[row][col] == PIECESTATE_EMPTY) {
						emptyCellsCount++;
						currentMove = new byte[] {(byte)row, (byte)col};
					}
					else {
						filledCellsCount = 0;
						emptyCellsCount = 0;
					}
					if (emptyCellsCount == 1 && filledCellsCount == nMatches-1) {
						foundMove = new byte[] {currentMove[0], currentMove[1]};
					}
				}
			}
		}
		if (foundMove == null) {
			for (int row=0; row<boardSize; row++) {
				for (int col=0; col<boardSize; col++) {
					int filledCellsCount = 0;
					int emptyCellsCount = 0;
					for (int t=0; t<boardSize; t++) {
						if (row + t < boardSize && col + t < boardSize) {
							if (piecesState[row + t][col + t] == pieceStateToSearch) {
								filledCellsCount++;
							}
							else if (piecesState[row + t][col + t] == PIECESTATE_EMPTY) {
								emptyCellsCount++;
								currentMove = new byte[] {(byte)(row + t), (byte)(col + t)};
							}
							else {
								filledCellsCount = 0;
								emptyCellsCount = 0;
							}
							if (emptyCellsCount == 1 && filledCellsCount == nMatches-1) {
								foundMove = new byte[] {currentMove[0], currentMove[1]};
							}
						}
					}
				}
			}
		}
		if (foundMove == null) {
			for (int row=0; row<boardSize; row++) {
				for (int col=0; col<boardSize; col++) {
					int filledCellsCount = 0;
					int emptyCellsCount = 0;
					for (int t=0; t<boardSize; t++) {
						if (row + t < boardSize && col - t >= 0) {
							if (piecesState[row + t][col - t] == pieceStateToSearch) {
								filledCellsCount++;
							}
							else if (piecesState[row + t][col - t] == PIECESTATE_EMPTY) {
								emptyCellsCount++;
								currentMove = new byte[] {(byte)(row + t), (byte)(col - t)};
							}
							else {
								filledCellsCount = 0;
								emptyCellsCount = 0;
							}
							if (emptyCellsCount == 1 && filledCellsCount == nMatches-1) {
								foundMove = new byte[] {currentMove[0], currentMove[1]};
							}
						}
					}
				}
			}
		}


		if (foundMove != null) {
			setPieceState(foundMove[0], foundMove[1], PIECESTATE_O);
		}

		return foundMove;
	}

	/**
	 * Assumes a square board.
	 */
	private byte[][] deepCloneBoard(byte[][] board) {
		byte[][] clonedBoard = new byte[board.length][board.length];
		for(int r = 0; r < board.length; r++) {
			for (int c = 0; c < board.length; c++) {
				clonedBoard[r][c] = board[r][c];
			}
		}
		return clonedBoard;
	}

	private void copyBoard(byte[][] sourceBoard, byte[][] targetBoard) {
		for(int r = 0; r < sourceBoard.length; r++) {
			for (int c = 0; c < sourceBoard.length; c++) {
				targetBoard[r][c] = sourceBoard[r][c];
			}
		}
	}

	/**
	 * remainingCount is the number of empty cells, such as 9 - 2 placed - 0 blocked = 7 on 3x3.
	 * The current board is scored first so the root knows whether the game has already ended. The
	 * search starts with O to move and the widest alpha-beta window, and its chosen cell is placed
	 * as O.
	 */
	private byte[] checkMiniMaxMove() {
		long startTime = 0;
		if (!selfTest) startTime = System.currentTimeMillis();
		int remainingCount = this.boardSize * this.boardSize - getCountPlacedPieces() - nBlockedCells;
		int maxDepth;
		int topNBest;
		if (boardSize == BOARD_SIZE_3X3) {
			maxDepth = MINIMAX_MAX_DEPTH_3x3;
			topNBest = MINIMAX_TOP_N_BEST_3x3;
		}
		else if (boardSize == BOARD_SIZE_6X6) {
			maxDepth = MINIMAX_MAX_DEPTH_6x6;
			topNBest = MINIMAX_TOP_N_BEST_6x6;
		}
		else {
			maxDepth = MINIMAX_MAX_DEPTH_9x9;
			topNBest = MINIMAX_TOP_N_BEST_9x9;
		}
		byte[][] board = deepCloneBoard(this.piecesState);
		int[] result = new int[2];
		getScore(board, nMatches, remainingCount, maxDepth, result);
		boolean prevGameCompleted = (result[0] == 1);
		int score = result[1];
		int[] values = miniMax(board, nMatches, topNBest, remainingCount, prevGameCompleted, score, new byte[] {this.lastMoveRow, this.lastMoveCol}, maxDepth, false, Integer.MIN_VALUE, Integer.MAX_VALUE);
		setPieceState((byte)values[1], (byte)values[2], PIECESTATE_O);
		if (!selfTest) {
			long endTime   = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			Gdx.app.log(TrisPadGame.TAG, "Total execution time: " + totalTime + "ms");
		}
		return new byte[] {(byte)values[1], (byte)values[2]};
	}

	/**
	 * Plays a million matches of the computer at the hardest level against random X moves. It logs
	 * "Errore" when resolveMove places nothing, and logs the board history of each match X wins.
	 * The static flag mutes move logs meanwhile and is cleared at the end.
	 */
	public static void selfTest(int boardSize) {
		selfTest  = true;
		GameEngine ge = new GameEngine(GAMETYPE_1PLAYER, boardSize, LEVEL_IMPOSSIBLE);
		int countPiecesBefore;
		int countPiecesAfter;
		for (int t=0; t<1000000; t++) {
			StringBuffer sb = new StringBuffer();
			if (!ge.isPlayer1Playing()) {
				countPiecesBefore = ge.getCountPlacedPieces();
				ge.resolveMove();
	            countPiecesAfter = ge.getCountPlacedPieces();
				if (countPiecesBefore == countPiecesAfter) {
					Gdx.app.log(TrisPadGame.TAG, "Errore");
				}
				ge.switchPlayer();
				sb.append(ge.getPieceStateLog() + "\n");
			}
			int[] result;
			// checkWinner needs a last move, so an empty board is treated as still in play.
			if (!ge.isBoardEmpty()) {
				result = ge.checkWinner();
			}
			else {
				result = new int[] {WINNER_PLAYER_NONE, WINNER_PLAYER_DRAW, -1, -1, -1};
			}
			while(result[0] == WINNER_PLAYER_NONE) {
				byte[] move = ge.getRandomMove(ge.piecesState);
				if (ge.getPieceState(move[0], move[1])  != PIECESTATE_EMPTY) {
					System.out.print("");
				}
				ge.setPieceState(move[0], move[1], PIECESTATE_X);
				ge.switchPlayer();
				sb.append(ge.getPieceStateLog() + "\n");
				result = ge.checkWinner();
				if (result[0] == WINNER_PLAYER_NONE && !ge.isBoardFull()) {
					countPiecesBefore = ge.getCountPlacedPieces();
					ge.resolveMove();
		            countPiecesAfter = ge.getCountPlacedPieces();
					if (countPiecesBefore == countPiecesAfter) {
						Gdx.app.log(TrisPadGame.TAG, "Errore");
					}
					ge.switchPlayer();
					sb.append(ge.getPieceStateLog() + "\n");
					result = ge.checkWinner();
				}
			}
			if (result[0] == WINNER_PLAYER_X) {
				Gdx.app.log(TrisPadGame.TAG, "Winner X :");
				Gdx.app.log(TrisPadGame.TAG, sb.toString());
			}
			ge.newMatch();
		}
		selfTest = false;
	}

	// Alpha-beta minimax exploring only the topNBest moves ordered by heuristic score.
	private int[] miniMax(byte[][] board, int nMatches, int topNBest, int remainingCount, boolean prevGameCompleted, int prevScore, byte[] lastMove, int depth, boolean xTurn, int alpha, int beta) {
		// A completed game, no empty cell or an exhausted depth stops the search. The leaf returns
		// the heuristic score of the move that led there, with no cell.
		if (prevGameCompleted || remainingCount == 0 || depth <= 0) {
			return new int[] {prevScore, -1, -1};
		}
		else {
			byte[] bestMove = null;
			int bestScore;
			if (xTurn) bestScore = Integer.MAX_VALUE;
			else bestScore = Integer.MIN_VALUE;

			// Only the first topNBest candidates in heuristic order are searched, so a move
			// outside them is never chosen at this node.
			List<MoveScoreEntity> moves = getMovesOrderedByScore(board, depth, remainingCount, xTurn);
			// One scratch board per node is reused for every child; copyBoard restores it before
			// each move is placed, so siblings never see each other's moves.
			byte[][] newBoard = new byte[board.length][board.length];
			for (int t=0; t<topNBest; t++) {
				if (t < moves.size()) {
					MoveScoreEntity move = moves.get(t);
					byte r = (byte)move.row;
					byte c = (byte)move.col;
					copyBoard(board, newBoard);
					if (xTurn) {
						newBoard[r][c] = GameEngine.PIECESTATE_X;
					}
					else {
						newBoard[r][c] = GameEngine.PIECESTATE_O;
					}
					int score = miniMax(newBoard, nMatches, topNBest, remainingCount - 1, move.gameCompleted, move.score, new byte[]{r, c}, depth - 1, !xTurn, alpha, beta)[0];
					// X minimizes and O maximizes. alpha and beta tighten only when a move
					// improves the best, and the loop stops once they cross because the other side
					// already has a better choice elsewhere.
					if (xTurn) {
						if (score < bestScore) {
							bestScore = score;
							bestMove = new byte[2];
							bestMove[0] = r;
							bestMove[1] = c;
							if (bestScore < beta) {
								beta = bestScore;
							}
							if (beta <= alpha) {
								break;
							}
						}
					}
					else {
						if (score > bestScore) {
							bestScore = score;
							bestMove = new byte[2];
							bestMove[0] = r;
							bestMove[1] = c;
							if (bestScore > alpha) {
								alpha = bestScore;
							}
							if (beta <= alpha) {
								break;
							}
						}
					}
				}
			}
			// Returns {score, row, col} of the best searched move.
			return new int[] {bestScore, bestMove[0], bestMove[1]};
		}
	}

	/**
	 * Tries each empty cell for the side to move: it writes the piece into board, scores it, and
	 * restores EMPTY, so the caller's board is unchanged on return. X's list is sorted ascending
	 * and O's descending, so each side's best-looking cell comes first. Uses the nMatches field.
	 */
	private List<MoveScoreEntity> getMovesOrderedByScore(byte[][] board, int depth, int remainingCount, final boolean xTurn) {
		List<MoveScoreEntity> list = new ArrayList<MoveScoreEntity>();
		for (byte r=0; r<boardSize; r++) {
			for (byte c=0; c<boardSize; c++) {
				if (board[r][c] == PIECESTATE_EMPTY) {
					if (xTurn) {
						board[r][c] = GameEngine.PIECESTATE_X;
					}
					else {
						board[r][c] = GameEngine.PIECESTATE_O;
					}
					int[] result = new int[2];
					getScore(board, nMatches, remainingCount, depth, result);
					list.add(new MoveScoreEntity(r, c, result[1], (result[0]==1)));
					board[r][c] = PIECESTATE_EMPTY;
				}
			}
		}
		Collections.sort(list, new Comparator<MoveScoreEntity>() {
			@Override
			public int compare(MoveScoreEntity a, MoveScoreEntity b) {
				if (xTurn) {
					return a.score - b.score;
				}
				else {
					return b.score - a.score;
				}
			}
		});
		return list;
	}

	/**
	 * Uniform index from 0 to board.length - 1.
	 */
	private static byte numberRandom(Random random, byte[][] board) {
		return (byte)random.nextInt(board.length);
	}

	/**
	 * Blocked cells do not count as pieces, so a board holding only blocked cells is empty.
	 */
	public boolean isBoardEmpty() {
		boolean isEmpty = true;
		for (int r=0; r<boardSize; r++) {
			for (int c=0; c<boardSize; c++) {
				if (piecesState[r][c] != PIECESTATE_EMPTY && piecesState[r][c] != PIECESTATE_BLOCKED) {
					isEmpty = false;
					break;
				}
			}
		}
		return isEmpty;
	}

	private byte[] checkRandomMove() {
		byte[] move = getRandomMove(piecesState);

		setPieceState(move[0], move[1], PIECESTATE_O);
		return move;
	}
	
	private byte[] getRandomMove(byte[][] board) {
		return getRandomMove(random, board);
	}

	/**
	 * Retries random cells until an empty one is found, so at least one empty cell is required or
	 * the loop never ends.
	 */
	private static byte[] getRandomMove(Random random, byte[][] board) {
		byte row = numberRandom(random, board);
		byte col = numberRandom(random, board);
		while (board[row][col] != PIECESTATE_EMPTY) {
			row = numberRandom(random, board);
			col = numberRandom(random, board);
		}
		return new byte[] {row, col};
	}
	
	/**
	 * Maps the level to the random-move chance: easy 5 in 10, medium 3, hard 1, impossible 0.
	 * Returns the placed cell as {row, col}, or null if the board is full or the level is none of
	 * the four.
	 */
	public byte[] resolveMove() {
		byte[] foundCell = null;
		boolean isFull = isBoardFull();
		if (this.level == LEVEL_EASY) {
			foundCell = checkMove(isFull, 5);
		}
		else if (this.level == LEVEL_MEDIUM) {
			foundCell = checkMove(isFull, 3);
		}
		else if (this.level == LEVEL_HARD) {
			foundCell = checkMove(isFull, 1);
		}
		else if (this.level == LEVEL_IMPOSSIBLE) {
			foundCell = checkMove(isFull, 0);
		}

		return foundCell;
	}

	/**
	 * resolveMove and setPieceState leave the turn unchanged, so callers flip it here after each
	 * move.
	 */
	public void switchPlayer() {
		player1Playing = !player1Playing;
	}

	/**
	 * Flattens the board row-major, so cell (r, c) is at index r * boardSize + c.
	 */
	public ArrayList<Byte> getPiecesState() {
		ArrayList<Byte> retVal = new ArrayList<Byte>();
		for (int r = 0; r < boardSize; r++) {
			for (int c = 0; c < boardSize; c++) {
				retVal.add(piecesState[r][c]);
			}
		}
		return retVal;
	}
}
