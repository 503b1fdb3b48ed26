package it.ralvaren.trispad.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;

import it.ralvaren.trispad.TrisPadGame;

/**
 * Base of every screen: a stage laid out in a fixed 512 x 1024 virtual area, which the viewport
 * keeps whole on any window size. Subclasses rebuild the stage in resize and call super.resize
 * last. The back key (Escape on a desktop) reaches backButton unless a wait dialog is up.
 */
public abstract class BaseScreen implements Screen {
    private static final float VIRTUAL_WIDTH = 512f;
    private static final float VIRTUAL_HEIGHT = 1024f;

    public TrisPadGame context;
    public Stage stage;
    public boolean isWaitVisible = false;

    public BaseScreen(TrisPadGame context) {
        this.context = context;
        // The key is handled by the stage itself, since stage.clear() drops listeners on its root.
        this.stage = new Stage(new FitViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT)) {
            @Override
            public boolean keyDown(int keyCode) {
                if ((keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) && !isWaitVisible) {
                    backButton();
                    return true;
                }
                return super.keyDown(keyCode);
            }
        };
    }

    public float getVirtualWidth() {
        return VIRTUAL_WIDTH;
    }

    public float getVirtualHeight() {
        return VIRTUAL_HEIGHT;
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // White behind the faded backgrounds keeps the screens' black text readable.
        ScreenUtils.clear(1f, 1f, 1f, 1f);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Timed moves and results belong to the screen being left.
        Timer.instance().clear();
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    protected void backButton() {
    }
}
