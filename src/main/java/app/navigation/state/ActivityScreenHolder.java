/*
 * Empty class that implements the ScreenHolder marker interface and has no members.
 */
package app.navigation.state;

public class ActivityScreenHolder implements ScreenHolder {
}
