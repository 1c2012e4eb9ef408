package app.navigation.ui.networkcare;

import androidx.fragment.app.Fragment;

public class NetworkCareCategoriesFragment extends Fragment {
}
