/*
 * Empty class that implements the SearchState marker interface and has no members.
 */
package app.navigation.state;

public class DefaultSearchState implements SearchState {
}
