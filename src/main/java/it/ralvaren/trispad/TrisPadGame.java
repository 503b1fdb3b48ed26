package it.ralvaren.trispad;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Json;
import com.beldavia.freegemas.LanguagesManager;

import it.ralvaren.trispad.interfaces.IActionResolver;
import it.ralvaren.trispad.interfaces.IAlertListener;
import it.ralvaren.trispad.interfaces.IConfirmListener;
import it.ralvaren.trispad.screens.BaseScreen;
import it.ralvaren.trispad.screens.BoardSizeScreen;
import it.ralvaren.trispad.screens.ChangeThemeScreen;
import it.ralvaren.trispad.screens.GameScreen;
import it.ralvaren.trispad.screens.LevelScreen;
import it.ralvaren.trispad.screens.MainScreen;
import it.ralvaren.trispad.screens.OptionsPlayOnline;
import it.ralvaren.trispad.screens.ProfileScreen;

import java.util.Random;

/**
 * Central libGDX Game object shared by every screen: it holds the loaded textures, fonts and
 * sounds, the current GameEngine, the user's preferences and the platform bridge, and it switches
 * screens through the open methods below.
 */
public class TrisPadGame extends Game {

    // costanti
    public static final String TAG = "it.ralvaren.trispad.log";
    public static final int N_THEMES = 8;
    public static final int START_XP = 100;

    public static final byte OPEN_NO_SCREEN = 0;
    public static final byte OPEN_GAME_SCREEN = 1;
    public static final byte OPEN_PROFILE_SCREEN = 2;
    public static final byte OPEN_OPTIONS_PLAY_ONLINE_SCREEN = 3;

    public static final byte SHARE_ON_FACEBOOK = 1;
    public static final byte SHARE_ON_GOOGLE_PLUS = 2;
    public static final byte SHARE_ON_TWITTER= 3;

    public static final int UNBLOCK_THEME_STEP = 25;

    public static final float SOUND_VOLUME = 0.5F;

    // variabili condivise
    public LanguagesManager lang;
    public TextureAtlas atlas;
    public BitmapFont font20, font28, font30, font35, font46, font50;
    /**
     * Private so that reads go through getGameEngine, which creates a default engine on demand;
     * restorePreferences replaces it with the deserialized saved engine.
     */
    private GameEngine gameEngine;
    public Sound writeXSound, writeOSound, winSound, loseSound;
    public boolean openMainScreen = true;   // se true viene aperta la mainscreen all'avvio
    public boolean amIPlayerX = true;
    public String  player1TextOnline = "", player2TextOnline = "";
    public Random random = new Random();
    /**
     * Platform bridge given to the constructor: create calls gameStarted on it, openGameScreen
     * reports each new match through it, and askForAcceptInvitation uses it to show a toast.
     */
    private IActionResolver actionResolver;
    public SaveGame saveGame = new SaveGame();
    /**
     * Replaced by loadSaveGameLocal each time the game or profile screen is opened, so screens
     * should read it through this field rather than keep their own reference.
     */
    public SaveGameLocal saveGameLocal = new SaveGameLocal();
    // preferences salvate e recuperate dall'apposito file;
    public boolean soundEnabled = true;
    /**
     * The default 1 matches the fallback used by restorePreferences when no themeIndex has been
     * stored yet.
     */
    public int themeIndex = 1;
    /**
     * Read by openGameScreen when its posted runnable runs. It is not written by savePreferences,
     * so it resets to 3x3 on each launch.
     */
    public int boardSize = GameEngine.BOARD_SIZE_3X3;
    public boolean isRandomOpponent;
    public int opponentXP;

    // variabili di appoggio
    public int fakePlayerLevel;
    public boolean isFakePlayer = false;
    public byte[] blockedCells;

    /**
     * Only stores the resolver. The atlas, sounds and fonts stay null until libGDX calls create.
     */
    public TrisPadGame(IActionResolver actionResolver) {

        this.actionResolver = actionResolver;

    }

    /**
     * Creates a one-player, 3x3, easy engine on first use, so callers such as savePreferences
     * never receive null even if no match was started.
     */
    public GameEngine getGameEngine() {

        if (gameEngine == null)
            gameEngine = new GameEngine(GameEngine.GAMETYPE_1PLAYER, GameEngine.BOARD_SIZE_3X3, GameEngine.LEVEL_EASY);

        return gameEngine;

    }

    public void setGameEngine(GameEngine gameEngine) {

        this.gameEngine = gameEngine;

    }

