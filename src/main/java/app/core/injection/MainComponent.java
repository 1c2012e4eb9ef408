/*
 * Injects BaseMainActivity using only the objects CoreComponent exposes through its provision
 * methods.
 */
package app.core.injection;

import com.selvivan.henner.core.activities.BaseMainActivity;

import app.core.CoreComponent;
import dagger.Component;

@Component(dependencies = CoreComponent.class)
public interface MainComponent {
    void inject(BaseMainActivity activity);
}
