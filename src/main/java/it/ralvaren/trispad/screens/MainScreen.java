/*
 * Builds the main menu on a scene2d stage: mode buttons that choose a game type and open the board
 * size screen, a privacy button, and a row with more-apps, share and sound-toggle icons. resize
 * tears down and rebuilds every actor, so all layout and listeners live there. The share dialog is
 * a set of actors with fixed names; showShareOnSelection adds them, and closeShareOnSelection
 * removes them by those names. backButton checks whether the dialog's border actor exists to
 * decide between closing the dialog and asking to exit the game.
 */
package it.ralvaren.trispad.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import it.ralvaren.trispad.GameEngine;
import it.ralvaren.trispad.Helper;
import it.ralvaren.trispad.TrisPadGame;
import it.ralvaren.trispad.interfaces.IConfirmListener;

public class MainScreen extends BaseScreen {
	/**
	 * Assigned on every rebuild; refreshSoundIcon finds the button by its actor name, not through
	 * this field.
	 */
	private ImageTextButton btnSoundOnOff;
	
	public MainScreen(TrisPadGame context) {
		super(context);
	}

	@Override
	public void resume() {
		super.resume();
		// Coming back to the menu discards whatever game state the context had saved.
		context.resetSavedGameState();
	}

    @Override
    public void resize(int width, int height) {
    	// The whole tree is rebuilt on each resize, so an open share dialog is dropped and every
    	// listener is attached again.
    	stage.clear();
    	
    	Image imgBackground = new Image(context.atlas.findRegion("background"));
    	imgBackground.setY(0);
    	imgBackground.setX(0);
    	imgBackground.setWidth(512f);
    	imgBackground.setHeight(1024f);
    	// Color is multiplied into the texture, so both the tint and the alpha of 0.3 dim the
    	// background behind the menu.
    	imgBackground.setColor(0.3f, 0.3f, 0.3f, 0.3f);
    	stage.addActor(imgBackground);
    	
    	Table table = new Table();
    	// Puts the table's top edge 60 units below the top of the virtual area; a virtual height
    	// of 1024 gives y = 1024 - 720 - 60 = 244.
    	table.setY(getVirtualHeight() - 720 - 60);
    	table.setX((getVirtualWidth() - 500) / 2);
    	table.setWidth(500f);
    	table.setHeight(720f);
    	table.setBackground(new NinePatchDrawable(context.atlas.createPatch("border_no_background")));    			
    	stage.addActor(table);
    	
    	ImageTextButton btnPlay1Player = new ImageTextButton(context.lang.getString("play1Player"), Helper.getImageTextButtonStyle(this, "profile"));
		btnPlay1Player.getImageCell().width(70);
		btnPlay1Player.getLabel().setAlignment(Align.left);
		btnPlay1Player.getLabelCell().width(260).padLeft(5);    	
    	table.add(btnPlay1Player).width(400).height(120).row();
		// padTop on a Table sets the table's own top padding, so repeating it after each row
		// leaves it at 10 and adds no space between rows.
		table.padTop(10);
		
    	ImageTextButton btnPlay2Players = new ImageTextButton(context.lang.getString("play2Players"), Helper.getImageTextButtonStyle(this, "play_2_players"));
		btnPlay2Players.getImageCell().width(70);
		btnPlay2Players.getLabel().setAlignment(Align.left);
		btnPlay2Players.getLabelCell().width(260).padLeft(5);    	
    	table.add(btnPlay2Players).width(400).height(120).row();
		table.padTop(10);

		ImageTextButton btnPrivacyPolicy = new ImageTextButton(context.lang.getString("privacy"), Helper.getImageTextButtonStyle(this, "shield"));
		btnPrivacyPolicy.getImageCell().width(70);
		btnPrivacyPolicy.getLabel().setAlignment(Align.left);
		btnPrivacyPolicy.getLabelCell().width(260).padLeft(5);    			
    	table.add(btnPrivacyPolicy).width(400).height(120).row();
		table.padTop(10);
    			
        btnPlay1Player.addListener(new ClickListener() {
        	@Override
    		public void clicked(InputEvent event, float x, float y) {
        		super.clicked(event, x, y);
        		// The game type is stored on the engine before the board size screen opens, and
        		// both mode buttons share that screen.
        		context.getGameEngine().setGameType(GameEngine.GAMETYPE_1PLAYER);
        		context.openBoardSizeScreen();
    		}	
		});
        btnPlay2Players.addListener(new ClickListener() {
        	@Override
    		public void clicked(InputEvent event, float x, float y) {
        		super.clicked(event, x, y);
        		context.getGameEngine().setGameType(GameEngine.GAMETYPE_2PLAYERS);
        		context.openBoardSizeScreen();
    		}	
		});
        btnPrivacyPolicy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				context.getActionResolver().showConsentForm();
			}
		});
        
        Table tableOtherButtons = new Table();
        
        ImageTextButton btnOtherGames = new ImageTextButton("", Helper.getImageTextButtonStyle(this, "other_apps"));
        btnOtherGames.addListener(new ClickListener() {
        	@Override
    		public void clicked(InputEvent event, float x, float y) {
        		context.getActionResolver().showMoreAppsGames();
			}
        });
        tableOtherButtons.add(btnOtherGames).width(110).height(110).padLeft(5).padRight(5);
        
        ImageTextButton btnShare = new ImageTextButton("", Helper.getImageTextButtonStyle(this, "share"));
        btnShare.addListener(new ClickListener() {
        	@Override
    		public void clicked(InputEvent event, float x, float y) {
        		showShareOnSelection();
			}
		});
        tableOtherButtons.add(btnShare).width(110).height(110).padRight(5);

        btnSoundOnOff = new ImageTextButton("", Helper.getImageTextButtonStyle(this, "sound_on"));
        // refreshSoundIcon depends on this name to find the button.
        btnSoundOnOff.setName("btnSoundOnOff");
        btnSoundOnOff.addListener(new ClickListener() {
        	@Override
    		public void clicked(InputEvent event, float x, float y) {
        		// The flag flips first, so refreshSoundIcon draws the new state, and
        		// savePreferences then writes that new value.
        		context.soundEnabled = !context.soundEnabled;
        		refreshSoundIcon();
        		context.savePreferences(false);
			}        	
        });
        tableOtherButtons.add(btnSoundOnOff).width(110).height(110).padRight(5);
        
        tableOtherButtons.row();
        
		// A single style instance is shared by all three captions under the icon row.
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = context.font20;
		labelStyle.fontColor = Color.BLACK;
		
		Label lblOtherGames = new Label(context.lang.getString("otherGames"), labelStyle);
		lblOtherGames.setAlignment(Align.center);
        // The captions form a second row, one label under each 110-wide icon cell, in the same
        // order as the icons.
        tableOtherButtons.add(lblOtherGames).width(100).height(20);

        Label lblShare = new Label(context.lang.getString("share"), labelStyle);
        lblShare.setAlignment(Align.center);
        tableOtherButtons.add(lblShare).width(100).height(20);
        
        Label lblSound = new Label(context.lang.getString("sound"), labelStyle);
        lblSound.setAlignment(Align.center);
        tableOtherButtons.add(lblSound).width(100).height(20);
        
        table.add(tableOtherButtons).padTop(30).row();      

        // Runs only after the sound button and the other actors have been added to the stage.
        context.restorePreferences();
        
        // Called last so the base screen handles a stage that already holds the rebuilt actors.
        super.resize(width, height);		
    }
    
    /**
     * Removes the dialog by the names set in showShareOnSelection, so those names must stay in
     * step. If the dialog is not open, the removals have nothing to find.
     */
    private void closeShareOnSelection() {
    	Helper.hideDisabledScreen(this);
    	
    	Helper.removeActor(this, "share_on_border");
    	Helper.removeActor(this, "share_on_message");
    	Helper.removeActor(this, "share_on_facebook");
    	Helper.removeActor(this, "share_on_google_plus");
    	Helper.removeActor(this, "share_on_twitter");
    }
    
    private void showShareOnSelection() {
    	
    	// Clearing any earlier dialog first keeps a second tap on share from stacking two dialogs.
    	closeShareOnSelection();
    	
    	
    	Helper.showDisabledScreen(this);

        Table tableDialog = new Table();
        tableDialog.setBackground(new NinePatchDrawable(context.atlas.createPatch("border")));
        // Centres the 450×550 dialog; a virtual height of 1024 gives y = (1024 - 550) / 2 = 237.
        tableDialog.setY((getVirtualHeight() - 550) / 2);
        tableDialog.setX((getVirtualWidth() - 450) / 2);
        tableDialog.setWidth(450);
        tableDialog.setHeight(550);
        // backButton looks for this name to tell whether the dialog is open.
        tableDialog.setName("share_on_border");
                
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = context.font35;
        style.fontColor = Color.BLACK;

        Label lblMessage = new Label(context.lang.getString("msgShareOnSelection"), style);
        lblMessage.setName("share_on_message");
        lblMessage.setWrap(true);
        lblMessage.setAlignment(Align.center);
        
        tableDialog.add(lblMessage).width(400f).row();        

        
        ImageTextButton btnShareOnFacebook = new ImageTextButton(context.lang.getString("facebook"), Helper.getImageTextButtonStyle(this, "facebook"));
        btnShareOnFacebook.setName("share_on_facebook");
        btnShareOnFacebook.getImageCell().width(70).padLeft(10);
        btnShareOnFacebook.getLabel().setAlignment(Align.left);
        btnShareOnFacebook.getLabelCell().width(200).padLeft(10);

        btnShareOnFacebook.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		super.clicked(event, x, y);
        		// The dialog and its disabled overlay are removed before the share call, so the
        		// menu is usable again when control returns.
        		closeShareOnSelection();
        		context.getActionResolver().callShareOn(TrisPadGame.SHARE_ON_FACEBOOK);
			}	
		});
                
        tableDialog.add(btnShareOnFacebook).width(400).height(120).padTop(20).padBottom(20).row();
        
        ImageTextButton btnShareOnGooglePlus = new ImageTextButton(context.lang.getString("google_plus"), Helper.getImageTextButtonStyle(this, "google_plus"));
        btnShareOnGooglePlus.setName("share_on_google_plus");
        btnShareOnGooglePlus.getImageCell().width(70).padLeft(10);
        btnShareOnGooglePlus.getLabel().setAlignment(Align.left);
        btnShareOnGooglePlus.getLabelCell().width(200).padLeft(10);

        btnShareOnGooglePlus.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		super.clicked(event, x, y);
        		closeShareOnSelection();
        		context.getActionResolver().callShareOn(TrisPadGame.SHARE_ON_GOOGLE_PLUS);
			}	
		});
                
        tableDialog.add(btnShareOnGooglePlus).width(400).height(120).padBottom(20).row();

        ImageTextButton btnShareOnTwitter = new ImageTextButton(context.lang.getString("twitter"), Helper.getImageTextButtonStyle(this, "twitter"));
        btnShareOnTwitter.setName("share_on_twitter");
        btnShareOnTwitter.getImageCell().width(70).padLeft(10);
        btnShareOnTwitter.getLabel().setAlignment(Align.left);
        btnShareOnTwitter.getLabelCell().width(200).padLeft(10);

        btnShareOnTwitter.addListener(new ClickListener() {
        	@Override
        	public void clicked(InputEvent event, float x, float y) {
        		super.clicked(event, x, y);
        		closeShareOnSelection();
        		context.getActionResolver().callShareOn(TrisPadGame.SHARE_ON_TWITTER);
			}	
		});
                
        tableDialog.add(btnShareOnTwitter).width(400).height(120).row();
        
        stage.addActor(tableDialog);    	
    }    
	
    /**
     * Swaps the up and down images on the button's existing style for the current sound flag.
     * Before resize has built the button, the lookup returns null and nothing changes.
     */
    public void refreshSoundIcon() {
    	ImageTextButton btnSoundOnOff = stage.getRoot().findActor("btnSoundOnOff");
		if (btnSoundOnOff != null) {
			ImageTextButton.ImageTextButtonStyle style = btnSoundOnOff.getStyle();
			if (context.soundEnabled) {
				style.imageUp = new TextureRegionDrawable(context.atlas.findRegion("sound_on"));
				style.imageDown = new TextureRegionDrawable(context.atlas.findRegion("sound_on"));
			}
			else {
				style.imageUp = new TextureRegionDrawable(context.atlas.findRegion("sound_off"));
				style.imageDown = new TextureRegionDrawable(context.atlas.findRegion("sound_off"));
			}				
		}    	    	
    }

	@Override
	protected void backButton() {
		super.backButton();

		// While the share dialog is open, back closes only the dialog. A second back then reaches
		// the exit prompt.
		if (Helper.existsActor(this, "share_on_border"))
			closeShareOnSelection();
		else
			askForExitEntireGame();
	}
	
	/**
	 * Open a dialog to ask the end user if he wants to exit the entire game
	 */
    public void askForExitEntireGame() {
    	// Exiting happens only on confirm, through the action resolver; the cancel callback does
    	// nothing further here.
    	Helper.showConfirm(this, context.lang.getString("doYouWantToExitGame"), context.lang.getString("yes"), context.lang.getString("no"), new IConfirmListener() {
			@Override
			public void onConfirm() {
				context.getActionResolver().exitGame();				
			}
			@Override
			public void onCancel() {
			}
    	});
	}	
	
}
