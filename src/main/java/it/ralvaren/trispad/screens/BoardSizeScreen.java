/*
 * Screen where the player picks a 3x3, 6x6 or 9x9 board before a game starts. Each resize clears
 * the stage and rebuilds a dimmed background and a bordered table holding a prompt and three
 * buttons. A button stores its size in the shared context.boardSize and then routes on the
 * engine's current game type. One player goes on to LevelScreen, which reads that stored size
 * later. Two players go straight to the game. Back returns to the main screen.
 */
package it.ralvaren.trispad.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import it.ralvaren.trispad.GameEngine;
import it.ralvaren.trispad.TrisPadGame;

public class BoardSizeScreen extends BaseScreen {
	public BoardSizeScreen(TrisPadGame context){
		super(context);
	}
	
	@Override
	public void resize(int width, int height) {
		// The whole layout is rebuilt on every resize, so clearing first keeps actors from an
		// earlier call from piling up.
		stage.clear();
		
        Image imgBackground = new Image(context.atlas.findRegion("background"));
        imgBackground.setY(0f);
        imgBackground.setX(0f);
        imgBackground.setWidth(512f);
        imgBackground.setHeight(1024f);
        // All four channels at 0.3 darken the background and make it partly transparent behind the
        // menu.
        imgBackground.setColor(0.3f, 0.3f, 0.3f, 0.3f);
		stage.addActor(imgBackground);
		
		Table table = new Table();
		// Places the 620-high table so its top sits 60 units below the virtual top edge; with a
		// virtual height of 800, y = 800 - 620 - 60 = 120.
		table.setY(getVirtualHeight() - 620f - 60f);
		// Centres the 500-wide table; with a virtual width of 512, x = (512 - 500) / 2 = 6.
		table.setX((getVirtualWidth() - 500f) / 2f);
		table.setWidth(500f);
		table.setHeight(620f);
		table.setBackground(new NinePatchDrawable(context.atlas.createPatch("border_no_background")));		
		stage.addActor(table);
		
		TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.font = context.font46;
		buttonStyle.fontColor = Color.BLACK;
		buttonStyle.up = new NinePatchDrawable(context.atlas.createPatch("border"));
		buttonStyle.down = new NinePatchDrawable(context.atlas.createPatch("border"));
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = context.font35;
		labelStyle.fontColor = Color.BLACK;
		
        Label lblMessage = new Label(context.lang.getString("selectBoardSize"), labelStyle);
        lblMessage.setWrap(true);
        lblMessage.setAlignment(Align.center);
        table.add(lblMessage).width(350f).height(60f).row();
        // padTop sets the table's own top padding rather than a cell's, so each later call
        // replaces this value and the last call, 8, is what applies.
        table.padTop(5f);
		
        // The label pairs board size with the run length shown, e.g. "6x6 (4 ...)" on a six by six
        // board.
        TextButton boardSize3x3 = new TextButton("3x3 (3 " + context.lang.getString("inARow") + ")", buttonStyle);
        table.add(boardSize3x3).width(350f).height(100f).row();
        table.padTop(8f);
        TextButton boardSize6x6 = new TextButton("6x6 (4 " + context.lang.getString("inARow") + ")", buttonStyle);
        table.add(boardSize6x6).width(350f).height(100f).row();
        table.padTop(8f);
        TextButton boardSize9x9 = new TextButton("9x9 (5 " + context.lang.getString("inARow") + ")", buttonStyle);
        table.add(boardSize9x9).width(350f).height(100f).row();
        table.padTop(8f);
        
        // The three listeners differ only in the size constant they store.
        boardSize3x3.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The size must be stored before navigating, because the next screen reads it from
				// the context rather than receiving it as an argument.
				context.boardSize = GameEngine.BOARD_SIZE_3X3;
                // Any game type other than one or two players leaves the click without navigation.
                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER) {
                    context.openLevelScreen();
                } else if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS) {
                    // Two-player games skip level selection, and LEVEL_EASY is passed as the level
                    // argument.
                    context.openGameScreen(GameEngine.GAMETYPE_2PLAYERS, GameEngine.LEVEL_EASY);
                }
			}
		});

        boardSize6x6.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                context.boardSize = GameEngine.BOARD_SIZE_6X6;
                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER) {
                    context.openLevelScreen();
                } else if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS) {
                    context.openGameScreen(GameEngine.GAMETYPE_2PLAYERS, GameEngine.LEVEL_EASY);
                }
            }
        });

        boardSize9x9.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                context.boardSize = GameEngine.BOARD_SIZE_9X9;
                if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_1PLAYER) {
                    context.openLevelScreen();
                } else if (context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS) {
                    context.openGameScreen(GameEngine.GAMETYPE_2PLAYERS, GameEngine.LEVEL_EASY);
                }
            }
        });

		// Called after every actor has been added to the stage.
		super.resize(width, height);
	}

    /**
     * Back leads to the main screen instead of the previous screen in a history.
     */
    @Override
    protected void backButton() {
        super.backButton();
        context.openMainScreen();
    }
}
