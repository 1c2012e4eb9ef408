package app.navigation.state;

// Current search criteria.
public interface SearchState {
}
