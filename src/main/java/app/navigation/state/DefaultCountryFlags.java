/*
 * Empty class that implements the CountryFlags marker interface and has no members.
 */
package app.navigation.state;

public class DefaultCountryFlags implements CountryFlags {
}
