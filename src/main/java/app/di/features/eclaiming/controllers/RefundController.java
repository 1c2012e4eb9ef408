/*
 * Keeps the refund repository, search state and country flags passed to its constructor in final
 * fields, fixed for the controller's life; it has no other state.
 */
package app.di.features.eclaiming.controllers;

import app.navigation.features.refunds.RefundRepository;
import app.navigation.state.CountryFlags;
import app.navigation.state.SearchState;

// Logic of the refunds screen.
public class RefundController {

    private final RefundRepository refundRepository;
    private final SearchState searchState;
    private final CountryFlags countryFlags;

    public RefundController(RefundRepository refundRepository, SearchState searchState, CountryFlags countryFlags) {
        this.refundRepository = refundRepository;
        this.searchState = searchState;
        this.countryFlags = countryFlags;
    }
}
