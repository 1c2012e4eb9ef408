/*
 * Builds a new MainComponent on the given CoreComponent for each call; the core graph is reused,
 * not rebuilt.
 */
package app.core.injection;

import app.core.CoreComponent;

public final class MainComponentFactory {

    private MainComponentFactory() {
    }

    public static MainComponent create(final CoreComponent coreComponent) {
        return DaggerMainComponent.builder().coreComponent(coreComponent).build();
    }
}
