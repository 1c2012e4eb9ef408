/*
 * Declares an empty Fragment subclass; all of its behaviour comes from Fragment.
 */
package app.navigation.news.list;

import androidx.fragment.app.Fragment;

public class ArticleListFragment extends Fragment {
}
