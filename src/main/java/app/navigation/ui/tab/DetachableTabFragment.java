package app.navigation.ui.tab;

/**
 * Marks a tab whose view is rebuilt (detach/attach) each time it is selected.
 */
public interface DetachableTabFragment {
}
