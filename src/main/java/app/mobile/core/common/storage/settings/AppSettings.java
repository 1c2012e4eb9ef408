/*
 * Declares an empty class with no fields or methods.
 */
package app.mobile.core.common.storage.settings;

public class AppSettings {
}
