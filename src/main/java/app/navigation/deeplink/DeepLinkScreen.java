/*
 * Screens a link can name in its first path segment, matched after upper-casing.
 */
package app.navigation.deeplink;

public enum DeepLinkScreen {
    HOME,
    REIMBURSMENTS,
    MYDEMANDS,
    HEALTH_BOOK,
    HEALTH_HOME
}
