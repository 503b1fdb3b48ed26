/*
 * Drives the tic-tac-toe match screen on a 3x3, 6x6 or 9x9 board, in local, versus-Android and
 * online two-player modes. The constructor installs a fresh GameEngine on the shared context and
 * picks pixel metrics for the board size. resize then rebuilds every actor, including one
 * clickable Image per cell named "row_col", and the redraw helpers later find cells and labels by
 * those names. A click places the current player's piece in the engine, redraws it and calls
 * checkWinner, which can draw the win line, update scores and XP and start a timed win/lose
 * dialog. That dialog leads either to a new match through restartGame or to the no-XP modal.
 */
package it.ralvaren.trispad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import it.ralvaren.trispad.GameEngine;
import it.ralvaren.trispad.Helper;
import it.ralvaren.trispad.TrisPadGame;
import it.ralvaren.trispad.interfaces.IConfirmListener;

/**
 * The screen keeps its own score counters and lock flag, and reads game mode, turn and board state
 * from the engine held by context.
 */
public class GameScreen extends BaseScreen {

    /**
     * Display names for X and O, chosen in resize from the game type and from which side this
     * device plays; the win dialog reuses them in local two-player games.
     */
    private String player1Text;
    private String player2Text;
    /**
     * Pixel layout metrics; the constructor overwrites most of them per board size, and resize and
     * showWinLine use them to place cells and the win line.
     */
    private int boardTopOffset = 175;
    private int pieceSize = 150;
    private int piecesTopOffset = 10 + 5;
    private int piecesLeftOffset = 20;
    private int obliqueRightWinLineTopOffset = 10;
    private int obliqueRightWinLineLeftOffset = 20;
    private int obliqueLeftWinLineTopOffset = 0;
    private int obliqueLeftWinLineLeftOffset = 0;
    private float piecesSpace = 10f;

    /**
     * Wins counted on this screen only, starting from zero each time a GameScreen is built;
     * checkWinner increments them and refreshScores shows them.
     */
    private int countScorePlayerX = 0;
    private int countScorePlayerO = 0;

    /**
     * Time of the last accepted cell click, -1 until the first one; clicks closer than 300 ms to
     * it are ignored.
     */
    private long lastClickMilliseconds = -1;

    /**
     * Last lock state requested through enableDisableScreen; resize and the exit dialog's cancel
     * path reapply it, so a rebuilt stage keeps the current lock.
     */
    private boolean enabledScreen;

    public GameScreen(TrisPadGame context, int gameType, int boardSize, int difficultyGame) {
        super(context);

        // The engine is created before the size switch and before any resize, so every later call
        // to context.getGameEngine() sees this match.
        this.context.setGameEngine(new GameEngine(gameType, boardSize, difficultyGame));

        // The switch has no default, so any other board size keeps the field initial values. For
        // 3x3, one cell step is 150 + 10 = 160 px; for 6x6 it is 75 + 4.9 = 79.9 px; for 9x9 it is
        // 49 + 4.6 = 53.6 px.
        switch (boardSize) {
            case GameEngine.BOARD_SIZE_3X3:
                pieceSize = 150;
                piecesSpace = 10f;
                piecesTopOffset = 5 + 9;
                piecesLeftOffset = 20;
                obliqueRightWinLineTopOffset = 10;
                obliqueRightWinLineLeftOffset = 20;
                obliqueLeftWinLineTopOffset = 0;
                obliqueLeftWinLineLeftOffset = 0;
                break;
            case GameEngine.BOARD_SIZE_6X6:
                pieceSize = 75;
                piecesSpace = 4.9f;
                piecesTopOffset = 5 + 8;
                piecesLeftOffset = 19;
                obliqueRightWinLineTopOffset = 18;
                obliqueRightWinLineLeftOffset = 12;
                obliqueLeftWinLineTopOffset = 8;
                obliqueLeftWinLineLeftOffset = 3;
                break;
            case GameEngine.BOARD_SIZE_9X9:
                pieceSize = 49;
                piecesSpace = 4.6f;
                piecesTopOffset = 5 + 7;
                piecesLeftOffset = 17;
                obliqueRightWinLineTopOffset = 18;
                obliqueRightWinLineLeftOffset = 10;
                obliqueLeftWinLineTopOffset = 6;
                obliqueLeftWinLineLeftOffset = 4;
                break;
        }

        // Player X starts unlocked and player O starts locked; the value is applied only at the
        // end of resize.
        enabledScreen = context.amIPlayerX;

    }

