/*
 * Screen where a one-player game's difficulty is chosen, reached from BoardSizeScreen. Each resize
 * clears the stage and rebuilds a dimmed background and a bordered table holding a prompt and four
 * level buttons. Each button marks the local player as X and opens a one-player game at its level.
 * The board size is not passed here; the game screen relies on context.boardSize, which
 * BoardSizeScreen set earlier. Back returns to board size selection.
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

public class LevelScreen extends BaseScreen {
	public LevelScreen(TrisPadGame context){
		super(context);
	}
	
	@Override
	public void resize(int width, int height) {
		// Clearing first keeps earlier layouts from stacking, because each resize rebuilds
		// everything.
		stage.clear();
		
        Image imgBackground = new Image(context.atlas.findRegion("background"));
        imgBackground.setY(0f);
        imgBackground.setX(0f);
        imgBackground.setWidth(512f);
        imgBackground.setHeight(1024f);
        imgBackground.setColor(0.3f, 0.3f, 0.3f, 0.3f);
		stage.addActor(imgBackground);
		
		Table table = new Table();
		// Same placement as the other menu screens: the table's top sits 60 units below the
		// virtual top; with a height of 800, y = 120.
		table.setY(getVirtualHeight() - 620f - 60f);
		// With a virtual width of 512, x = (512 - 500) / 2 = 6, centring the table.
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
		
        Label lblMessage = new Label(context.lang.getString("selectLevel"), labelStyle);
        lblMessage.setWrap(true);
        lblMessage.setAlignment(Align.center);
        table.add(lblMessage).width(350f).height(60f).row();
        // Each padTop call replaces the table's top padding, so only the final value of 8 takes
        // effect.
        table.padTop(5f);
		
        TextButton levelEasy = new TextButton(context.lang.getString("easy"), buttonStyle);
        table.add(levelEasy).width(350f).height(100f).row();
        table.padTop(8f);
        TextButton levelMedium = new TextButton(context.lang.getString("medium"), buttonStyle);
        table.add(levelMedium).width(350f).height(100f).row();
        table.padTop(8f);
        TextButton levelHard = new TextButton(context.lang.getString("hard"), buttonStyle);
        table.add(levelHard).width(350f).height(100f).row();
        table.padTop(8f);
        TextButton levelImpossible = new TextButton(context.lang.getString("impossible"), buttonStyle);
        table.add(levelImpossible).width(350f).height(100f).row();
        table.padTop(8f);

        // The four listeners differ only in the level constant they pass.
        levelEasy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// amIPlayerX is set before the game screen opens, so every level starts with the
				// human as X.
				context.amIPlayerX = true;
				// The game type is fixed as one player, since two-player games bypass this screen.
				context.openGameScreen(GameEngine.GAMETYPE_1PLAYER, GameEngine.LEVEL_EASY);
			}
		});

        levelMedium.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                context.amIPlayerX = true;
                context.openGameScreen(GameEngine.GAMETYPE_1PLAYER, GameEngine.LEVEL_MEDIUM);
            }
        });

        levelHard.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                context.amIPlayerX = true;
                context.openGameScreen(GameEngine.GAMETYPE_1PLAYER, GameEngine.LEVEL_HARD);
            }
        });

        levelImpossible.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                context.amIPlayerX = true;
                context.openGameScreen(GameEngine.GAMETYPE_1PLAYER, GameEngine.LEVEL_IMPOSSIBLE);
            }
        });
		
		// The base resize runs after all actors exist on the stage.
		super.resize(width, height);
	}

    /**
     * Back goes to board size selection so the size can be picked again; the size stored in the
     * context stays until a new one is chosen.
     */
    @Override
    protected void backButton() {
        super.backButton();
        context.openBoardSizeScreen();
    }
}
