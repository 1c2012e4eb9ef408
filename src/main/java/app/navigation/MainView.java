/*
 * Operations on the main screen: switching tabs, toggling the action bar, a secondary screen, and
 * app-wide restart, language reload and logout.
 */
package app.navigation;

/**
 * Screen- and app-level state of the main screen.
 */
public interface MainView {
    void navigateToTab(int position);

    void setActionBarVisible(boolean isVisible);

    void showSecondaryScreen();

    void restartApp();

    void reloadForLanguageChange();

    void logout();
}
