/*
 * Builds a vertical column of tappable rows, one for each document file in the app's private files
 * directory, with FileUtils.resolveFileName giving each file's name. A tap reads the whole file
 * into memory, Base64-encodes it and starts the intent from FileUtils.buildViewPdfIntent. Rows are
 * built only when the view is created, so a file saved later appears the next time the view is
 * created.
 */
package app.navigation.ui.health;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvivan.henner.core.activities.BaseActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.navigation.StringIds;
import app.navigation.utils.FileUtils;

/**
 * The cards downloadPdf saved (the TP card, then the other document), one row each, opened in the
 * viewer; nothing when none was saved yet.
 */
public class TpCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout cards = new LinearLayout(getContext());
        cards.setOrientation(LinearLayout.VERTICAL);
        // Looping over true, then false, fixes the row order, with the TP card always first.
        for (boolean isTPCard : new boolean[]{true, false}) {
            final File file = new File(getContext().getFilesDir(), FileUtils.resolveFileName(getContext(), isTPCard));
            // A missing file adds no row; with neither file present the fragment shows an empty
            // layout.
            if (file.exists()) {
                TextView card = new TextView(getContext());
                // Only the TP card gets a localized title; the other row shows the stored file
                // name.
                card.setText(isTPCard ? getString(StringIds.tpCardTitle) : file.getName());
                card.setPadding(32, 32, 32, 32);
                // The file is declared final inside the loop, so each row's listener opens its own
                // file.
                card.setOnClickListener(v -> open(file));
                cards.addView(card);
            }
        }
        return cards;
    }

    private void open(File file) {
        final BaseActivity activity = (BaseActivity) getActivity();
        // The buffer is sized from file.length() cast to int, and readFully either fills it
        // completely or throws; for example, a 2048-byte file gives exactly 2048 bytes.
        final byte[] content = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(content);
            // Base64.DEFAULT inserts a line break every 76 characters; the intent builder receives
            // that text together with the file name.
            activity.startActivity(FileUtils.buildViewPdfIntent(activity, Base64.encodeToString(content, Base64.DEFAULT), file.getName()));
        } catch (IOException | ActivityNotFoundException e) {
            // Both an unreadable file and the lack of an app that can handle the intent end here;
            // try-with-resources has already closed the stream.
            activity.showErrorDialog(getString(StringIds.documentErrorMessage));
        }
    }
}
