/*
 * The ClaimFlow built from six collaborators, each kept in a final field and fixed for the flow's
 * life. The core Kodein module scopes ScreenHolder and ReportStore per activity and keeps
 * SearchState and CountryFlags as single instances. A flow built from that container therefore
 * shares them with other consumers in the same scope.
 */
package app.di.features.eclaiming.controllers.claim;

import app.di.features.eclaiming.controllers.spend.SpendRepository;
import app.navigation.features.refunds.RefundRepository;
import app.navigation.state.CountryFlags;
import app.navigation.state.ReportStore;
import app.navigation.state.ScreenHolder;
import app.navigation.state.SearchState;

public class DefaultClaimFlow implements ClaimFlow {

    private final SpendRepository spendRepository;
    private final RefundRepository refundRepository;
    private final ScreenHolder screenHolder;
    private final ReportStore reportStore;
    private final SearchState searchState;
    private final CountryFlags countryFlags;

    public DefaultClaimFlow(SpendRepository spendRepository, RefundRepository refundRepository,
                            ScreenHolder screenHolder, ReportStore reportStore, SearchState searchState,
                            CountryFlags countryFlags) {
        this.spendRepository = spendRepository;
        this.refundRepository = refundRepository;
        this.screenHolder = screenHolder;
        this.reportStore = reportStore;
        this.searchState = searchState;
        this.countryFlags = countryFlags;
    }
}
