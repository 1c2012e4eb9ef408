package app.navigation.state;

// Claim report data of an activity.
public interface ReportStore {
}
