/*
 * Shows the player's profile: a table of statistics with one column from the online save record
 * (context.saveGame) and one from the local record (context.saveGameLocal), plus a preview of the
 * current theme that opens the theme screen when clicked. The whole widget tree is built inside
 * resize rather than once, so the values shown are read from the save records at the moment of the
 * latest resize. The back button leaves for the main screen.
 */
package it.ralvaren.trispad.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import it.ralvaren.trispad.TrisPadGame;

public class ProfileScreen extends BaseScreen {

    public ProfileScreen(TrisPadGame context) {
        super(context);
    }

    @Override
    public void resize(int width, int height) {
        // The stage is emptied first because each resize rebuilds every actor; without this, each
        // resize would stack a second copy of the layout on top of the old one.
        stage.clear();

        // The background has a fixed size of 512 by 1024 at the origin and is not scaled to the
        // virtual size.
        Image imgBackground = new Image(context.atlas.findRegion("background"));
        imgBackground.setY(0);
        imgBackground.setX(0);
        imgBackground.setWidth(512);
        imgBackground.setHeight(1024);
        // The tint darkens the image to 30% of its color and makes it 30% opaque, so it stays
        // faint behind the stats.
        imgBackground.setColor(0.3f, 0.3f,0.3f,0.3f);
        stage.addActor(imgBackground);

        Table table = new Table();
        // This puts the table's top edge 60 units below the top of the virtual area; with a
        // virtual height of 1024, y is 1024 - 620 - 60 = 344 and the top edge sits at 964.
        table.setY(getVirtualHeight() - 620.0f - 60.0f);
        // This centers the 500-wide table; with a virtual width of 512 the table starts at x = 6.
        table.setX((getVirtualWidth() - 500.0f) / 2.0f);
        table.setWidth(500);
        table.setHeight(620);
        table.setBackground(new NinePatchDrawable(context.atlas.createPatch("border_no_background")));
        stage.addActor(table);

        Label.LabelStyle labelStyleName = new Label.LabelStyle();
        labelStyleName.font = context.font35;
        labelStyleName.fontColor = Color.BLACK;

        // The value style differs from the name style only by the "label" background, which frames
        // each number.
        Label.LabelStyle labelStyleValue = new Label.LabelStyle();
        labelStyleValue.font = context.font35;
        labelStyleValue.fontColor = Color.BLACK;
        labelStyleValue.background = new TextureRegionDrawable(context.atlas.findRegion("label"));

        Label.LabelStyle labelStyleTitle = new Label.LabelStyle();
        labelStyleTitle.font = context.font50;
        labelStyleTitle.fontColor = Color.BLACK;

        Label.LabelStyle labelStyleHeader = new Label.LabelStyle();
        labelStyleHeader.font = context.font35;
        labelStyleHeader.fontColor = Color.MAGENTA;

        Label lblProfileOnlineLabel = new Label(context.lang.getString("profile"), labelStyleTitle);
        lblProfileOnlineLabel.setAlignment(Align.center);
        // The title spans all three columns, and row() closes the row so the headers start a new
        // one.
        table.add(lblProfileOnlineLabel).width(500).height(80).colspan(3).row();

        // The empty header sits above the row-name column so that "online" and "local" line up
        // over their value columns.
        Label lblHeader1 = new Label("", labelStyleHeader);
        lblHeader1.setAlignment(Align.center);
        table.add(lblHeader1).width(150).height(30);

        Label lblHeader2 = new Label(context.lang.getString("online"), labelStyleHeader);
        lblHeader2.setAlignment(Align.center);
        table.add(lblHeader2).width(120).height(30);

        Label lblHeader3 = new Label(context.lang.getString("local"), labelStyleHeader);
        lblHeader3.setAlignment(Align.center);
        table.add(lblHeader3).width(120).height(30).row();

        // The XP row name is a nested table holding a 150-wide label and a 50-wide star icon, 200
        // in all, the width that the name cells of the later rows use.
        Table tableXPLabel = new Table();
        Label lblXPLabel = new Label(context.lang.getString("xp"), labelStyleName);
        lblXPLabel.setAlignment(Align.left);
        tableXPLabel.add(lblXPLabel).width(150).height(70);
        Image imgXP = new Image(new TextureRegionDrawable(context.atlas.findRegion("star")));
        tableXPLabel.add(imgXP).width(50).height(50);
        table.add(tableXPLabel).width(200).height(70);

        // Each count is turned into text once, so the label does not change when the save data
        // changes until the next resize.
        Label lblXP = new Label(String.valueOf(context.saveGame.xp), labelStyleValue);
        lblXP.setAlignment(Align.center);
        table.add(lblXP).width(120).height(70).padLeft(10);

        // The local column has no XP value; this empty label, with no background, only fills the
        // third cell so the row keeps three columns.
        Label lblXPLocal = new Label("", labelStyleName);
        lblXPLocal.setAlignment(Align.center);
        table.add(lblXPLocal).width(120).height(70).padLeft(10).row();


        // The win row uses the same label-plus-icon layout as the XP row, here with the "win"
        // icon.
        Table tableWinCountLabel = new Table();
        Label lblWinCountLabel = new Label(context.lang.getString("win"), labelStyleName);
        lblWinCountLabel.setAlignment(Align.left);
        tableWinCountLabel.add(lblWinCountLabel).width(150).height(80);
        Image imgWin = new Image(new TextureRegionDrawable(context.atlas.findRegion("win")));
        tableWinCountLabel.add(imgWin).width(50).height(50);
        table.add(tableWinCountLabel).width(200).height(70);

        Label lblWinCount = new Label(String.valueOf(context.saveGame.winCount), labelStyleValue);
        lblWinCount.setAlignment(Align.center);
        table.add(lblWinCount).width(120).height(70).padLeft(5);

        Label lblWinCountLocal = new Label(String.valueOf(context.saveGameLocal.winCount), labelStyleValue);
        lblWinCountLocal.setAlignment(Align.center);
        table.add(lblWinCountLocal).width(120).height(70).padLeft(5).row();

        // The remaining stat rows (win in a row, lose, draw) follow one pattern: a 200-wide name,
        // then the online value and the local value, each 120 wide.
        Label lblWinInRowLabel = new Label(context.lang.getString("winInRow"), labelStyleName);
        lblWinInRowLabel.setAlignment(Align.left);
        table.add(lblWinInRowLabel).width(200).height(70);

        Label lblWinInRow = new Label(String.valueOf(context.saveGame.winInRowCount), labelStyleValue);
        lblWinInRow.setAlignment(Align.center);
        table.add(lblWinInRow).width(120).height(70).padLeft(5);

        Label lblWinInRowLocal = new Label(String.valueOf(context.saveGameLocal.winInRowCount), labelStyleValue);
        lblWinInRowLocal.setAlignment(Align.center);
        table.add(lblWinInRowLocal).width(120).height(70).padLeft(5).row();

        Label lblLoseCountLabel = new Label(context.lang.getString("lose"), labelStyleName);
        lblLoseCountLabel.setAlignment(Align.left);
        table.add(lblLoseCountLabel).width(200).height(70);

        Label lblLoseCount = new Label(String.valueOf(context.saveGame.loseCount), labelStyleValue);
        lblLoseCount.setAlignment(Align.center);
        table.add(lblLoseCount).width(120).height(70).padLeft(5);

        Label lblLoseCountLocal = new Label(String.valueOf(context.saveGameLocal.loseCount), labelStyleValue);
        lblLoseCountLocal.setAlignment(Align.center);
        table.add(lblLoseCountLocal).width(120).height(70).padLeft(5).row();

        Label lblDrawCountLabel = new Label(context.lang.getString("draw"), labelStyleName);
        lblDrawCountLabel.setAlignment(Align.left);
        table.add(lblDrawCountLabel).width(200).height(70);

        Label lblDrawCount = new Label(String.valueOf(context.saveGame.drawCount), labelStyleValue);
        lblDrawCount.setAlignment(Align.center);
        table.add(lblDrawCount).width(120).height(70).padLeft(5);

        Label lblDrawCountLocal = new Label(String.valueOf(context.saveGameLocal.drawCount), labelStyleValue);
        lblDrawCountLocal.setAlignment(Align.center);
        table.add(lblDrawCountLocal).width(120).height(70).padLeft(5).row();

        Label lblThemeLabel = new Label(context.lang.getString("theme"), labelStyleName);
        lblThemeLabel.setAlignment(Align.left);
        table.add(lblThemeLabel).width(200).height(70);

        // A plain table acts as the theme button: its border patch and two images are the button's
        // look, and the listener below makes the whole area clickable.
        Table btnChangeTheme = new Table();
        btnChangeTheme.setBackground(new NinePatchDrawable(context.atlas.createPatch("border")));
        // The indexed lookup picks the X and O regions that match the current theme index.
        Image imgTrisX = new Image(context.atlas.findRegion("tris_x", context.themeIndex));
        btnChangeTheme.add(imgTrisX).width(110).height(110);
        Image imgTrisO = new Image(context.atlas.findRegion("tris_o", context.themeIndex));
        btnChangeTheme.add(imgTrisO).width(110).height(110);
        btnChangeTheme.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                context.openChangeThemeScreen();
            }
        });
        // colspan(2) lets the preview span both the online and the local column.
        table.add(btnChangeTheme).width(240).height(135).colspan(2).padLeft(10).row();


        // The base resize is called only after the new actors have been added to the stage.
        super.resize(width, height);
    }

    @Override
    protected void backButton() {
        // The base back handling runs first, then the main screen is opened.
        super.backButton();
        context.openMainScreen();
    }

}
