/*
 * Callback contract for setting a named loading flag and for showing or hiding an overlay.
 */
package app.navigation.main.listener;

public interface LoadingListener {
    void setLoadingState(String key, boolean isLoading);

    void setLoadingOverlay(boolean visible);
}
