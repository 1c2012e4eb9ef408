/*
 * Keeps the claim flow, spend repository and report store passed to its constructor in final
 * fields; nothing else sets them, so all three are fixed for the controller's life.
 */
package app.di.features.eclaiming.controllers;

import app.di.features.eclaiming.controllers.claim.ClaimFlow;
import app.di.features.eclaiming.controllers.spend.SpendRepository;
import app.navigation.state.ReportStore;

// Logic of the e-claiming screen.
public class ClaimController {

    private final ClaimFlow claimFlow;
    private final SpendRepository spendRepository;
    private final ReportStore reportStore;

    public ClaimController(ClaimFlow claimFlow, SpendRepository spendRepository, ReportStore reportStore) {
        this.claimFlow = claimFlow;
        this.spendRepository = spendRepository;
        this.reportStore = reportStore;
    }
}
