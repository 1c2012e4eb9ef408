/*
 * Event action names; getValue returns each constant's name unchanged, for example "ValidateFail".
 */
package app.navigation.util.tracking;

/** Analytics event actions. */
public enum AnalyticsAction {
    Add, Call, Click, Download, Go, Send, ValidateFail, ValidateSuccess;

    public String getValue() {
        return name();
    }
}
