/*
 * Empty class that implements the ReportStore marker interface and has no members.
 */
package app.navigation.state;

public class ActivityReportStore implements ReportStore {
}
