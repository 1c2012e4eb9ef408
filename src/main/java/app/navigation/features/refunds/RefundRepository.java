package app.navigation.features.refunds;

// Source of the refund data.
public interface RefundRepository {
}
