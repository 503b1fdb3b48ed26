/*
 * Declares the callbacks the game calls for toasts, exiting, sharing, consent, interstitials and
 * reporting new games.
 */
package it.ralvaren.trispad.interfaces;

public interface IActionResolver {
	void showToast(final String msg, final boolean longDuration);
	void exitGame();
    void showMoreAppsGames();
	void callShareOn(byte socialNetwork);
    void gameStarted();
    void showConsentForm();
    void maybeShowInterstitial();
    void reportNewGame(int players, int boardSize, int level);
}
