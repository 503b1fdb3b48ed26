/*
 * Shows the online-play choice between a random opponent and a friend challenge, with a row of
 * icons and captions below it. Each choice stores a flag on the shared game context and opens the
 * board size screen. Back returns to the main menu. As on the other screens, resize clears the
 * stage and rebuilds every actor and listener.
 */
package it.ralvaren.trispad.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import it.ralvaren.trispad.TrisPadGame;

public class OptionsPlayOnline extends BaseScreen {
	private ImageTextButton btnSignInPlayServices;
	private ImageTextButton btnAchievements;
	private ImageTextButton btnLeaderboard;
	private ImageTextButton btnMatches;
	/**
	 * Kept as fields so the caption labels created in resize stay reachable after that call
	 * returns.
	 */
	private Label lblAchievements;
	private Label lblLeaderboard;
	private Label lblMatches;
	private Label lblConnectDisconnect;
	
	public OptionsPlayOnline(TrisPadGame context) {
		super(context);
	}
	
	public void refreshSignInState() {
	}
	
    @Override
    public void resize(int width, int height) {
    	stage.clear();
    	
    	Image imgBackground = new Image(context.atlas.findRegion("background"));
    	imgBackground.setY(0);
    	imgBackground.setX(0);
    	imgBackground.setWidth(512f);
    	imgBackground.setHeight(1024f);
    	imgBackground.setColor(0.3f, 0.3f, 0.3f, 0.3f);
    	stage.addActor(imgBackground);
    	
    	Table table = new Table();
    	// Puts the 620-high table's top edge 60 units below the top; a virtual height of 1024
    	// gives y = 1024 - 620 - 60 = 344.
    	table.setY(getVirtualHeight() - 620 - 60);
    	table.setX((getVirtualWidth() - 500) / 2);
    	table.setWidth(500f);
    	table.setHeight(620f);
    	table.setBackground(new NinePatchDrawable(context.atlas.createPatch("border_no_background")));    			
    	stage.addActor(table);

    	// One style is shared by both choice buttons, with the same nine-patch for pressed and
    	// released, so pressing shows no visual change.
    	TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
    	buttonStyle.font = context.font46;
    	buttonStyle.fontColor = Color.BLACK;
    	buttonStyle.up = new NinePatchDrawable(context.atlas.createPatch("border"));
    	buttonStyle.down = new NinePatchDrawable(context.atlas.createPatch("border"));

    	
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = context.font35;
        style.fontColor = Color.BLACK;
        
    	Label lblMessage = new Label(context.lang.getString("selectOpponent"), style);
    	lblMessage.setWrap(true);        
    	lblMessage.setAlignment(Align.center);
    	table.add(lblMessage).width(500).height(105).row();
    	table.padTop(8f);
    	
    	TextButton txtRandom = new TextButton(context.lang.getString("randomOpponent"), buttonStyle);
    	// colspan(2) lets the button span two columns of this table.
    	table.add(txtRandom).width(300).height(105).colspan(2).padBottom(30).padLeft(5).padRight(5).row();

    	TextButton txtFriends = new TextButton(context.lang.getString("challengeYourFriend"), buttonStyle);
    	table.add(txtFriends).width(300).height(105).colspan(2).padBottom(30).padLeft(5).padRight(5).row();

    	txtRandom.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The opponent kind is set before the board size screen opens, so it is already
				// stored on the context when that screen appears.
				context.isRandomOpponent = true;
				context.openBoardSizeScreen();
			}
    	});    	

    	txtFriends.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				context.isRandomOpponent = false;				
				context.openBoardSizeScreen(); 
			}
    	});

    	Table tablePlayServices = new Table();

    	tablePlayServices.add(btnSignInPlayServices).width(110).height(110).padLeft(5).padRight(5);		
		tablePlayServices.add(btnAchievements).width(110).height(110).padRight(5);
		tablePlayServices.add(btnLeaderboard).width(110).height(110).padRight(5);
		tablePlayServices.add(btnMatches).width(110).height(110).padRight(5);
		tablePlayServices.row();

		Label.LabelStyle labelStyle = new Label.LabelStyle();
    	labelStyle.font = context.font20;
    	labelStyle.fontColor = Color.BLACK;

    	// The first caption starts as the disconnect text and sits under the first icon cell.
    	lblConnectDisconnect = new Label(context.lang.getString("disconnect"), labelStyle);
    	lblConnectDisconnect.setAlignment(Align.center);
		tablePlayServices.add(lblConnectDisconnect).width(110).height(20).padRight(5);

		lblAchievements = new Label(context.lang.getString("achievements"), labelStyle);
		lblAchievements.setAlignment(Align.center);
		tablePlayServices.add(lblAchievements).width(110).height(20).padRight(5);

		lblLeaderboard = new Label(context.lang.getString("leaderboard"), labelStyle);
		lblLeaderboard.setAlignment(Align.center);
		tablePlayServices.add(lblLeaderboard).width(110).height(20).padRight(5);

		lblMatches = new Label(context.lang.getString("matches"), labelStyle);
		lblMatches.setAlignment(Align.center);
		// The four captions line up under the four icon cells of the row above, in the same order.
		tablePlayServices.add(lblMatches).width(110).height(20);
				
		table.add(tablePlayServices).padTop(15);
		
		// Called after the caption labels for this pass have been assigned.
		refreshSignInState();
		
        super.resize(width, height);
    }	
	
	@Override
	protected void backButton() {
		super.backButton();
		// Back always leads to the main menu, after the base handling has run.
		context.openMainScreen();
	}	
	
}