    /**
     * Waits 1 s, shows the result dialog, then waits 1 s more before starting the next match or
     * opening the no-XP modal. An online player may continue only while saveGame.xp is above zero;
     * other modes always continue.
     */
    public void showAnimationWinLose(int winnerPlayer) {
        Timer.schedule(new Timer.Task(){
            public void run() {
                // Clearing the shared timer cancels every pending task, so an Android move still
                // queued by a click cannot run over the result.
                Timer.instance().clear();
                showWinLoseDialog(winnerPlayer);
                //Se può continuare a giocare avvio una nuova partita altrimenti mostro il modale XP0
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        Timer.instance().clear();
                        boolean ok = false;
                        if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE) {
                            if (context.saveGame.xp > 0 ) ok = true;
                        } else {
                            ok = true;
                        }

                        if (ok) {
                            // Order matters: the engine starts a new match before restartGame
                            // redraws the board from it. closeModal unlocks the screen, and
                            // switchScreenOnline then relocks it in online play when it is the
                            // opponent's turn.
                            context.getGameEngine().newMatch();
                            restartGame();
                            closeModal();
                            switchScreenOnline();
                        }else {
                            context.showXP0Modal();
                        }
                    }
                }, 1f, 5);

            }

        }, 1);
    }

    /**
     * Has an effect only online. The screen is unlocked when the side to move matches this device:
     * X with player 1 to move, or O with player 2 to move. Otherwise it is locked.
     */
    public void switchScreenOnline() {
        if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE) {
            if (context.amIPlayerX && context.getGameEngine().isPlayer1Playing()) {
                enableDisableScreen(true);
            } else if (!context.amIPlayerX && !context.getGameEngine().isPlayer1Playing()) {
                enableDisableScreen(true);
            } else {
                enableDisableScreen(false);
            }
        }
    }

    /**
     * Adds a 450x200 border centred horizontally at height (virtual height − virtual width), with
     * a message label 50 px above its bottom edge. Both carry the names closeModal uses to remove
     * them.
     */
    private void showWinLoseDialog(int winnerPlayer){

        Image imgDialog = new Image(context.atlas.createPatch("border"));
        imgDialog.setY(getVirtualHeight() - getVirtualWidth());
        imgDialog.setX((getVirtualWidth() - 450f) / 2);
        imgDialog.setWidth(450f);
        imgDialog.setHeight(200f);
        imgDialog.setName("modal_border");
        stage.addActor(imgDialog);

        String message = null;
        if (winnerPlayer == GameEngine.WINNER_PLAYER_DRAW) {
            message = context.lang.getString("gameDraw");
        } else if (winnerPlayer == GameEngine.WINNER_PLAYER_X) {
            Gdx.app.log(TrisPadGame.TAG, "Player X win");
            // In local two-player games the message names the winning side, and in every other
            // mode it says "you win" or "you lose" from this device's point of view. For example,
            // when O wins and amIPlayerX is true, the message is youLose.
            if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS) {
                message = Helper.format(context.lang.getString("playerWin"), player1Text);
            } else if (context.amIPlayerX) {
                message = context.lang.getString("youWin");
            } else {
                message = context.lang.getString("youLose");
            }
        } else if (winnerPlayer == GameEngine.WINNER_PLAYER_O){
            Gdx.app.log(TrisPadGame.TAG, "Player O win");
            if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS) {
                message = Helper.format(context.lang.getString("playerWin"), player2Text);
            } else if (context.amIPlayerX) {
                message = context.lang.getString("youLose");
            } else {
                message = context.lang.getString("youWin");
            }
        }


        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = context.font46;
        labelStyle.fontColor = Color.BLACK;
        Label lblMessage = new Label(message, labelStyle);
        lblMessage.setY(getVirtualHeight() + 50f - getVirtualWidth());
        lblMessage.setX((getVirtualWidth() - 450f) / 2);
        lblMessage.setWidth(450f);
        lblMessage.setHeight(100f);
        lblMessage.setName("modal_message");
        lblMessage.setAlignment(Align.center);
        stage.addActor(lblMessage);

    }

    /**
     * Depends on resize having created labels with these names; it overwrites both texts from the
     * counters.
     */
    private void refreshScores() {
        Label lblScorePlayerX = stage.getRoot().findActor("lblScorePlayerX");
        Label lblScorePlayerO = stage.getRoot().findActor("lblScorePlayerO");

        lblScorePlayerX.setText(String.valueOf(countScorePlayerX));
        lblScorePlayerO.setText(String.valueOf(countScorePlayerO));
    }

    /**
     * The XP labels are only created in online games, so this may only be called there; each label
     * shows its own side's XP, and which side is local comes from amIPlayerX.
     */
    private void refreshXPs(){
        Label lblXPPlayerX = stage.getRoot().findActor("lblXPPlayerX");
        Label lblXPPlayerO = stage.getRoot().findActor("lblXPPlayerO");

        if (context.amIPlayerX) {
            lblXPPlayerX.setText(String.valueOf(context.saveGame.xp));
            lblXPPlayerO.setText(String.valueOf(context.opponentXP));
        } else {
            lblXPPlayerX.setText(String.valueOf(context.opponentXP));
            lblXPPlayerO.setText(String.valueOf(context.saveGame.xp));
        }
    }

    /**
     * Reloads preferences kept on the context when the app returns to the foreground.
     */
    @Override
    public void resume() {
        super.resume();
        context.restorePreferences();
    }

    /**
     * Saves preferences when the app goes to the background; the flag's meaning lives in
     * savePreferences.
     */
    @Override
    public void pause() {
        super.pause();
        context.savePreferences(true);
    }

    /**
     * Rebuilds the whole stage from scratch on every resize. Actor names set here are what the
     * find-by-name helpers elsewhere rely on. Counters, turn and board state survive because they
     * live in fields and in the engine, not in the actors.
     */
    @Override
    public void resize(int width, int height) {
        stage.clear();

        Image imgBackground = new Image(new TextureRegionDrawable(context.atlas.findRegion("background")));
        imgBackground.setY(0);
        imgBackground.setX(0);
        imgBackground.setWidth(512f);
        imgBackground.setHeight(1024f);
        // The alpha of 0.3 makes the background a faint texture behind the board.
        imgBackground.setColor(0.3f, 0.3f, 0.3f, 0.3f);
        stage.addActor(imgBackground);

        Image imgBoard = new Image(getBoardBackground());
        // The 512x512 board image sits with its top edge 175 px (boardTopOffset) below the top of
        // the virtual screen.
        imgBoard.setY(getVirtualHeight() - boardTopOffset - getVirtualWidth());
        imgBoard.setX(0);
        imgBoard.setWidth(512f);
        imgBoard.setHeight(512f);
        stage.addActor(imgBoard);


        //Add player 1 and player 2 label
        player1Text = Helper.format(context.lang.getString("player"), " 1");
        player2Text = Helper.format(context.lang.getString("player"), " 2");
        // In 1-player mode the local player is always player 1 and the opponent is shown as
        // "Android". Online, the labels follow amIPlayerX, and local two-player keeps "Player 1"
        // and "Player 2".
        if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER) {
            player1Text = context.lang.getString("playerMe");
            player2Text = "Android";

        } else if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE) {
            if (context.amIPlayerX) {
                player1Text = context.lang.getString("playerMe");
                player2Text = context.lang.getString("playerOpponent");
            } else {
                player1Text = context.lang.getString("playerOpponent");
                player2Text = context.lang.getString("playerMe");
            }
        }

        Table tablePlayers = new Table();
        tablePlayers.setY(getVirtualHeight() - 135f);
        tablePlayers.setX(0);
        tablePlayers.setWidth(getVirtualWidth());
        tablePlayers.setHeight(50);

        // The two name cells split the width less 50 px. For example, a 512 px virtual width gives
        // (512 − 50) / 2 = 231 px each.
        float playerWidth = (getVirtualWidth() - 50f) / 2;

        Table tablePlayerX = new Table();
        Label.LabelStyle labelStylePlayerX = new Label.LabelStyle(context.font28, Color.BLACK);
        Label lblPlayerX = new Label(player1Text, labelStylePlayerX);
        lblPlayerX.setAlignment(Align.center);
        lblPlayerX.setName("lblPlayerX");
        tablePlayerX.add(lblPlayerX).height(50);
        tablePlayers.add(tablePlayerX).width(playerWidth);

        Table tablePlayerO = new Table();
        Label.LabelStyle labelStylePlayerO = new Label.LabelStyle(context.font28, Color.RED);
        Label lblPlayerO = new Label(player2Text, labelStylePlayerO);
        lblPlayerO.setAlignment(Align.center);
        lblPlayerO.setName("lblPlayerO");
        tablePlayerO.add(lblPlayerO).height(50);
        tablePlayers.add(tablePlayerO).width(playerWidth);

        stage.addActor(tablePlayers);
        // The label references are passed directly because the labels were just created, which
        // avoids a find-by-name lookup.
        refreshCurrentPlayer(lblPlayerX, lblPlayerO);

        float playersScoresDistance = 50f;
        // Online rows hold extra XP star and number columns, so the gap between the two score
        // groups shrinks from 150 to 50 px.
        if (context.getGameEngine().getGameType() != GameEngine.GAMETYPE_2PLAYERS_ONLINE) playersScoresDistance = 150f;


        //Aggiunge gli scores
        String xpPlayerX = "";
        String xpPlayerO = "";
        // The local XP always comes from saveGame. The opponent's XP stays blank while
        // context.opponentXP is 0, and refreshOpponentXP fills it in later.
        if (context.amIPlayerX) {
            xpPlayerX = String.valueOf(context.saveGame.xp);
            if (context.opponentXP != 0) xpPlayerO = String.valueOf(context.opponentXP);
        } else {
            xpPlayerO = String.valueOf(context.saveGame.xp);
            if (context.opponentXP != 0) xpPlayerX = String.valueOf(context.opponentXP);
        }

        Table tableScores = new Table();
        tableScores.setY(getVirtualHeight() - 180f);
        tableScores.setX(0);
        tableScores.setWidth(getVirtualWidth());
        tableScores.setHeight(40);

        // Row order online: X star, X XP, X wins icon, X wins, O wins, O wins icon, O XP, O star.
        // Other modes show only the four win columns.
        if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE){
            Image imgXPPlayerX  = new Image(context.atlas.findRegion("star"));
            tableScores.add(imgXPPlayerX).width(40);

            Label lblXPPlayerX  = new Label(xpPlayerX, new Label.LabelStyle(context.font28, Color.BLACK));
            lblXPPlayerX.setName("lblXPPlayerX");
            lblXPPlayerX.setAlignment(Align.center);
            tableScores.add(lblXPPlayerX).width(60).padRight(20);
        }

        Image imgScorePlayerX  = new Image(context.atlas.findRegion("win"));
        tableScores.add(imgScorePlayerX).width(40);

        Label lblScorePlayerX  = new Label(String.valueOf(countScorePlayerX), new Label.LabelStyle(context.font28, Color.BLACK));
        lblScorePlayerX.setName("lblScorePlayerX");
        lblScorePlayerX.setAlignment(Align.center);
        tableScores.add(lblScorePlayerX).width(60).padRight(playersScoresDistance);

        Label lblScorePlayerO  = new Label(String.valueOf(countScorePlayerX), new Label.LabelStyle(context.font28, Color.BLACK));
        lblScorePlayerO.setName("lblScorePlayerO");
        lblScorePlayerO.setAlignment(Align.center);
        tableScores.add(lblScorePlayerO).width(60);

        Image imgScorePlayerO  = new Image(context.atlas.findRegion("win"));
        tableScores.add(imgScorePlayerO).width(40).padRight(20);

        if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE){

            Label lblXPPlayerO = new Label(xpPlayerO, new Label.LabelStyle(context.font28, Color.BLACK));
            lblXPPlayerO.setName("lblXPPlayerO");
            lblXPPlayerO.setAlignment(Align.center);
            tableScores.add(lblXPPlayerO).width(60);

            Image imgXPPlayerO  = new Image(context.atlas.findRegion("star"));
            tableScores.add(imgXPPlayerO).width(40);
        }

        stage.addActor(tableScores);


        // One Image per cell; x grows with the column and y falls with the row, so row 0 is at the
        // top. Example for 3x3, r = 0 and c = 2: x = 2·160 + 20 = 340 and y = H − 175 − 14 − 160 =
        // H − 349.
        for (int r = 0; r < context.getGameEngine().getBoardSize(); r++) {
            for (int c = 0; c < context.getGameEngine().getBoardSize(); c++) {

                final Image img = new Image();
                img.setWidth(pieceSize);
                img.setHeight(pieceSize);
                img.setX(c * (pieceSize + piecesSpace) + piecesLeftOffset);
                img.setY(getVirtualHeight() - boardTopOffset - piecesTopOffset - ((r + 1) * (pieceSize + piecesSpace)));
                // The "row_col" name is the only link between the actor and its cell. The click
                // handler parses it back, and resolveMove and refreshBoard look cells up by it.
                img.setName(r + "_" + c);

                img.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Gdx.app.log(TrisPadGame.TAG, "Click on " + img.getName());
                        boolean ok = false;
                        // Debounce: the first click is always accepted, and later clicks only when
                        // more than 300 ms have passed since the last accepted one.
                        if (lastClickMilliseconds == -1) {
                            ok = true;
                            lastClickMilliseconds = System.currentTimeMillis();
                        } else {
                            if ((System.currentTimeMillis() - lastClickMilliseconds) > 300) {
                                ok = true;
                                lastClickMilliseconds = System.currentTimeMillis();
                            }
                        }

                        if (ok) {
                            Image img = (Image) event.getListenerActor();
                            String[] values = img.getName().split("_");
                            // Parsing to byte works because indices are at most 8 on a 9x9 board.
                            byte r = Byte.valueOf(values[0]);
                            byte c = Byte.valueOf(values[1]);

                            // Clicks on occupied or blocked cells do nothing.
                            if (context.getGameEngine().getPieceState(r, c) == GameEngine.PIECESTATE_EMPTY) {
                                //Disabilito la pagina nelle partite online
                                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE) {
                                    // These go through context.enableDisableScreen, not the local
                                    // method, so they do not update the enabledScreen field.
                                    context.enableDisableScreen(false);
                                }

                                //Disabilito la pagina nelle partite contro l'android
                                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER) {
                                    context.enableDisableScreen(false);
                                }

                                // The piece placed belongs to whichever player the engine says is
                                // to move; the engine is updated before checkWinner reads it.
                                if (context.getGameEngine().isPlayer1Playing()) {
                                    img.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_x", context.themeIndex )));
                                    context.getGameEngine().setPieceState(r, c, GameEngine.PIECESTATE_X);
                                    if (context.soundEnabled) context.writeXSound.play(TrisPadGame.SOUND_VOLUME);
                                } else {
                                    img.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_o", context.themeIndex)));
                                    context.getGameEngine().setPieceState(r, c, GameEngine.PIECESTATE_O);
                                    if (context.soundEnabled) context.writeOSound.play(TrisPadGame.SOUND_VOLUME);
                                }

                                boolean hasWinner = checkWinner(true);

                                if (!hasWinner) {
                                    //Gioco automatico del giocatore 2 dell'android
                                    if (context.getGameEngine().isPlayer1Playing()
                                            && (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER
                                            || context.isFakePlayer)
                                            && !context.getGameEngine().isBoardFull()) {

                                        //Se il giocatore è fittizio aspetto un tempo casuale
                                        float delay = 0.5f;
                                        // A fake player waits 1, 1.5 or 2 s (0.5·nextInt(3) + 1),
                                        // and the Android opponent waits 0.5 s.
                                        if (context.isFakePlayer) delay = 0.5f * context.random.nextInt(3) + 1f;

                                        // Pending tasks are cleared before the reply is queued, so
                                        // at most one queued reply exists.
                                        Timer.instance().clear();
                                        Timer.schedule(new Timer.Task() {
                                            @Override
                                            public void run() {
                                                resolveMove();

                                                //Check del vincitore o del pareggio
                                                boolean hasWinner = checkWinner(true);
                                                // The screen is unlocked again only if the reply did
                                                // not end the match; otherwise checkWinner has
                                                // already locked it and started the result sequence.
                                                if (!hasWinner) {

                                                    //Riabilito la pagina dopo che il giocatore2 ha effettuato la mossa
                                                    context.enableDisableScreen(true);
                                                }
                                            }
                                        }, delay);
                                    }

                                    // The turn passes to the other side only in local two-player
                                    // games and in online games against a real opponent.
                                    if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS
                                            || (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE
                                                && !context.isFakePlayer)) {
                                        context.getGameEngine().switchPlayer();
                                        refreshCurrentPlayer();
                                    }
                                }
                            }

                            super.clicked(event, x, y);
                        }
                    }
                });

                stage.addActor(img);
            }
        }


        refreshScores();
        // Blocked cells held by the context are pushed into the engine before refreshBoard, so a
        // rebuilt online board draws them.
        if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE && context.blockedCells != null) context.getGameEngine().setBlockedCells(context.blockedCells);
        refreshBoard();
        // Reapplies the stored lock state through the context after the actors have been rebuilt.
        context.enableDisableScreen(enabledScreen);
        super.resize(width, height);
    }

    /**
     * Returns null for any board size other than the three supported ones.
     */
    private TextureRegion getBoardBackground() {
        TextureAtlas.AtlasRegion region;
        switch (context.getGameEngine().getBoardSize()) {
            case GameEngine.BOARD_SIZE_3X3:
                region = context.atlas.findRegion("tris_board_3x3");
                break;
            case GameEngine.BOARD_SIZE_6X6:
                region = context.atlas.findRegion("tris_board_6x6");
                break;
            case GameEngine.BOARD_SIZE_9X9:
                region = context.atlas.findRegion("tris_board_9x9");
                break;
            default:
                region = null;
        }

        return region;
    }

    /**
     * The engine chooses and records the move and returns {row, col}, or null when it places
     * nothing. This method only draws an O there and plays its sound, so it assumes the computer
     * side plays O.
     */
    private void resolveMove() {
        byte[] foundCell = context.getGameEngine().resolveMove();
        if (foundCell != null) {
            Image imgFound = stage.getRoot().findActor(foundCell[0] + "_" + foundCell[1]);
            imgFound.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_o", context.themeIndex)));
            if (context.soundEnabled) context.writeOSound.play(TrisPadGame.SOUND_VOLUME);
        }
    }

    /**
     * Unlocks the screen and removes the result dialog and win line by name; removing a name that
     * is absent is left to Helper.
     */
    public void closeModal() {
        enableDisableScreen(true);
        Helper.removeActor(GameScreen.this, "modal_border");
        Helper.removeActor(GameScreen.this, "modal_message");
        Helper.removeActor(GameScreen.this, "WinningLine");
    }

    /**
     * Looks the name labels up by name; it needs the labels built by resize.
     */
    public void refreshCurrentPlayer() {
        Label lblPlayerX = stage.getRoot().findActor("lblPlayerX");
        Label lblPlayerO = stage.getRoot().findActor("lblPlayerO");
        refreshCurrentPlayer( lblPlayerX, lblPlayerO);
    }

    /**
     * Highlights the side to move by giving its label the "label" background and clearing the
     * other's. Each label has its own LabelStyle, so changing one does not affect the other.
     */
    private void refreshCurrentPlayer(Label lblPlayerX,  Label lblPlayerO) {
        if (context.getGameEngine().isPlayer1Playing()) {
            lblPlayerX.getStyle().background = new TextureRegionDrawable(context.atlas.findRegion("label"));
            lblPlayerO.getStyle().background = null;
        }  else {
            lblPlayerX.getStyle().background = null;
            lblPlayerO.getStyle().background = new TextureRegionDrawable(context.atlas.findRegion("label"));
        }
    }

    /**
     * Draws a 15 px wide "tris_win" bar whose height is the line length. It starts upright, then
     * is rotated about its bottom-left corner and positioned from the winning run's row and
     * column. For straight lines the length is nMatches cell steps; for example, with 3 matches on
     * 3x3 it is 3·160 = 480 px.
     */
    public void showWinLine(int winningPosition, int positionTrisRow, int positionTrisCol) {

        Gdx.app.log(TrisPadGame.TAG, Helper.format("positionTrisRow : %s, positionTrisCol : %s", positionTrisRow, positionTrisCol));


        int nMatches = context.getGameEngine().getNMatches();

        int widthWinLine = 15;
        int lengthWinLine = (int)((nMatches) * (pieceSize + piecesSpace));

        // Integer division happens before the float conversion, so 9x9 cells give 24 rather than
        // 24.5.
        float halfPieceSize = pieceSize / 2;

        Image showWinLine = new Image();
        showWinLine.setName("WinningLine");
        showWinLine.setWidth(widthWinLine);
        showWinLine.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_win")));

        if (winningPosition == GameEngine.WINNING_POSITION_VERTICAL) {

            // The upright bar is centred on the column; 7 is about half the bar width. Its bottom
            // is placed from the bottom of the run, and for row 0 with nMatches equal to the board
            // size it sits 15 px above the board's bottom edge.
            showWinLine.setX(piecesLeftOffset + (positionTrisCol * (pieceSize + piecesSpace)) + halfPieceSize - 7);
            showWinLine.setY(getVirtualHeight() - boardTopOffset - getVirtualWidth() + widthWinLine - (pieceSize + piecesSpace) * (positionTrisRow + nMatches - context.getGameEngine().getBoardSize()));

        } else if (winningPosition == GameEngine.WINNING_POSITION_HORIZONTAL) {

            // Rotating by −90° makes the bar run rightwards from its x, so x is the left edge of
            // the starting column and y is half a cell below that row's top.
            showWinLine.rotateBy(-90f);
            showWinLine.setX(piecesLeftOffset - 7 + (positionTrisCol * (pieceSize + piecesSpace)));
            showWinLine.setY(getVirtualHeight() - boardTopOffset - (positionTrisRow * (pieceSize + piecesSpace))  - halfPieceSize - widthWinLine);

        } else if (winningPosition == GameEngine.WINNING_POSITION_OBLIQUE_RIGHT) {

            // A diagonal spans nMatches steps both ways, so its length is step·nMatches·√2,
            // shortened by a fifth of a cell. For 3x3 and 3 matches: (int)√(480²·2) = 678, and 678
            // − 30 = 648.
            lengthWinLine = (int)Math.sqrt(Math.pow(nMatches * (pieceSize + piecesSpace), 2) * 2) - pieceSize / 5;
            showWinLine.rotateBy(45f);
            // Rotated +45° the bar leans up and left, so it is anchored at the bottom-right corner
            // of the run: nMatches steps right of the start column and below the start row.
            showWinLine.setX(piecesLeftOffset - obliqueRightWinLineLeftOffset + ((pieceSize + piecesSpace) * (positionTrisCol + nMatches)));
            showWinLine.setY(getVirtualHeight() - boardTopOffset - obliqueRightWinLineTopOffset - ((pieceSize + piecesSpace) * (positionTrisRow + nMatches)));

        } else if (winningPosition == GameEngine.WINNING_POSITION_OBLIQUE_LEFT) {

            lengthWinLine = (int)Math.sqrt(Math.pow(nMatches * (pieceSize + piecesSpace), 2) * 2) - pieceSize / 5;
            showWinLine.rotateBy(-45f);
            // Rotated −45° the bar leans up and right, so it is anchored at the bottom-left corner
            // of the run. That corner lies nMatches − 1 columns left of positionTrisCol and
            // nMatches rows below positionTrisRow.
            showWinLine.setX(piecesLeftOffset - obliqueLeftWinLineLeftOffset + ((pieceSize + piecesSpace) * (positionTrisCol - nMatches + 1)));
            showWinLine.setY(getVirtualHeight() - boardTopOffset - obliqueLeftWinLineTopOffset -  ((pieceSize + piecesSpace) * (positionTrisRow + nMatches)));
        }

        showWinLine.setHeight(lengthWinLine);
        stage.addActor(showWinLine);
    }

    @Override
    protected void backButton() {
        super.backButton();
        askForExitCurrentGame();
    }


    /**
     * Asks for confirmation. Yes leaves for the main screen and may show an interstitial ad; no
     * restores the lock state that was in force before the dialog.
     */
    public void askForExitCurrentGame() {
        Helper.showConfirm(this, context.lang.getString("doYouWantToExitCurrentGame"), context.lang.getString("yes"), context.lang.getString("no"), new IConfirmListener() {
            @Override
            public void onConfirm() {
                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE) {
                }
                context.openMainScreen();

                context.getActionResolver().maybeShowInterstitial();

            }

            @Override
            public void onCancel() {
                context.enableDisableScreen(enabledScreen);
            }
        });
    }

    /**
     * Called after the engine has started a new match, so refreshBoard clears leftover pieces by
     * giving empty cells a null drawable.
     */
    protected void restartGame() {

        Helper.removeActor(GameScreen.this, "WinningLine");
        closeModal();

        //Se gioca l'android come player2 faccio partire la sua mossa
        if ((context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER || context.isFakePlayer) && !context.getGameEngine().isPlayer1Playing()) {
            if (context.isFakePlayer) {
                context.fakePlayerLevel = context.random.nextInt(4);
                context.getGameEngine().setLevel(context.fakePlayerLevel);
            }
            resolveMove();
            context.getGameEngine().switchPlayer();
            refreshCurrentPlayer();
        }

        refreshCurrentPlayer();
        refreshBoard();
    }


    /**
     * Redraws every cell from engine state: X, O and blocked cells get their textures and empty
     * cells are cleared. Every "row_col" actor must already exist.
     */
    public void refreshBoard() {
        for (int r = 0; r < context.getGameEngine().getBoardSize(); r++) {
            for (int c = 0; c < context.getGameEngine().getBoardSize(); c++) {
                Image img = stage.getRoot().findActor(r + "_" + c);
                if (context.getGameEngine().getPieceState(r, c) == GameEngine.PIECESTATE_X) {
                    img.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_x", context.themeIndex)));
                }else if (context.getGameEngine().getPieceState(r, c) == GameEngine.PIECESTATE_O) {
                    img.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_o", context.themeIndex)));
                }else if (context.getGameEngine().getPieceState(r, c) == GameEngine.PIECESTATE_BLOCKED) {
                    img.setDrawable(new TextureRegionDrawable(context.atlas.findRegion("tris_blocked")));
                } else if (context.getGameEngine().getPieceState(r, c) == GameEngine.PIECESTATE_EMPTY) {
                    img.setDrawable(null);
                }
            }
        }
    }

    /**
     * result[0] is 1 when X wins, 2 when O wins and 0 for a draw. result[1] is passed to the
     * dialog, and result[2..4] describe the win line. In online games the score and XP change only
     * when callMatchCompleted is false. In the other games they change only when it is true.
     * Returns true when the match is over, a draw included, so that no further move is made.
     */
    public boolean checkWinner(boolean callMatchCompleted) {
        boolean hasWinner = false;

        int[] result = context.getGameEngine().checkWinner();
        if (result[0] == GameEngine.WINNER_PLAYER_X) {

            showWinLine(result[2], result[3], result[4]);

            if ((context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE && !callMatchCompleted)
                || (context.getGameEngine().getGameType() != GameEngine.GAMETYPE_2PLAYERS_ONLINE && callMatchCompleted) ) {

                countScorePlayerX++;

                // Win and lose sounds are played only when the screen has a local side, which
                // excludes local two-player games. X's win sounds as a win on this device only
                // when it plays X.
                if (context.getGameEngine().getGameType() != GameEngine.GAMETYPE_2PLAYERS) {
                    if (context.amIPlayerX) {
                        if (context.soundEnabled) context.winSound.play(TrisPadGame.SOUND_VOLUME);
                    } else {
                        if (context.soundEnabled) context.loseSound.play(TrisPadGame.SOUND_VOLUME);
                    }
                }

                //Ricalcolo i nuovi XP
                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE ) {
                    // Online, the XP change is applied and both XP labels are redrawn at once.
                    Helper.recalculateNewXP(context, true);
                    refreshXPs();
                }

                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER && callMatchCompleted) {
                    Helper.recalculateNewSaveGameLocal(context, true);
                }


                refreshScores();
            }

            showAnimationWinLose(result[1]);
            enableDisableScreen(false);
            hasWinner = true;
        } else if (result[0] == GameEngine.WINNER_PLAYER_O) {

            showWinLine(result[2], result[3], result[4]);

            if ((context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE && !callMatchCompleted)
                    || (context.getGameEngine().getGameType() != GameEngine.GAMETYPE_2PLAYERS_ONLINE && callMatchCompleted)) {

                countScorePlayerO++;

                if (context.getGameEngine().getGameType() != GameEngine.GAMETYPE_2PLAYERS) {
                    // The mirror of the X branch: an O win is a win for this device only when it
                    // does not play X.
                    if (!context.amIPlayerX) {
                        if (context.soundEnabled) context.winSound.play(TrisPadGame.SOUND_VOLUME);
                    } else {
                        if (context.soundEnabled) context.loseSound.play(TrisPadGame.SOUND_VOLUME);
                    }
                }

                //Ricalcolo i nuovi XP
                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE ) {
                    Helper.recalculateNewXP(context, false);
                    refreshXPs();
                }

                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER && callMatchCompleted) {
                    Helper.recalculateNewSaveGameLocal(context, false);
                }
                refreshScores();
            }


            showAnimationWinLose(result[1]);
            enableDisableScreen(false);
            hasWinner = true;
        } else if (result[0] == GameEngine.WINNER_PLAYER_DRAW) {

            // Draws count only in 1-player games, where the tally is saved immediately; no score
            // counter changes.
            if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER && callMatchCompleted) {
                context.saveGameLocal.drawCount++;
                //Salvo il gioco corrente
                context.saveSaveGameLocal();
            }

            showAnimationWinLose(result[1]);
            enableDisableScreen(false);
            hasWinner = true;
        }


        return hasWinner;
    }

    /**
     * Stores the flag as well as showing or hiding the disabled overlay, so that resize and the
     * exit dialog can restore it later.
     */
    public void enableDisableScreen(boolean enabled) {

        enabledScreen = enabled;
        if (enabled) {
            Helper.hideDisabledScreen(this);
        } else {
            Helper.showDisabledScreen(this);
        }

    }

    /**
     * Safe to call before the stage exists and in modes without XP labels: the name lookup is
     * checked for null. The opponent's label is on the O side when this device plays X, and on the
     * X side otherwise.
     */
    public void refreshOpponentXP(int xp) {
        if (stage != null && stage.getRoot() != null) {
            String opponentActorName;
            if (context.amIPlayerX) {
                opponentActorName = "lblXPPlayerO";
            } else {
                opponentActorName = "lblXPPlayerX";
            }

            Label lblXP = stage.getRoot().findActor(opponentActorName);
            if (lblXP != null) lblXP.setText(String.valueOf(xp));
        }
    }

    /**
     * Does nothing while the context holds no blocked cells; otherwise it loads them into the
     * engine and redraws the board.
     */
    public void refreshBlockedCells() {
        if (context.blockedCells != null) {
            context.getGameEngine().setBlockedCells(context.blockedCells);
            refreshBoard();
        }
    }

}
