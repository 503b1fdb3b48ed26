package it.ralvaren.trispad.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import it.ralvaren.trispad.Helper;
import it.ralvaren.trispad.TrisPadGame;
import it.ralvaren.trispad.interfaces.IActionResolver;

/**
 * Starts the game in a desktop window. As the platform layer it has no store page, social
 * networks, ad consent form, interstitial or analytics: those calls are stand-ins that write one
 * log line saying what they were asked, and a toast goes to the log too.
 */
public class DesktopLauncher implements IActionResolver {
    private final byte openScreen;
    private TrisPadGame game;

    private DesktopLauncher(byte openScreen) {
        this.openScreen = openScreen;
    }

    /**
     * Makes the game as main runs it. The optional first argument is one of TrisPadGame's OPEN_*
     * codes; any screen but the main one opens once the game has started.
     */
    public static TrisPadGame createGame(String[] args) {
        DesktopLauncher launcher = new DesktopLauncher(args.length > 0 ? Byte.parseByte(args[0]) : TrisPadGame.OPEN_NO_SCREEN);
        launcher.game = new TrisPadGame(launcher);
        launcher.game.openMainScreen = launcher.openScreen == TrisPadGame.OPEN_NO_SCREEN;
        return launcher.game;
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Tris");
        config.setWindowedMode(450, 900);
        new Lwjgl3Application(createGame(args), config);
    }

    @Override
    public void gameStarted() {
        // The saved settings are read before any screen can save them again.
        game.restorePreferences();
        switch (openScreen) {
            case TrisPadGame.OPEN_GAME_SCREEN:
                game.openGameScreen(game.getGameEngine().getGameType(), game.getGameEngine().getDifficultyGame());
                break;
            case TrisPadGame.OPEN_PROFILE_SCREEN:
                game.openProfileScreen();
                break;
            case TrisPadGame.OPEN_OPTIONS_PLAY_ONLINE_SCREEN:
                game.openOptionPlayOnline();
                break;
        }
    }

    @Override
    public void showToast(final String msg, final boolean longDuration) {
        Gdx.app.log(TrisPadGame.TAG, "Toast: " + msg);
    }

    @Override
    public void exitGame() {
        Gdx.app.exit();
    }

    @Override
    public void showMoreAppsGames() {
        Gdx.app.log(TrisPadGame.TAG, "Asked to show more apps and games");
    }

    @Override
    public void callShareOn(byte socialNetwork) {
        String name = "an unknown network";
        if (socialNetwork == TrisPadGame.SHARE_ON_FACEBOOK) name = "Facebook";
        else if (socialNetwork == TrisPadGame.SHARE_ON_GOOGLE_PLUS) name = "Google+";
        else if (socialNetwork == TrisPadGame.SHARE_ON_TWITTER) name = "Twitter";
        Gdx.app.log(TrisPadGame.TAG, "Asked to share on " + name);
    }

    @Override
    public void showConsentForm() {
        Gdx.app.log(TrisPadGame.TAG, "Asked to show the ad consent form");
    }

    @Override
    public void maybeShowInterstitial() {
        Gdx.app.log(TrisPadGame.TAG, "Asked to maybe show an interstitial ad");
    }

    @Override
    public void reportNewGame(int players, int boardSize, int level) {
        Gdx.app.log(TrisPadGame.TAG, Helper.format("Asked to report a new game: players %s, board size %s, level %s", players, boardSize, level));
    }
}
