/*
 * Shared helpers for the app's fragments. createDatePicker converts between Joda-Time's one-based
 * months and the picker's zero-based months, and hashValue produces a hex SHA-256 digest.
 * openDirections hands a coordinate to a directions URL. askPermissions and
 * onRequestPermissionsResult route a runtime permission request into the onPermissionsGranted or
 * onPermissionsDenied hooks, which subclasses override.
 */
package app.navigation.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.joda.time.LocalDate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Base of the app's fragments: host access, date picker, value hashing, directions and runtime permissions. */
public class BaseFragment extends Fragment {

    /**
     * Marks requests made by askPermissions; results with any other code go to the superclass and
     * never reach the hooks.
     */
    private static final int PERMISSIONS_REQUEST = 300;

    protected FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * A date picker opened on initialDate that writes the picked date into target, formatted with
     * the Joda-Time pattern. With pastOnly, no day after today can be picked.
     */
    protected DatePickerDialog createDatePicker(final TextView target, final String pattern, final LocalDate initialDate, final boolean pastOnly) {
        // The picker counts months from zero, so one is subtracted when opening and added back
        // when a date is picked. Picking the third month reports 2, which is stored as month 3.
        final DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                (view, year, month, day) -> target.setText(new LocalDate(year, month + 1, day).toString(pattern)),
                initialDate.getYear(), initialDate.getMonthOfYear() - 1, initialDate.getDayOfMonth());
        if (pastOnly) {
            // The cap is the current instant when the dialog is built, so today can still be
            // picked.
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        return dialog;
    }

    /** Lower-case hex SHA-256 of the UTF-8 value. */
    protected String hashValue(final String value) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lower-case hex digits, keeping any leading zero, so the
                // result is always 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Reports to onPermissionsGranted when all are held (at once if already granted), else onPermissionsDenied. */
    protected void askPermissions(final String... permissions) {
        for (String permission : permissions) {
            // The first missing permission triggers one request for the whole array, including the
            // permissions already held.
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, PERMISSIONS_REQUEST);
                return;
            }
        }
        onPermissionsGranted();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Starting from length > 0 means an empty result, as returned when the request is
        // cancelled, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted();
        } else {
            onPermissionsDenied();
        }
    }

    /** Opens directions to the point (a map app, or the browser). */
    protected void openDirections(final double lat, final double lng) {
        // The coordinates are appended in Java's default double text form; for example, 48.85 and
        // 2.35 give destination=48.85,2.35.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng)));
    }

    /**
     * Empty hooks; a subclass overrides the one it needs.
     */
    protected void onPermissionsGranted() {
    }

    protected void onPermissionsDenied() {
    }
}
