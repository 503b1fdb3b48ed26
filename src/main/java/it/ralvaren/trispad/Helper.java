/*
 * Collects static helpers for a scene2d game: %s-style string formatting, modal dialogs placed on
 * a BaseScreen's stage, big-endian int/byte conversion, and updates to XP and local statistics
 * after a game. Dialogs are built from actors with fixed names, such as modal_background for the
 * overlay and modal_border for the box. Every show and close method finds and removes them by
 * those names, so a show call replaces whatever dialog box is already on stage. The statistic
 * updates change the context's save objects in place, and only the local variant writes them out,
 * through saveSaveGameLocal.
 */
package it.ralvaren.trispad;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import it.ralvaren.trispad.interfaces.IAlertListener;
import it.ralvaren.trispad.interfaces.IConfirmListener;
import it.ralvaren.trispad.screens.BaseScreen;

public class Helper {
	/**
	 * Fills each %s in order with the next argument's string form, e.g. format("a%sb%s", 1, 2)
	 * gives "a1b2". Searching runs over the template only, so an argument that contains %s is not
	 * expanded again. The count of markers and arguments must match exactly, or
	 * IllegalArgumentException is thrown.
	 */
	public static String format(String string, Object... objects) {
		int replaceCount = 0;
		StringBuilder sb = new StringBuilder();
		int newIndex = 0, oldIndex = 0;
		while ((newIndex = string.indexOf("%s", oldIndex)) != -1) {
			if (objects.length <= replaceCount)
				throw new IllegalArgumentException(
						"There is more replace patterns than arguments!");
			sb.append(string.substring(oldIndex, newIndex) + objects[replaceCount++]);
			oldIndex = newIndex + "%s".length();
		}
		if (objects.length > replaceCount)
			throw new IllegalArgumentException(
					"There is more arguments than replace patterns!");

		// Appends the tail after the last marker, or the whole template when it has no marker.
		sb.append(string.substring(oldIndex));
		return sb.toString();
	}
	
    public static void showDisabledScreen(final BaseScreen baseScreen){
    	//per evitare duplicazioni se richiamato piu volte
    	hideDisabledScreen(baseScreen);
    	      	
    	Image imgBackground = new Image(baseScreen.context.atlas.findRegion("background_disabled"));
    	imgBackground.setWidth(baseScreen.getVirtualWidth());
    	imgBackground.setHeight(baseScreen.getVirtualHeight());
    	
		// Online two-player games show the overlay fully opaque; in other modes it has alpha 0 but
		// is still added over the whole virtual screen.
		if (baseScreen.context.getGameEngine().getGameType() == GameEngine.GAMETYPE_2PLAYERS_ONLINE){
			imgBackground.setColor(1, 1, 1, 1);
		}
		else{
			imgBackground.setColor(1, 1, 1, 0);
		}

    	// This name is what hideDisabledScreen and every close method use to find and remove the
    	// overlay.
    	imgBackground.setName("modal_background");
    	baseScreen.stage.getRoot().addActor(imgBackground);
    }
    
    public static void hideDisabledScreen(final BaseScreen baseScreen){
    	removeActor(baseScreen, "modal_background");
    }
    
