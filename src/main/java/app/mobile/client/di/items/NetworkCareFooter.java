package app.mobile.client.di.items;

/** Marker for the footer row of the partner list. */
public class NetworkCareFooter {
}
