/*
 * Event category names; getValue returns each constant's name exactly as declared, for example
 * "TabBar".
 */
package app.navigation.util.tracking;

/** Analytics event categories. */
public enum AnalyticsCategory {
    AffiliateCertificate, Authent, DownloadForm, Form, InternationalNetwork, NetworkCarePartners, TabBar;

    public String getValue() {
        return name();
    }
}
