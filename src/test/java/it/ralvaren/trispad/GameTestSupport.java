package it.ralvaren.trispad;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;

import it.ralvaren.trispad.interfaces.IActionResolver;
import it.ralvaren.trispad.screens.BaseScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs a TrisPadGame on the headless backend with a mocked GL and a 512 x 1024 window, and drives
 * it from the render thread the way a player does: touches on the screen's stage and the back key.
 */
public abstract class GameTestSupport {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the game asked of the platform, one entry a call. */
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    protected TrisPadGame game;
    private App app;
    /**
     * Filled by the default uncaught exception handler; timeouts attach it as the cause, so a
     * crash on the render thread shows up instead of a bare timeout.
     */
    private volatile Throwable failure;
    /**
     * Volatile because start writes it from the test thread and call reads it from both threads.
     */
    private volatile Thread renderThread;

    private static class App extends HeadlessApplication {
        App(TrisPadGame game, HeadlessApplicationConfiguration config) {
            super(game, config);
        }

        /**
         * Waits up to 5 seconds for the loop thread to end after exit, so the old game is stopped
         * before the next test builds its own.
         */
        void stop() throws InterruptedException {
            exit();
            mainLoopThread.join(5000);
        }
    }

    /**
     * Each platform method appends its name and arguments to calls; for example reportNewGame(0,
     * 3, 3) becomes "reportNewGame 0 3 3".
     */
    protected TrisPadGame newGame() {
        return new TrisPadGame(new IActionResolver() {
            public void showToast(String msg, boolean longDuration) { calls.add("showToast " + msg); }
            public void exitGame() { calls.add("exitGame"); }
            public void showMoreAppsGames() { calls.add("showMoreAppsGames"); }
            public void callShareOn(byte socialNetwork) { calls.add("callShareOn " + socialNetwork); }
            public void gameStarted() { calls.add("gameStarted"); }
            public void showConsentForm() { calls.add("showConsentForm"); }
            public void maybeShowInterstitial() { calls.add("maybeShowInterstitial"); }
            public void reportNewGame(int players, int boardSize, int level) { calls.add("reportNewGame " + players + " " + boardSize + " " + level); }
        });
    }

    protected void start(TrisPadGame game) throws Exception {
        this.game = game;
        // Catches errors thrown on any thread without a handler of its own, the render loop
        // included.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> failure = error);
        GL20 gl = mock(GL20.class);
        // A mock returns 0 for every int, so non-zero handles and a status of 1 written into the
        // query buffer make the game's shaders count as compiled and linked.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Argument 2 is the IntBuffer the status goes into, at index 0.
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        Gdx.gl = Gdx.gl20 = gl;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The folder is given relative to the home directory, which is where the headless
        // backend's external files start.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(folder.getRoot().toPath()).toString();
        app = new App(game, config);
        // renderThread is still null here, so the task is posted; the thread that runs it is the
        // loop thread, and later calls made on it run directly.
        renderThread = call(Thread::currentThread);
        Graphics graphics = mock(Graphics.class);
        when(graphics.getWidth()).thenReturn(512);
        when(graphics.getHeight()).thenReturn(1024);
        // Replaces the Graphics the backend installed, so width and height read 512 and 1024.
        Gdx.graphics = graphics;
        // The game sets its first screen in create, which runs on the loop thread.
        waitFor(() -> game.getScreen() != null);
        // The first screen may have been laid out before the window size above was in place.
        run(() -> screen().stage.getViewport().update(512, 1024, true));
    }

    @After
    public void stopGame() throws Exception {
        // Drops timed tasks still pending, so a scheduled move cannot fire while the game shuts
        // down.
        Timer.instance().clear();
        // app stays null when start was never reached.
        if (app != null) app.stop();
    }

