package app.navigation.state;

// Current screen of an activity.
public interface ScreenHolder {
}
