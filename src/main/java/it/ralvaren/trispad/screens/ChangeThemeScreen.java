/*
 * Screen listing the visual themes as clickable tiles, each showing that theme's X and O images.
 * Each resize clears the stage and rebuilds the layout. A theme's XP threshold grows linearly with
 * its number. Locked themes appear faded with their threshold. Clicking a locked theme shows an
 * alert, while clicking an unlocked one stores context.themeIndex, saves preferences and opens the
 * profile screen. Back also opens the profile screen.
 */
package it.ralvaren.trispad.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import it.ralvaren.trispad.Helper;
import it.ralvaren.trispad.TrisPadGame;
import it.ralvaren.trispad.interfaces.IAlertListener;

public class ChangeThemeScreen extends BaseScreen {
	public ChangeThemeScreen(TrisPadGame context){
		super(context);
	}

	@Override
	public void resize(int width, int height) {
		stage.clear();

        Image imgBackground = new Image(context.atlas.findRegion("background"));
        imgBackground.setY(0f);
        imgBackground.setX(0f);
        imgBackground.setWidth(512f);
        imgBackground.setHeight(1024f);
        imgBackground.setColor(0.3f, 0.3f, 0.3f, 0.3f);
        stage.addActor(imgBackground);

		Table table = new Table();
		table.setY(getVirtualHeight() - 620f - 60f);
		table.setX((getVirtualWidth() - 500f) / 2f);
		table.setWidth(500f);
		table.setHeight(620f);
		table.setBackground(new NinePatchDrawable(context.atlas.createPatch("border_no_background")));		
		stage.addActor(table);
		
		Label.LabelStyle labelStyle35 = new Label.LabelStyle();
		labelStyle35.font = context.font35;
		labelStyle35.fontColor = Color.BLACK;
        Label lblSelectThemeLabel = new Label(context.lang.getString("selectTheme"), labelStyle35);
        lblSelectThemeLabel.setAlignment(Align.center);
        // colspan(2) lets the header span both tile columns, since the tiles below are laid out
        // two per row.
        table.add(lblSelectThemeLabel).width(450f).height(50f).padTop(5f).padBottom(5f).colspan(2).row();

        Label.LabelStyle labelStyle30 = new Label.LabelStyle();
        labelStyle30.font = context.font30;
        labelStyle30.fontColor = Color.BLACK;

        // Themes are numbered from 1 to N_THEMES inclusive, and the same number selects the
        // indexed atlas regions.
        for (int t = 1; t <= TrisPadGame.N_THEMES; t++) {
            final int index = t;
            // For example, theme 1 needs START_XP and theme 3 needs START_XP + 2 *
            // UNBLOCK_THEME_STEP.
            final int requiredXP = TrisPadGame.START_XP + (t - 1) * TrisPadGame.UNBLOCK_THEME_STEP;
            final Table btnChangeTheme = new Table();
            btnChangeTheme.setBackground(new NinePatchDrawable(context.atlas.createPatch("border")));
            Image imgTrisX = new Image(context.atlas.findRegion("tris_x", t));
            btnChangeTheme.add(imgTrisX).width(85f).height(85f);
            final Image imgTrisO = new Image(context.atlas.findRegion("tris_o", t));
            btnChangeTheme.add(imgTrisO).width(85f).height(85f).row();

            // Theme 1 is never locked, whatever maxXP holds; any other theme is locked while the
            // best XP is below its threshold.
            if (t != 1 && context.saveGame.maxXP < requiredXP) {
                imgTrisO.setColor(1f, 1f, 1f, 0.5f);
                imgTrisX.setColor(1f, 1f, 1f, 0.5f);
                Label lblRequiredXP = new Label(Helper.format(context.lang.getString("requiredXP"), requiredXP), labelStyle30);
                // The requirement label goes on a second tile row spanning both image columns.
                btnChangeTheme.add(lblRequiredXP).colspan(2);
            } else {
                imgTrisO.setColor(1f, 1f, 1f, 1f);
                imgTrisX.setColor(1f, 1f, 1f, 1f);
            }

            btnChangeTheme.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The lock is checked again at click time against the current maxXP, not with
                    // the value seen when the tile was built.
                    if (index != 1 && context.saveGame.maxXP < requiredXP) {
                        Helper.showAlert(ChangeThemeScreen.this, Helper.format(context.lang.getString("msgNoEnoughXPForTheme"), context.saveGame.maxXP, requiredXP), context.lang.getString("ok"),
                                new IAlertListener() {
                                    // The alert only informs, so dismissing it does nothing.
                                    @Override
                                    public void onOk() {

                                    }
                                });
                    } else {
                        context.themeIndex = index;
                        // The theme is saved before the profile screen opens, so the choice
                        // persists.
                        context.savePreferences(false);
                        context.openProfileScreen();
                    }
                }
            });

            // Even-numbered tiles end a row and odd ones get right padding, so themes 1 and 2
            // share the first row and 3 and 4 the next.
            if (index > 1 && t % 2 == 0)
            	table.add(btnChangeTheme).height(135f).row();
            else
            	table.add(btnChangeTheme).height(135f).padRight(10f);
        }

		super.resize(width, height);
	}

    @Override
    protected void backButton() {
        super.backButton();
        context.openProfileScreen();
    }
}