    /**
     * libGDX calls this once at startup. Every shared resource is loaded here before a screen is
     * requested. openMainScreen only posts the screen switch, so MainScreen is built on a later
     * frame with all the fonts and sounds already available.
     */
    @Override
    public void create () {

        actionResolver.gameStarted();

		// Makes the Android back key reach the screens instead of closing the activity.
		Gdx.input.setCatchBackKey(true);
		lang = LanguagesManager.getInstance();
		atlas = new TextureAtlas(Gdx.files.internal("textures/pack.atlas"));
        writeXSound = Gdx.audio.newSound(Gdx.files.internal("sounds/write_x.wav"));
        writeOSound = Gdx.audio.newSound(Gdx.files.internal("sounds/write_o.wav"));
        winSound = Gdx.audio.newSound(Gdx.files.internal("sounds/win.wav"));
        loseSound = Gdx.audio.newSound(Gdx.files.internal("sounds/lose.wav"));

        font20 = new BitmapFont(Gdx.files.internal("fonts/font-20.fnt"));
        font28 = new BitmapFont(Gdx.files.internal("fonts/font-28.fnt"));
        font30 = new BitmapFont(Gdx.files.internal("fonts/font-30.fnt"));
        font35 = new BitmapFont(Gdx.files.internal("fonts/font-35.fnt"));
        font46 = new BitmapFont(Gdx.files.internal("fonts/font-46.fnt"));
        font50 = new BitmapFont(Gdx.files.internal("fonts/font-50.fnt"));

        // When the flag is false, no screen is set here, and the game shows nothing until some
        // other code calls one of the open methods.
        if (openMainScreen)
            this.openMainScreen();

	}
	
	@Override
	public void dispose() {

        // super.dispose hides the current screen before the sounds, atlas and fonts are released.
        super.dispose();

        // The null checks let dispose run even if create never loaded them.
        if (writeXSound != null)
            writeXSound.dispose();
        if (writeOSound != null)
            writeOSound.dispose();
        if (winSound != null)
            winSound.dispose();
        if (loseSound != null)
            loseSound.dispose();
        if (atlas != null)
            atlas.dispose();
        for (BitmapFont font : new BitmapFont[] {font20, font28, font30, font35, font46, font50})
            if (font != null)
                font.dispose();

	}