    /**
     * Shows a one-button message dialog over the overlay; the listener runs only when that button
     * is clicked.
     */
    public static void showAlert(final BaseScreen baseScreen, final String message, final String buttonOk, final IAlertListener listener){
    	closeAlert(baseScreen);
    	
    	showDisabledScreen(baseScreen);
    	
    	final Table tableDialog = new Table();
    	tableDialog.setBackground(new NinePatchDrawable(baseScreen.context.atlas.createPatch("border")));
    	// Centers the 440x300 box: on a virtual screen 800 wide and 480 high it sits at x = 180, y
    	// = 90.
    	tableDialog.setY((baseScreen.getVirtualHeight() - 300)/2);
		tableDialog.setX((baseScreen.getVirtualWidth() - 440)/2);
		tableDialog.setWidth(440);
		tableDialog.setHeight(300);
		tableDialog.setName("modal_border");
		
    	LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = baseScreen.context.font30;
		labelStyle.fontColor = Color.BLACK;

		Label lblMessage = new Label(message, labelStyle);
		lblMessage.setName("modal_message");
		lblMessage.setWrap(true);
		lblMessage.setAlignment(Align.center);
		// row() ends the message row, so the button is laid out on a line below it.
		tableDialog.add(lblMessage).width(420).padBottom(25).padLeft(15).padRight(15).row();

    	TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
    	buttonStyle.font = baseScreen.context.font46;
    	buttonStyle.fontColor = Color.BLACK;
    	buttonStyle.up = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));
    	buttonStyle.down = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));

    	final TextButton btnOk = new TextButton(buttonOk, buttonStyle);
    	btnOk.setName("modal_ok");
    	btnOk.addListener(new ClickListener(){
    		public void clicked(InputEvent event, float x, float y)
    		{
    		    super.clicked(event, x, y);
    			
    			// The dialog closes before onOk runs, so a dialog shown from onOk stays visible.
    			// listener must not be null.
       			closeAlert(baseScreen);
    			listener.onOk(); 				
    		}
    	});    	
    	tableDialog.add(btnOk).width(180).height(100).padLeft(25).padRight(3);
    	
    	baseScreen.stage.addActor(tableDialog);
    }
    
    /**
     * Removing modal_border detaches the whole dialog table together with the label and button
     * inside it.
     */
    private static void closeAlert(final BaseScreen baseScreen){
    	hideDisabledScreen(baseScreen);
    	removeActor(baseScreen, "modal_border");    	
    	removeActor(baseScreen, "modal_message");
   		removeActor(baseScreen, "modal_ok");
    }
    
    /**
     * Uses the same layout as showAlert but with two buttons that share one style. Either click
     * closes the dialog first and then calls onConfirm or onCancel, so listener must not be null.
     */
    public static void showConfirm(final BaseScreen baseScreen, final String message, final String buttonConfirm, final String buttonCancel, final IConfirmListener listener){
    	closeConfirm(baseScreen);
    	
    	showDisabledScreen(baseScreen);
    	
    	final Table tableDialog = new Table();
    	tableDialog.setBackground(new NinePatchDrawable(baseScreen.context.atlas.createPatch("border")));
    	tableDialog.setY((baseScreen.getVirtualHeight() - 300)/2);
		tableDialog.setX((baseScreen.getVirtualWidth() - 440)/2);
		tableDialog.setWidth(440);
		tableDialog.setHeight(300);
		tableDialog.setName("modal_border");
		
    	LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = baseScreen.context.font35;
		labelStyle.fontColor = Color.BLACK;

		Label lblMessage = new Label(message, labelStyle);
		lblMessage.setName("modal_message");
		lblMessage.setWrap(true);
		lblMessage.setAlignment(Align.center);
		// colspan(2) lets the message span both button cells in the row beneath it.
		tableDialog.add(lblMessage).width(420).colspan(2).padBottom(25).padLeft(15).padRight(15).row();

    	TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
    	buttonStyle.font = baseScreen.context.font46;
    	buttonStyle.fontColor = Color.BLACK;
    	buttonStyle.up = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));
    	buttonStyle.down = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));

    	final TextButton btnConfirm = new TextButton(buttonConfirm, buttonStyle);
    	btnConfirm.setName("modal_confirm");
    	btnConfirm.addListener(new ClickListener(){
    		public void clicked(InputEvent event, float x, float y)
    		{
    		    super.clicked(event, x, y);
    		    closeConfirm(baseScreen);
    		    listener.onConfirm();
    		}
    	});
    	tableDialog.add(btnConfirm).width(180).height(100).padLeft(25).padRight(3);
    	
    	final TextButton btnCancel = new TextButton(buttonCancel, buttonStyle);
    	btnCancel.setName("modal_cancel");
    	btnCancel.addListener(new ClickListener(){
    		public void clicked(InputEvent event, float x, float y)
    		{
    		    super.clicked(event, x, y);
    		    closeConfirm(baseScreen);
    		    listener.onCancel();
    		}
    	});    	
    	tableDialog.add(btnCancel).width(180).height(100).padLeft(3).padRight(25);
    	
    	baseScreen.stage.addActor(tableDialog);
    }
    
    private static void closeConfirm(final BaseScreen baseScreen){
    	hideDisabledScreen(baseScreen);   	
    	removeActor(baseScreen, "modal_border");
    	removeActor(baseScreen, "modal_message");
   		removeActor(baseScreen, "modal_confirm");
   		removeActor(baseScreen, "modal_cancel");
    }

    /**
     * Does nothing when the screen, its stage or the root is null, or when no actor has that name.
     * findActor also searches nested actors, but removal goes through the root group, so only an
     * actor that is a direct child of the root is detached.
     */
    public static void removeActor(final BaseScreen baseScreen, final String actorName){  		
    	if (baseScreen != null &&
    		baseScreen.stage != null &&
    		baseScreen.stage.getRoot() != null){
    		Actor actor = baseScreen.stage.getRoot().findActor(actorName);
    		if (actor != null){
    			baseScreen.stage.getRoot().removeActor(actor);
    		}
    	}
    }
    
    /**
     * Unlike the other dialogs, the wait box has no buttons and goes away only when closeWait is
     * called.
     */
    public static void showWait(final BaseScreen baseScreen, final String message){
    	closeWait(baseScreen);
    	
    	baseScreen.isWaitVisible = true;
    	showDisabledScreen(baseScreen);

    	final Table tableDialog = new Table();
    	tableDialog.setBackground(new NinePatchDrawable(baseScreen.context.atlas.createPatch("border")));
    	tableDialog.setY((baseScreen.getVirtualHeight() - 200)/2);
		tableDialog.setX((baseScreen.getVirtualWidth() - 450)/2);
		tableDialog.setWidth(450);
		tableDialog.setHeight(200);
		tableDialog.setName("modal_border");
		
    	LabelStyle labelStyle = new LabelStyle();
		labelStyle.font = baseScreen.context.font35;
		labelStyle.fontColor = Color.BLACK;

		Label lblMessage = new Label(message, labelStyle);
		lblMessage.setName("modal_message");
		lblMessage.setWrap(true);
		lblMessage.setAlignment(Align.center);
		tableDialog.add(lblMessage).width(440).padLeft(5).padRight(5).row();
    	
    	baseScreen.stage.addActor(tableDialog);
    }
    
    /**
     * Clears the flag and removes the box but leaves the modal_background overlay on stage;
     * hideDisabledScreen or the next dialog removes it.
     */
    public static void closeWait(final BaseScreen baseScreen){
		baseScreen.isWaitVisible = false;
    	removeActor(baseScreen, "modal_border");
    	removeActor(baseScreen, "modal_message");
    }
    
	/**
	 * Big-endian: the most significant byte goes first, so 258 becomes {0, 0, 1, 2} and -1 becomes
	 * four bytes of -1.
	 */
	public static byte[] intToByteArray(int value) {
	    byte[] ret = new byte[4];
	    ret[3] = (byte) (value & 0xFF);
	    ret[2] = (byte) ((value >> 8) & 0xFF);
	    ret[1] = (byte) ((value >> 16) & 0xFF);
	    ret[0] = (byte) ((value >> 24) & 0xFF);
	    return ret;
    }
	
	/**
	 * Reverses intToByteArray by reading array[0..3] as big-endian. & 0xff stops negative bytes
	 * from sign-extending, so byte -1 counts as 255 and {-1, -1, -1, -1} wraps back to -1. The
	 * array needs at least four elements, and any beyond the fourth are ignored.
	 */
	public static int byteArrayToInt(byte[] array) {
	    return	(array[3] & 0xff) +
	    		((array[2] & 0xff) << 8) +
	    		((array[1] & 0xff) << 16) +
	    		((array[0] & 0xff) << 24);
	}
	
	/**
	 * Updates the win or loss count and the streak in saveGame, then recomputes XP against the
	 * opponent's XP; draws are not counted here.
	 */
	public static void recalculateNewXP(final TrisPadGame context, boolean winX){
		// the local player won if the winning side is the one he plays
		boolean win = winX == context.amIPlayerX;
		
		if (win){
			context.saveGame.winCount++;
			context.saveGame.winInRowCount++;
		}
		else{
			context.saveGame.loseCount++;
			context.saveGame.winInRowCount = 0;
		}

		int oldXP = context.saveGame.xp;
		
		context.saveGame.xp = Helper.calculateNewXP(context.saveGame.xp, context.opponentXP, win);
		
		// A fake opponent's XP moves the other way by the same amount: if the player goes from 100
		// to 110 the opponent drops by 10, and a loss from 100 to 90 raises it by 10.
		if (context.isFakePlayer){
			context.opponentXP += (oldXP - context.saveGame.xp);
		}		
	}
	
	public static void recalculateNewSaveGameLocal(final TrisPadGame context, boolean winX){
		// the local player won if the winning side is the one he plays
		boolean win = winX == context.amIPlayerX;
		
		//in qualsiasi caso salvo le statistiche	
		if (win){
			context.saveGameLocal.winCount++;
			context.saveGameLocal.winInRowCount++;
			// A win adds to the general streak and to the streak for the current difficulty;
			// LEVEL_IMPOSSIBLE has no streak counter of its own.
			if (context.getGameEngine().getDifficultyGame() == GameEngine.LEVEL_EASY){
				context.saveGameLocal.winInRowEasyCount++;
			}
			else if (context.getGameEngine().getDifficultyGame() == GameEngine.LEVEL_MEDIUM){
				context.saveGameLocal.winInRowMediumCount++;
			}
			else if (context.getGameEngine().getDifficultyGame() == GameEngine.LEVEL_HARD){
				context.saveGameLocal.winInRowHardCount++;
			}
		}
		else{
			context.saveGameLocal.loseCount++;
			context.saveGameLocal.winInRowCount = 0;
			// A loss always resets the general streak, but resets the per-level streaks only when
			// the difficulty is not LEVEL_IMPOSSIBLE, so losing on that level keeps the current
			// points.
			if (context.getGameEngine().getDifficultyGame() != GameEngine.LEVEL_IMPOSSIBLE){
				context.saveGameLocal.winInRowEasyCount = 0;
				context.saveGameLocal.winInRowMediumCount = 0;
				context.saveGameLocal.winInRowHardCount = 0;					
			}
		}
		//in qualsiasi caso aggiorno il punteggio
		context.saveGameLocal.points = context.saveGameLocal.winInRowEasyCount + context.saveGameLocal.winInRowMediumCount * 2 + context.saveGameLocal.winInRowHardCount * 3;
		// points, set just above as easy + 2 × medium + 3 × hard streaks (2 easy and 1 medium give
		// 4), can only raise maxPoints, which keeps the best value reached.
		if (context.saveGameLocal.points > context.saveGameLocal.maxPoints){
			context.saveGameLocal.maxPoints = context.saveGameLocal.points;
		}
		
		// Writes the local save after every call, win or loss.
		context.saveSaveGameLocal();
	}
	
	/**
	 * A win adds 10% of the opponent's XP and a loss takes 10% of the player's own XP. Each amount
	 * is rounded down to a multiple of 5 with a minimum of 5, and the total is then truncated
	 * toward zero to a multiple of 5.
	 */
	public static int calculateNewXP(int currXP, int opponentXP, boolean win){
		int value = 0;
		if (win){
			// Opponent at 230: 230 * 10 / 100 = 23 and 23 / 5 * 5 = 20, so a player at 100 moves
			// to 120.
			value = (opponentXP * 10 / 100) / 5 * 5;
		}
		else{
			value = (currXP * 10 / 100) / 5 * 5;
		}
		// Moves every result by at least 5, even when 10% would round down to 0.
		if (value < 5){
			value = 5;
		}
		if (!win){
			value *= -1;
		}
		currXP += value;		
		// Integer division truncates toward zero. A loss from 137 takes 10 and gives 127, stored
		// as 125. A loss from 3 gives -2, stored as 0, while a loss from 0 gives -5, so XP can go
		// negative.
		currXP = currXP / 5 * 5;
		return currXP;
	}
	
    /**
     * Builds a new style for a bordered button whose icon is the atlas region with that name and
     * index; the same icon is used pressed and unpressed.
     */
    public static ImageTextButtonStyle getImageTextButtonStyle(final BaseScreen baseScreen, String imgName, int index){
    	ImageTextButtonStyle buttonStyle = new ImageTextButtonStyle();
    	buttonStyle.font = baseScreen.context.font46;
    	buttonStyle.fontColor = Color.BLACK;
    	buttonStyle.up = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));
    	buttonStyle.down = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));
    	buttonStyle.imageUp = new TextureRegionDrawable(baseScreen.context.atlas.findRegion(imgName, index));
    	buttonStyle.imageDown = new TextureRegionDrawable(baseScreen.context.atlas.findRegion(imgName, index));
    	return buttonStyle;
    }
    
    /**
     * Same style, with the region looked up by name alone.
     */
    public static ImageTextButtonStyle getImageTextButtonStyle(final BaseScreen baseScreen, String imgName){
    	ImageTextButtonStyle buttonStyle = new ImageTextButtonStyle();
    	buttonStyle.font = baseScreen.context.font46;
    	buttonStyle.fontColor = Color.BLACK;
    	buttonStyle.up = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));
    	buttonStyle.down = new NinePatchDrawable(baseScreen.context.atlas.createPatch("border"));
    	buttonStyle.imageUp = new TextureRegionDrawable(baseScreen.context.atlas.findRegion(imgName));
    	buttonStyle.imageDown = new TextureRegionDrawable(baseScreen.context.atlas.findRegion(imgName));
    	return buttonStyle;
    }
    
    /**
     * Reports whether an actor with that name exists anywhere under the root, at any depth;
     * returns false when the screen, stage or root is null.
     */
    public static boolean existsActor(final BaseScreen baseScreen, final String actorName){  		
    	boolean exists = false;
    	if (baseScreen != null &&
    		baseScreen.stage != null &&
    		baseScreen.stage.getRoot() != null){
    		Actor actor = baseScreen.stage.getRoot().findActor(actorName);
    		if (actor != null){
    			exists = true;
    		}
    	}
    	
    	return exists;
    }   
}
