/*
 * Requests a fragment makes of its host to open other screens or tabs; openContractManagement
 * takes the section to open, and setHealthModeEnabled switches health mode.
 */
package app.navigation;

/**
 * Navigation requests from the fragments to the main screen.
 */
public interface NavigationCallbacks {
    void displayMemberPass();

    void showHealthCgu();

    void setHealthModeEnabled(boolean enabled);

    void openAccountTab();

    void openHealthBook();

    void showInformation();

    void openContractManagement(String iceSection);

    void showMyDemands();

    void showDispatchedCares();
}