	// inizio metodi per aprire le varie schermate durante il gioco
	public void openMainScreen() {

            // The anonymous Runnable needs a final reference to the game. The same pattern is
            // repeated in every open method.
            final TrisPadGame game = this;

            // postRunnable delays setScreen until the rendering thread's next frame, so the screen
            // is built on the GL thread even when the caller runs on another thread.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    game.setScreen(new MainScreen(game));
                }
            });

    }

    /**
     * Replaces saveGameLocal with the JSON stored under serializedSaveGameLocal. If parsing
     * throws, the previous object is kept and only the message is logged.
     */
    public void loadSaveGameLocal() {

        Preferences prefs = Gdx.app.getPreferences("Preferences");

        try {

            String serializedSaveGameLocal = prefs.getString("serializedSaveGameLocal");
            saveGameLocal = new Json().fromJson(SaveGameLocal.class, serializedSaveGameLocal);

        } catch (Exception ex) {

            Gdx.app.log(TAG, ex.getMessage());

        }

        // caricare un modello vuoto se il caricamento è andato male
        if (saveGameLocal == null)
            saveGameLocal = new SaveGameLocal();

    }

    /**
     * Writes saveGameLocal as JSON into the shared Preferences file. flush runs even after a
     * serialization failure, so any other values already put are still persisted.
     */
    public void saveSaveGameLocal() {

        Preferences prefs = Gdx.app.getPreferences("Preferences");

        try {

            Json json = new Json();
            String serializedSaveGameLocal = json.toJson(saveGameLocal);
            prefs.putString("serializedSaveGameLocal", serializedSaveGameLocal);

            Gdx.app.log(TAG, Helper.format("serializedSaveGameLocal : %s", serializedSaveGameLocal));

        } catch (Exception ex) {

            Gdx.app.log(TAG, ex.getMessage());

        }

        prefs.flush();

    }

    /**
     * Clears both the flag and the stored engine, so the next restorePreferences does not try to
     * deserialize a match.
     */
    public void resetSavedGameState() {

        Preferences prefs = Gdx.app.getPreferences("Preferences");
        prefs.putBoolean("savedGameState", false);
        prefs.putString("serializedGameState", "");
        prefs.flush();

    }

    /**
     * Sound and theme are written on every call. The game engine is written only when
     * saveGameState is true; otherwise any previously stored match is cleared, just as
     * resetSavedGameState does.
     */
    public void savePreferences(boolean saveGameState) {

        // salva le preferenze e lo stato della partita
        Preferences prefs = Gdx.app.getPreferences("Preferences");

        prefs.putBoolean("soundEnabled", soundEnabled);
        prefs.putInteger("themeIndex", themeIndex);

        if (saveGameState) {

            prefs.putBoolean("savedGameState", true);

            // serializza lo stato del gioco
            try {

                Json json = new Json();
                // getGameEngine is used here so that a default engine is serialized when no match
                // exists, never null.
                String serializedGameState = json.toJson(getGameEngine());
                prefs.putString("serializedGameState", serializedGameState);

                Gdx.app.log(TAG, Helper.format("serializedGameState : %s", serializedGameState));

            } catch (Exception ex) {

                Gdx.app.log(TAG, ex.getMessage());

            }

        } else {

            prefs.putBoolean("savedGameState", false);
            prefs.putString("serializedGameState", "");

        }

        prefs.flush();

    }

    /**
     * Reads back what savePreferences wrote, with defaults of sound on and theme 1. A stored match
     * is restored only when the savedGameState flag is true; its default is false when the key is
     * missing.
     */
    public void restorePreferences() {

        // recupera le preferenze e lo stato della partita
        Preferences prefs = Gdx.app.getPreferences("Preferences");

        soundEnabled = prefs.getBoolean("soundEnabled", true);
        themeIndex = prefs.getInteger("themeIndex", 1);

        if (prefs.getBoolean("savedGameState")) {

            try {
            // deserializza lo stato del gioco
                String serializedGameState = prefs.getString("serializedGameState");
                Json json = new Json();
                // The deserialized engine replaces the current one before refreshBoard runs, so an
                // open GameScreen redraws from the restored state.
                setGameEngine(json.fromJson(GameEngine.class, serializedGameState));

                // Passes false through to GameScreen.checkWinner. It has no effect unless a
                // GameScreen is currently shown.
                refreshBoard(false);

            } catch (Exception ex) {

                Gdx.app.log(TAG, ex.getMessage());

            }

        }

        // Runs whether or not a match was restored, so the MainScreen sound icon matches the
        // soundEnabled value just read.
        refreshSoundIcon();

    }

    /**
     * Does nothing unless the current screen is a MainScreen.
     */
    private void refreshSoundIcon() {

        if (getScreen() != null) {

            if (getScreen() instanceof MainScreen) {

                MainScreen mainScreen = (MainScreen) getScreen();

                if (mainScreen != null) {

                    mainScreen.refreshSoundIcon();

                }

            }

        }

    }

    public void openBoardSizeScreen() {

        final TrisPadGame game = this;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new BoardSizeScreen(game));
            }
        });

    }

    public void openLevelScreen() {

        final TrisPadGame game = this;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new LevelScreen(game));
            }
        });

    }

    public void openOptionPlayOnline() {

        final TrisPadGame game = this;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new OptionsPlayOnline(game));
            }
        });

    }

    /**
     * gameType and difficultyGame are captured at call time, but boardSize is read from the field
     * when the runnable runs on the next frame.
     */
    public void openGameScreen(final int gameType, final int difficultyGame) {

        final TrisPadGame game = this;

            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {

                    // The local save is reloaded before the match is reported and the GameScreen
                    // is built, so the screen starts from the stored data.
                    game.loadSaveGameLocal();
                    game.getActionResolver().reportNewGame(gameType, boardSize, difficultyGame);
                    game.setScreen(new GameScreen(game, gameType, boardSize, difficultyGame));

                }

            });

    }

    public void openChangeThemeScreen() {

        final TrisPadGame game = this;

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new ChangeThemeScreen(game));
            }
        });

    }

    /**
     * Reloads saveGameLocal before ProfileScreen is constructed, so the profile shows the latest
     * stored data.
     */
    public void openProfileScreen() {

        final TrisPadGame game = this;

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {

                game.loadSaveGameLocal();
                game.setScreen(new ProfileScreen(game));

            }

        });

    }

    // fine metodi per aprire le varie schermate durante il gioco

    // inizio azioni da chiamare da altre classi durante l'esecuzione
    public void showWaitModal() {

        if (getScreen() != null) {

            if (getScreen() instanceof BaseScreen) {

                BaseScreen baseScreen = (BaseScreen) getScreen();

                if (baseScreen != null) {

                    // The shown text comes from the localized "wait" key. showAutomatchWaitModal
                    // differs only in using "waitAutomatch".
                    Helper.showWait(baseScreen, lang.getString("wait"));

                }

            }

        }

    }

    public void showAutomatchWaitModal() {

        if (getScreen() != null) {

            if (getScreen() instanceof BaseScreen) {

                BaseScreen baseScreen = (BaseScreen) getScreen();

                if (baseScreen != null) {

                    Helper.showWait(baseScreen, lang.getString("waitAutomatch"));

                }

            }

        }

    }

    /**
     * Hides the wait modal opened by either of the two methods above, through the same BaseScreen
     * check.
     */
    public void closeWaitModal() {

        if (getScreen() != null) {

            if (getScreen() instanceof BaseScreen) {

                BaseScreen baseScreen = (BaseScreen) getScreen();

                if (baseScreen != null) {

                    Helper.closeWait(baseScreen);

                }

            }

        }

    }

    public IActionResolver getActionResolver() {

        return actionResolver;

    }

    /**
     * Forwards to OptionsPlayOnline only. On any other screen the sign-in change is not shown
     * until that screen is opened again.
     */
    public void refreshSignInState() {

        if (getScreen() != null) {

            if (getScreen() instanceof OptionsPlayOnline) {

                OptionsPlayOnline optionsPlayOnline = (OptionsPlayOnline) getScreen();

                if (optionsPlayOnline != null) {

                    optionsPlayOnline.refreshSignInState();

                }

            }

        }

    }

    /**
     * Steps run in order: redraw the cells, evaluate the winner (forwarding callMatchCompleted),
     * then update the current-player display.
     */
    public void refreshBoard(boolean callMatchCompleted) {

        if (getScreen() != null) {

            if (getScreen() instanceof GameScreen) {

                GameScreen gameScreen = (GameScreen) getScreen();

                if (gameScreen != null) {

                    gameScreen.refreshBoard();
                    gameScreen.checkWinner(callMatchCompleted);
                    gameScreen.refreshCurrentPlayer();

                }

            }

        }

    }

    /**
     * Returns true only when a screen is set and it is a GameScreen; it returns false when no
     * screen exists yet.
     */
    public boolean isGameScreenOpen() {

        if (getScreen() != null) {

            if (getScreen() instanceof GameScreen)
                return true;

        }

        return false;

    }

    /**
     * Forwards the flag to the GameScreen; other screens are left unchanged.
     */
    public void enableDisableScreen(boolean enableScreen) {

        if (getScreen() != null) {

            if (getScreen() instanceof GameScreen) {

                GameScreen gameScreen = (GameScreen) getScreen();

                if (gameScreen != null) {

                    gameScreen.enableDisableScreen(enableScreen);

                }

            }

        }

    }

    /**
     * During a match only a toast naming displayName is shown, and confirmListener is never
     * called. On any other BaseScreen, a confirm dialog passes the user's choice to
     * confirmListener. If no screen is set, nothing happens.
     */
    public void askForAcceptInvitation(String displayName, IConfirmListener confirmListener) {

        if (getScreen() != null) {

            if (getScreen() instanceof GameScreen) {

                // partita in corso, mostra solo un toast
                GameScreen gameScreen = (GameScreen) getScreen();

                if (gameScreen != null) {

                    // Helper.format inserts displayName into the localized
                    // "invitationMatchReceived" template.
                    getActionResolver().showToast(Helper.format(lang.getString("invitationMatchReceived"), displayName), true);

                }

            } else if (getScreen() instanceof BaseScreen) {

                BaseScreen baseScreen = (BaseScreen) getScreen();

                if (baseScreen != null) {

                    Helper.showConfirm(baseScreen, Helper.format(lang.getString("doYouWantToAcceptInvitation"), displayName), lang.getString("accept"), lang.getString("no"), confirmListener);

                }

            }

        }

    }

    /**
     * Passes the value straight to the GameScreen. The opponentXP field of this class is not
     * updated here.
     */
    public void refreshOpponentXP(int opponentXP) {

        if (getScreen() != null) {

            if (getScreen() instanceof GameScreen) {

                GameScreen gameScreen = (GameScreen) getScreen();

                if (gameScreen != null) {

                    gameScreen.refreshOpponentXP(opponentXP);

                }

            }

        }

    }

    /**
     * Shows the localized "msgXP0" alert on the current screen. The OK listener is empty, so
     * dismissing it triggers no further action.
     */
    public void showXP0Modal() {

        if (getScreen() != null) {

            Helper.showAlert((BaseScreen) getScreen(), lang.getString("msgXP0"), lang.getString("ok"), new IAlertListener() {
                @Override
                public void onOk() {

                }
            });

        }

    }

    /**
     * Asks the GameScreen to redraw its blocked cells. The blockedCells field itself is not read
     * here.
     */
    public void refreshBlockedCells() {

        if (getScreen() != null) {

            if (getScreen() instanceof GameScreen) {

                GameScreen gameScreen = (GameScreen) getScreen();

                if (gameScreen != null) {

                    gameScreen.refreshBlockedCells();

                }

            }

        }

    }

    // fine azioni da chiamare da altre classi durante l'esecuzione
}
