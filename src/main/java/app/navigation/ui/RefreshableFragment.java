/*
 * Single-method contract: each implementer decides what happens when refresh() is called.
 */
package app.navigation.ui;

public interface RefreshableFragment {
    void refresh();
}
