package app.di.features.eclaiming.controllers.spend;

// Source of the spends a claim is made for.
public interface SpendRepository {
}
