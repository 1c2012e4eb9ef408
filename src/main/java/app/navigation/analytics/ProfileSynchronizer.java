/*
 * Keeps the latest member profile as a fixed-order list of fourteen fields, next to a separately
 * set user id, and logs both each time the profile is updated. clearProfile drops the list but
 * keeps the user id.
 */
package app.navigation.analytics;

import android.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Holds the member profile pushed for analytics (written to the log).
 */
public class ProfileSynchronizer {

    /**
     * Set on its own through setUserId and logged with each update; it logs as null until
     * setUserId has run.
     */
    private String userId;
    private List<Object> profile;

    @Inject
    public ProfileSynchronizer() {
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void clearProfile() {
        profile = null;
    }

    public void updateProfile(final String personId, final String lastName, final String firstName,
                              final Object gender, final String email, final Date birthDate,
                              final String companyName, final String collegeLabel,
                              final String policyNumber, final String policyLabel,
                              final Object contractType, final String statusFlag,
                              final String language, final String country) {
        // Arrays.asList builds a fixed-size list in parameter order, so each field is identified
        // by its position. Each update replaces the whole list.
        profile = Arrays.asList(personId, lastName, firstName, gender, email, birthDate, companyName,
                collegeLabel, policyNumber, policyLabel, contractType, statusFlag, language, country);
        Log.d("ProfileSynchronizer", userId + " " + profile);
    }
}
