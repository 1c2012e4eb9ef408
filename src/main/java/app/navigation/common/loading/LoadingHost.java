package app.navigation.common.loading;

// Marks a screen that hosts a loading indicator.
public interface LoadingHost {
}