    protected <T> T call(Callable<T> task) throws Exception {
        // On the render thread the task runs inline, since a posted runnable would only run after
        // the current one returns and the wait below would never end.
        if (Thread.currentThread() == renderThread) return task.call();
        List<Object> result = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.add(task.call());
            } catch (Throwable e) {
                result.add(e);
            }
            done.countDown();
        });
        // Ten seconds with no answer means the loop is stuck or has died.
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("render thread stopped", failure);
        if (result.get(0) instanceof Throwable) throw new AssertionError((Throwable) result.get(0));
        // A null result is allowed and comes back as null.
        @SuppressWarnings("unchecked") T value = (T) result.get(0);
        return value;
    }

    protected void run(Runnable task) throws Exception {
        call(() -> { task.run(); return null; });
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked on the render thread every 20 ms for up to ten seconds, so it
        // always sees state between frames.
        long end = System.currentTimeMillis() + 10000;
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out", failure);
            Thread.sleep(20);
        }
    }

    protected void waitForScreen(Class<?> type) throws Exception {
        waitFor(() -> type.isInstance(game.getScreen()));
    }

    /** The current screen; read it on the render thread. */
    protected BaseScreen screen() {
        // Every screen the game shows extends BaseScreen.
        return (BaseScreen) game.getScreen();
    }

    protected Actor find(Predicate<Actor> test) throws Exception {
        // Searches from the stage root, root included.
        return call(() -> find(screen().stage.getRoot(), test));
    }

    private static Actor find(Actor actor, Predicate<Actor> test) {
        // Depth first: an actor is tested before its children, and the first match in child order
        // wins.
        if (test.test(actor)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected Actor named(String name) throws Exception {
        // findActor searches the whole tree by name and gives null when no actor has it.
        return call(() -> screen().stage.getRoot().findActor(name));
    }

    /** The button, or else the label, that shows this text. */
    protected Actor text(String text) throws Exception {
        // Buttons are searched first over the whole tree, so a label with the same text, including
        // a button's own inner label, is taken only when no button shows it.
        Actor button = find(a -> (a instanceof TextButton && text.equals(((TextButton) a).getText().toString()))
                || (a instanceof ImageTextButton && text.equals(((ImageTextButton) a).getText().toString())));
        return button != null ? button : find(a -> a instanceof Label && text.equals(((Label) a).getText().toString()));
    }

    protected String labelText(String name) throws Exception {
        return call(() -> ((Label) screen().stage.getRoot().findActor(name)).getText().toString());
    }

    /** A touch on the middle of the actor, through the screen's stage. */
    protected void click(Actor actor) throws Exception {
        run(() -> {
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            // Stage y points up and window y points down; since the window is the 512 x 1024
            // virtual size, 1024 - y turns one into the other with no scaling.
            screen().stage.touchDown((int) p.x, (int) (1024 - p.y), 0, Input.Buttons.LEFT);
            // A release at the same point completes the click for the stage's click listeners.
            screen().stage.touchUp((int) p.x, (int) (1024 - p.y), 0, Input.Buttons.LEFT);
        });
    }

    protected void clickCell(int row, int col) throws Exception {
        // Cells are named "row_col", for example "2_0".
        click(named(row + "_" + col));
        // The board ignores touches closer than 300 ms to the last one it took.
        Thread.sleep(310);
    }

    protected void back() throws Exception {
        // Escape goes through the stage's own keyDown, which BaseScreen turns into backButton
        // unless a wait dialog is up.
        run(() -> screen().stage.keyDown(Input.Keys.ESCAPE));
    }

    /** The atlas region an image shows, or null. */
    protected static TextureAtlas.AtlasRegion regionOf(Actor actor) {
        // Gives null for anything that is not an image backed by a texture region.
        if (!(actor instanceof Image) || !(((Image) actor).getDrawable() instanceof TextureRegionDrawable)) return null;
        TextureRegion region = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
        return region instanceof TextureAtlas.AtlasRegion ? (TextureAtlas.AtlasRegion) region : null;
    }

    /** The atlas region name the cell shows, or null when it is empty. */
    protected String piece(int row, int col) throws Exception {
        return call(() -> {
            // An empty cell shows no atlas region, so it reads as null.
            TextureAtlas.AtlasRegion region = regionOf(screen().stage.getRoot().findActor(row + "_" + col));
            return region == null ? null : region.name;
        });
    }

    protected Preferences prefs() {
        // The same preferences file the game saves its local record and paused game into.
        return Gdx.app.getPreferences("Preferences");
    }
}
