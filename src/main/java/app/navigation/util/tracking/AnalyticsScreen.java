/*
 * Screen names for analytics; getValue returns the constant's name exactly, so NetworkCareMap
 * gives "NetworkCareMap".
 */
package app.navigation.util.tracking;

/** Screens reported to analytics. */
public enum AnalyticsScreen {
    Account, AffiliateCertificate, HealthHome, Home, NetworkCare, NetworkCareList, NetworkCareMap, NetworkCareProDetails, Refunds;

    public String getValue() {
        return name();
    }
}
