package app.di.features.eclaiming.controllers.claim;

// Steps of a claim.
public interface ClaimFlow {
}
