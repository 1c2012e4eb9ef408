package app.navigation.state;

// Country display options of the e-claiming screens.
public interface CountryFlags {
}
