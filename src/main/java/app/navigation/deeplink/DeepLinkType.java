/*
 * Link kinds named by the link host, matched after upper-casing.
 */
package app.navigation.deeplink;

public enum DeepLinkType {
    FIND_PROFESSIONAL,
    DISPLAY
}
