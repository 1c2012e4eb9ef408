/*
 * Collects activity view ids under readable names so that view lookups go through one place. It
 * covers the fragment container; the toolbar with its title, subtitle, secondary title, info and
 * action texts; the loading overlay; the cookie banner with its settings link and its accept,
 * refuse, customize and close controls; and the tab container, view pager and tab layout.
 */
package app.navigation;

import com.henner.xn.R;

// View ids of the activity layouts.
public final class ResourceId {
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarTitle = R.id.toolbar_title;
    public static final int toolbarSubtitle = R.id.toolbar_subtitle;
    public static final int toolbarSecondaryTitle = R.id.toolbar_secondary_title;
    public static final int toolbarInfoText = R.id.toolbar_info_text;
    public static final int toolbarActionText = R.id.toolbar_action_text;
    public static final int loadingOverlay = R.id.loading_overlay;
    public static final int cookieBanner = R.id.cookie_banner;
    public static final int cookieSettingsLink = R.id.cookie_settings_link;
    public static final int cookieAcceptButton = R.id.cookie_accept_button;
    public static final int cookieRefuseButton = R.id.cookie_refuse_button;
    public static final int cookieCustomizeButton = R.id.cookie_customize_button;
    public static final int cookieCloseButton = R.id.cookie_close_button;
    public static final int tabsContainer = R.id.tabs_container;
    public static final int mainViewPager = R.id.main_view_pager;
    public static final int mainTabLayout = R.id.main_tab_layout;
}
