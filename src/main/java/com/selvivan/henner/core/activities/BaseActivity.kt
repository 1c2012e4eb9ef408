/*
 * Abstract base activity that swaps screens in one content container, keeps a toolbar label in
 * step with them, starts network calls and decides whether a cookie overlay is shown. Most show
 * methods follow the same path: build a fragment, put its inputs in a Bundle, replace what is in
 * ResourceId.fragmentContainer under a tag, push a back-stack entry (usually with the same name),
 * sometimes set toolbarLabel, and commit with commitAllowingStateLoss. The routing helpers take a
 * Context, reset preferences through prepareContext, and then call show methods on that context as
 * a BaseActivity. Subclasses must assign the lateinit views before any method reads them, and must
 * implement screenName and setProgressVisible. Every network callback here that sets progress
 * visible turns it off again on both the success path and the error path.
 */
package com.selvivan.henner.core.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selvivan.henner.core.models.GenericKeyValueItem
import com.selvivan.henner.core.models.UserSession
import com.selvivan.henner.core.models.health.Allergy
import com.selvivan.henner.core.models.health.AllergyMedicationCategory
import com.selvivan.henner.core.models.health.Treatment
import com.selvivan.henner.core.models.health.Vaccine
import com.selvivan.henner.core.models.networkCare.NetworkCare
import com.selvivan.henner.core.models.resMed.DocumentPDF
import com.selvivan.henner.core.network.ApiCallback
import com.selvivan.henner.core.network.ApiClient
import com.selvivan.henner.core.network.member.BeneficiaryRequest
import com.selvivan.henner.core.network.referenceTable.ReferenceTableRequest
import com.selvivan.henner.core.network.response.KalixiaResponse
import com.selvivan.henner.core.network.response.SanteClairResponse
import com.selvivan.henner.core.views.widgets.CustomFontTextView
import com.selvivan.henner.core.views.widgets.LoaderButton
import com.selvivan.henner.core.fragments.packageconsumption.GuaranteeDocumentViewerFragment
import app.navigation.DimensionIds
import app.navigation.ResourceId
import app.navigation.StringIds
import app.navigation.TabTitleResources
import app.navigation.ui.LanguageFragment
import app.navigation.ui.account.ChangePasswordFragment
import app.navigation.ui.cookie.CookieConsentPreferences
import app.navigation.ui.health.AddAllergyFragment
import app.navigation.ui.health.AddTreatmentFragment
import app.navigation.ui.health.AddVaccineFragment
import app.navigation.ui.health.AllergyFragment
import app.navigation.ui.health.AllergyMedicationFragment
import app.navigation.ui.health.HealthBookFragment
import app.navigation.ui.health.HealthCguFragment
import app.navigation.ui.health.HealthHubFragment
import app.navigation.ui.health.HealthProfileEditFragment
import app.navigation.ui.health.HealthRecordFragment
import app.navigation.ui.health.NewsDetailsFragment
import app.navigation.ui.health.NewsFragment
import app.navigation.ui.health.PreventionSpaceFragment
import app.navigation.ui.health.QuizzCguFragment
import app.navigation.ui.health.QuizzDetailsFragment
import app.navigation.ui.health.QuizzFragment
import app.navigation.ui.health.TpCardFragment
import app.navigation.ui.health.TreatmentFragment
import app.navigation.ui.health.TreatmentPictureFragment
import app.navigation.ui.health.VaccineFragment
import app.navigation.ui.content.CguFragment
import app.navigation.ui.content.GdprCharterWebViewFragment
import app.navigation.ui.info.GlossaryFragment
import app.navigation.ui.networkcare.NetworkCareCategoriesFragment
import app.navigation.fragments.network.NetworkCareDetailsFragment
import app.valsano.ui.NetworkCareListFragment
import app.valsano.ui.NetworkCareMapFragment
import app.mobile.core.common.helpers.GenericItemFinder
import app.navigation.util.AppPreferences
import app.navigation.utils.FileUtils
import app.navigation.common.loading.LoadingHost
import com.google.android.gms.common.GoogleApiAvailability
import org.apache.commons.lang3.StringUtils
import org.joda.time.LocalDateTime
import java.util.ArrayList
import kotlin.math.abs

/**
 * <p>Base activity hosting the toolbar, the fragment navigation and the Kodein injection</p>
 */
abstract class BaseActivity : AppCompatActivity(), LoadingHost {

    /**
     * Only isLoading and setLoading read or write this flag. Nothing in this class sets it on its
     * own, so it holds whatever a caller last stored, starting at false.
     */
    private var loading = false

    /**
     * Assigned by subclasses. Many show methods write its text before committing, so calling any
     * of them before assignment throws UninitializedPropertyAccessException.
     */
    protected lateinit var toolbarLabel: CustomFontTextView

    /**
     * setToolbarBackground colours it, and showLanguage hides it when opened from the account
     * screen.
     */
    protected lateinit var toolbar: Toolbar

    lateinit var titleView : CustomFontTextView

    /**
     * Shown or hidden only through setNewsSearchVisible.
     */
    lateinit var newsSearch: CustomFontTextView

    lateinit var toolbarSubtitle: CustomFontTextView

    /**
     * Overlay whose visibility updateCookieVisibility sets from the stored cookie timestamps.
     */
    lateinit var frlOverlayCookie: FrameLayout

    /**
     * Must be supplied by each subclass. This class never reads it.
     */
    abstract val screenName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast fails with ClassCastException if the application object is not a
        // HennerApplication. FLAG_SECURE is applied before super.onCreate, so the window is marked
        // secure before any content is attached. That flag blocks screenshots and display on
        // non-secure screens.
        val hennerApplication = application as HennerApplication
        if (hennerApplication.isScreenCaptureBlocked()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
        hennerApplication.registerActivity(this)
        // This also runs in onResume, so the Play services availability check repeats each time
        // the activity returns to the foreground. It may show the system's resolution dialog.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
    }

    override fun onResume() {
        super.onResume()
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
    }

    /**
     * showNetworkCare calls this only when no fragment with the tag already exists.
     * "networkCareMapFragment" yields the map fragment. Any other string, including an unknown
     * one, yields the list fragment. Subclasses may override it to add types.
     */
    open fun createFragment(fragmentType: String): Fragment? {
        return if ("networkCareMapFragment" == fragmentType) {
            NetworkCareMapFragment()
        } else {
            NetworkCareListFragment()
        }
    }

    open fun setupToolbar(@IdRes toolbarId: Int) {
        // The found view is cast to Toolbar, so a missing id or a view of another type throws
        // here. Home, up and the built-in title are all turned off, so the label views carry the
        // title instead.
        setSupportActionBar(findViewById<View>(toolbarId) as Toolbar)
        val actionBar = supportActionBar
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
        }
    }

    fun hideKeyboard() {
        // Uses the window token of the focused view. When nothing has focus, the keyboard is left
        // as it is.
        val view = currentFocus
        if (view != null) {
            val input = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            input.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun applyToolbarLabelStyle() {
        // The icon is set as the start drawable, so it follows layout direction in right-to-left
        // languages. The padding dimension is a float and is truncated to whole pixels by toInt.
        val labelIcon = ContextCompat.getDrawable(this, TabTitleResources.labelIcon)
        toolbarLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(labelIcon, null, null, null)
        toolbarLabel.compoundDrawablePadding = resources.getDimension(DimensionIds.drawablePadding).toInt()
    }
    // ---------------------------------------------------------
    // region - Actions
    // ---------------------------------------------------------

    fun loadBeneficiariesData(pConfirmButton: LoaderButton?) {
        // Overload that always asks for package care (true).
        loadBeneficiariesData(pConfirmButton, true)
    }

    fun loadBeneficiariesData(pConfirmButton: LoaderButton?, pWithPackageCare: Boolean?) {
        // The request object gets this activity and the optional button. Showing or handling the
        // result is left to BeneficiaryRequest; this method only queues it.
        ApiClient.getInstance(this).enqueue(BeneficiaryRequest(this, pConfirmButton, pWithPackageCare))
    }

    fun showErrorDialog(pMessage: String?) {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        // Progress is hidden first so the dialog is not shown over a loader. The dialog is not
        // cancelable, so it closes only through OK, and OK does nothing else.
        if (!isFinishing) {
            setProgressVisible(false)

            val builder = AlertDialog.Builder(this)

            builder.setTitle(getString(StringIds.errorTitle))
            builder.setMessage(pMessage)


            builder.setPositiveButton(getString(StringIds.okButton)) { _, _ -> }
            builder.setCancelable(false)
            builder.show()
        }
    }

    fun refreshReferenceTable() {

        // The anonymous subclass only hides progress when the refresh finishes. This method does
        // not turn progress on itself.
        object : ReferenceTableRequest(this) {
            override fun onFinished() {
                setProgressVisible(false)
            }
        }.start()

    }
    // ---------------------------------------------------------
    // endregion - Actions
    // ---------------------------------------------------------

    fun routeToHealthScreen(context: Context) {
        // Works on the passed context, not on this activity. If that context is not a
        // BaseActivity, nothing happens after prepareContext. Order of checks: health CGU not
        // accepted shows the CGU screen; accepted with no stored beneficiary ids opens profile
        // creation (isCreation true); otherwise the health book opens without clearing the back
        // stack.
        prepareContext(context)
        if (context is BaseActivity) {
            if (AppPreferences.isHealthCguAccepted()) {
                if (AppPreferences.getBeneficiaryIds().isEmpty()) {
                    context.showHealthProfileEdit(true)
                } else {
                    context.showHealthBook(false)
                }
            } else {
                context.showHealthCguDefault()
            }
        }
    }

    /**
     * A null allergy is stored as a null parcelable under "allergyObject". commitAllowingStateLoss
     * lets this run after state has been saved, but the transaction can then be lost if the
     * activity is recreated. The same applies to every show method below.
     */
    fun showAddAllergy(pAllergy: Allergy?) {
        val manager = supportFragmentManager
        val fragment = AddAllergyFragment()
        val args = Bundle()
        args.putParcelable("allergyObject", pAllergy)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "addAllergyFragment")
        transaction.addToBackStack("addAllergyFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same flow as showAddAllergy, with the treatment under "treatmentObject".
     */
    fun showAddTreatment(treatment: Treatment?) {
        val manager = supportFragmentManager
        val fragment = AddTreatmentFragment()
        val args = Bundle()
        args.putParcelable("treatmentObject", treatment)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "addTreatmentFragment")
        transaction.addToBackStack("addTreatmentFragment")
        transaction.commitAllowingStateLoss()
    }

    fun openPreventionFromContext(context: Context) {
        // Unlike routeToHealthScreen, the cast below is not checked, so a context that is not a
        // BaseActivity throws ClassCastException after preferences have already been reset.
        prepareContext(context)
        (context as BaseActivity).showPreventionSpace()
    }

    fun showAddVaccine(vaccine: Vaccine?) {
        val manager = supportFragmentManager
        val fragment = AddVaccineFragment()
        val args = Bundle()
        args.putParcelable("vaccineObject", vaccine)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "addVaccineFragment")
        transaction.addToBackStack("addVaccineFragment")
        transaction.commitAllowingStateLoss()
    }

    fun routeQuizzFromContext(context: Context) {
        // When quiz CGU is accepted, the quiz opens; otherwise the quiz CGU screen opens. Both
        // branches cast the context without a check, as in openPreventionFromContext.
        prepareContext(context)
        if (AppPreferences.isQuizzCguAccepted()) {
            (context as BaseActivity).showQuizz()
        } else {
            (context as BaseActivity).showQuizzCgu()
        }
    }

    /**
     * The label is changed at once, while commit only queues the swap on the main thread, so the
     * new title can appear slightly before the fragment does.
     */
    fun showQuizz() {
        val manager = supportFragmentManager
        val fragment = QuizzFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "quizzFragment")
        transaction.addToBackStack("quizzFragment")
        toolbarLabel.text = getString(StringIds.quizzTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The url goes under "url", the same key showNewsDetails uses. The toolbar label is not
     * touched, so it keeps the previous screen's title.
     */
    fun showQuizzDetails(pUrl: String?) {
        val manager = supportFragmentManager
        val fragment: Fragment = QuizzDetailsFragment()

        val args = Bundle()
        args.putString("url", pUrl)
        fragment.arguments = args

        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "quizzDetailsFragment")
        transaction.addToBackStack("quizzDetailsFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Private, reached only through routeQuizzFromContext. It sets the same quiz title as
     * showQuizz.
     */
    private fun showQuizzCgu() {
        val manager = supportFragmentManager
        val fragment: Fragment = QuizzCguFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "quizzCGUFragment")
        transaction.addToBackStack("quizzCGUFragment")
        toolbarLabel.text = getString(StringIds.quizzTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Besides direct callers, downloadPdf opens this screen after its second download succeeds.
     */
    fun showTpCard() {
        val manager = supportFragmentManager
        val fragment: Fragment = TpCardFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "TPCardFragment")
        transaction.addToBackStack("TPCardFragment")
        toolbarLabel.text = getString(StringIds.tpCardTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Open so subclasses can change how news is shown. The default also sets the news title.
     */
    open fun showNews() {
        val manager = supportFragmentManager
        val fragment: Fragment = NewsFragment()

        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "newsFragment")
        transaction.addToBackStack("newsFragment")
        toolbarLabel.text = getString(StringIds.newsTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Sets the prevention space title in the toolbar.
     */
    fun showPreventionSpace() {
        val manager = supportFragmentManager
        val fragment = PreventionSpaceFragment()

        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "PreventionSpaceFragment")
        transaction.addToBackStack("PreventionSpaceFragment")
        toolbarLabel.text = getString(StringIds.preventionSpaceTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Passes the url under "url", the same key as showQuizzDetails. The title is left unchanged.
     */
    fun showNewsDetails(pUrl: String?) {
        val manager = supportFragmentManager
        val fragment: Fragment = NewsDetailsFragment()

        val args = Bundle()
        args.putString("url", pUrl)
        fragment.arguments = args

        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "newsDetailsFragment")
        transaction.addToBackStack("newsDetailsFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Sets the treatment title.
     */
    fun showTreatment() {
        val manager = supportFragmentManager
        val fragment: Fragment = TreatmentFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "treatmentFragment")
        transaction.addToBackStack("treatmentFragment")
        toolbarLabel.text = getString(StringIds.treatmentTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The encoded picture string is passed as is under "encodedTreatmentPicture". Because it is
     * added rather than replaced, the screen beneath keeps its view, and popping this entry
     * removes only the picture.
     */
    fun showTreatmentPicture(encodedTreatmentPictureString: String?) {
        val manager = supportFragmentManager
        val fragment = TreatmentPictureFragment()
        val args = Bundle()
        args.putString("encodedTreatmentPicture", encodedTreatmentPictureString)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        // Unlike the neighbouring screens, this uses add rather than replace.
        transaction.add(ResourceId.fragmentContainer, fragment, "treatmentShowPictureFragment")
        transaction.addToBackStack("treatmentShowPictureFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Sets the vaccine title.
     */
    fun showVaccine() {
        val manager = supportFragmentManager
        val fragment: Fragment = VaccineFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "vaccineFragment")
        transaction.addToBackStack("vaccineFragment")
        toolbarLabel.text = getString(StringIds.vaccineTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Uses putSerializable, so AllergyMedicationCategory must be Serializable for the Bundle to be
     * saved and restored. No title is set.
     */
    fun showAllergyMedication(pAllergyMedicationCategory: AllergyMedicationCategory?) {
        val manager = supportFragmentManager
        val fragment = AllergyMedicationFragment()
        val args = Bundle()
        args.putSerializable("allergyMedicationCategory", pAllergyMedicationCategory)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "allergyMedicationFragment")
        transaction.addToBackStack("allergyMedicationFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Sets the allergy title.
     */
    fun showAllergy() {
        val manager = supportFragmentManager
        val fragment: Fragment = AllergyFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "allergyFragment")
        transaction.addToBackStack("allergyFragment")
        toolbarLabel.text = getString(StringIds.allergyTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * popBackStack and commit both queue work on the same manager, so the pop runs before this
     * transaction. When clearing applies, the health book ends up as the only back-stack entry. In
     * any other activity, or when clearBackStack is false, it is simply pushed on top.
     */
    fun showHealthBook(clearBackStack: Boolean) {
        val manager = supportFragmentManager
        val fragment = HealthBookFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "healthBookFragment")
        // The back stack is cleared only in BaseMainActivity and only when asked. popBackStack runs after replace
        // and before addToBackStack and commit.
        if (this is BaseMainActivity && clearBackStack) {
            // Pops the whole back stack
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        transaction.addToBackStack("healthBookFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * The first-access flag is read from preferences when this runs and frozen into the arguments.
     * This method does not update the stored flag.
     */
    fun showHealthHub() {
        val manager = supportFragmentManager
        val fragment: Fragment = HealthHubFragment()
        val transaction = manager.beginTransaction()
        val args = Bundle()
        args.putBoolean("healthHubFragmentFirstAccess", AppPreferences.isHealthHubFirstAccess())
        fragment.arguments = args
        transaction.replace(ResourceId.fragmentContainer, fragment, "healthHubFragment")
        transaction.addToBackStack("healthHubFragment")

        transaction.commitAllowingStateLoss()
    }

    /**
     * isCreation is also passed to the fragment in its arguments. In the creation case the screen
     * beneath keeps its view, because the fragment is added.
     */
    fun showHealthProfileEdit(isCreation: Boolean) {
        val manager = supportFragmentManager
        val fragment: Fragment = HealthProfileEditFragment()
        val args = Bundle()
        args.putBoolean("isCreation", isCreation)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        // Creation and edit use different calls (add versus replace) under the same tag and back-stack
        // name.
        if (isCreation) {
            transaction.add(ResourceId.fragmentContainer, fragment, "healthProfileEditFragment")
        } else {
            transaction.replace(ResourceId.fragmentContainer, fragment, "healthProfileEditFragment")
        }
        transaction.addToBackStack("healthProfileEditFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Replaces the content with the health record screen without changing the title.
     */
    fun showHealthRecord() {
        val manager = supportFragmentManager
        val fragment = HealthRecordFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "healthRecordFragment")
        transaction.addToBackStack("healthRecordFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Open so subclasses can change it. The default leaves the title unchanged.
     */
    open fun showGlossary() {
        val manager = supportFragmentManager
        val fragment = GlossaryFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "glossaryFragment")
        transaction.addToBackStack("glossaryFragment")
        transaction.commitAllowingStateLoss()
    }

    open fun showHealthCguDefault() {
        // The null back tag makes the back-stack entry unnamed.
        showHealthCgu(null)
    }

    /**
     * pBackTag names only the back-stack entry. The fragment tag is always "healthCGUTag". With a
     * null name, popBackStack cannot reach this entry by name.
     */
    fun showHealthCgu(pBackTag: String?) {
        val manager = supportFragmentManager
        val fragment = HealthCguFragment()
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "healthCGUTag")
        transaction.addToBackStack(pBackTag)
        toolbarLabel.text = getString(StringIds.healthCguTitle)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The password icon is set only when the screen is not opened from the account. When it is,
     * the label keeps whatever drawables it already had. The current password and the origin flag
     * travel in the fragment arguments.
     */
    open fun showChangePassword(pFromAccount: Boolean, currentPassword: String?) {
        val manager = supportFragmentManager
        val fragment: Fragment = ChangePasswordFragment()
        val args = Bundle()
        args.putBoolean("changePasswordFromAccount", pFromAccount)
        args.putString("currentPassword", currentPassword)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "changePasswordFragment")
        transaction.addToBackStack("changePasswordFragment")

        if (!pFromAccount) {
            val passwordTopDrawable = ContextCompat.getDrawable(this, TabTitleResources.passwordIcon)
            toolbarLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(passwordTopDrawable, null, null, null)
        }
        toolbarLabel.setText(StringIds.changePasswordTitle)

        transaction.commitAllowingStateLoss()
    }

    /**
     * When opened from the account, the toolbar is hidden and no back-stack entry is pushed, so
     * Back cannot undo this replace through the stack. Nothing in this method makes the toolbar
     * visible again.
     */
    open fun showLanguage(pFromAccount: Boolean) {
        val manager = supportFragmentManager
        val fragment = LanguageFragment()
        fragment.setFromAccount(pFromAccount)
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "languageFragment")
        if (pFromAccount) {
            toolbar.visibility = View.GONE
        } else {
            transaction.addToBackStack("languageFragment")
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * The url goes under "fragmentCGUUrl". The title is unchanged.
     */
    fun showCgu(pUrl: String?) {
        val fragment: Fragment = CguFragment()
        val args = Bundle()
        args.putString("fragmentCGUUrl", pUrl)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "fragmentCGU")
        transaction.addToBackStack("fragmentCGU")
        transaction.commitAllowingStateLoss()
    }

    /**
     * The argument key and the fragment tag are the same string.
     */
    fun showGdprCharter(gdprCharterUrl: String?) {
        val fragment: Fragment = GdprCharterWebViewFragment()
        val args = Bundle()
        args.putString("GDPRCharterWebViewFragment", gdprCharterUrl)
        fragment.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "GDPRCharterWebViewFragment")
        transaction.addToBackStack("GDPRCharterWebViewFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Returns true only when a city matches. With no reference table it returns false silently.
     * With a table but no match, it shows a toast and returns false. pLocationQuery!! throws
     * NullPointerException when the query is null and a table exists. Example: a query that
     * matches a city item opens the map with that item and search mode 0.
     */
    protected open fun showNetworkCareMap(pLocationQuery: String?): Boolean {
        val genericTable = UserSession.getInstance().getReferenceTable()
        if (genericTable != null) {
            val cities = ArrayList(genericTable.getItems())
            val city = GenericItemFinder.findByName(cities, pLocationQuery!!)
            if (city != null) {
                showNetworkCare("networkCareMapFragment", city, 0)
                return true
            }

            Toast.makeText(applicationContext, getString(StringIds.cityNotFoundMessage), Toast.LENGTH_SHORT).show()
        }
        return false
    }

    /**
     * textSearchMode is stored under "networkCareCategoriesType". fragment!! relies on
     * createFragment returning a fragment; the default always does. The label changes only for a
     * non-null category, so a null one keeps the previous title.
     */
    fun showNetworkCare(fragmentType: String, cityCategory: GenericKeyValueItem?, textSearchMode: Int) {
        val manager = supportFragmentManager
        // createFragment only runs when findFragmentByTag returns null. Otherwise the returned fragment gets new
        // arguments and is used again under the same tag.
        var fragment = manager.findFragmentByTag(fragmentType)
        if (null == fragment) {
            fragment = createFragment(fragmentType)
        }
        val args = Bundle()
        args.putInt("networkCareCategoriesType", textSearchMode)
        args.putParcelable("networkCareCategory", cityCategory)
        fragment!!.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, fragmentType)
        transaction.addToBackStack(fragmentType)
        if (null != cityCategory) {
            toolbarLabel.text = cityCategory.label
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Opens the categories screen with a mode chosen by the caller. loadKalixia pushes the same
     * tag with a fixed mode.
     */
    fun showNetworkCareCategories(textSearchMode: Int) {
        val manager = supportFragmentManager
        val fragment = NetworkCareCategoriesFragment()
        val args = Bundle()
        args.putInt("networkCareCategoriesType", textSearchMode)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "networkCareCategoriesFragment")
        transaction.addToBackStack("networkCareCategoriesFragment")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Unlike most screens here, the title comes from the data (the care item's name), not from a
     * string resource.
     */
    fun showNetworkCareDetails(networkCare: NetworkCare) {
        val manager = supportFragmentManager
        val fragment = NetworkCareDetailsFragment()
        val args = Bundle()
        args.putParcelable("networkCareDetailsFragment", networkCare)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "networkCareDetailsFragment")
        transaction.addToBackStack("networkCareDetailsFragment")
        toolbarLabel.text = networkCare.getName()
        transaction.commitAllowingStateLoss()
    }

    /**
     * Passes the document name under "fileName" and sets the guarantee document title.
     */
    fun showGuaranteeDocument(pGuaranteeDocument: String?) {
        val manager = supportFragmentManager
        val fragment: Fragment = GuaranteeDocumentViewerFragment()
        val args = Bundle()
        args.putString("fileName", pGuaranteeDocument)
        fragment.arguments = args
        val transaction = manager.beginTransaction()
        transaction.replace(ResourceId.fragmentContainer, fragment, "GuaranteeDocumentViewerFragment")
        transaction.addToBackStack("GuaranteeDocumentViewerFragment")
        toolbarLabel.text = getString(StringIds.guaranteeDocumentTitle)
        transaction.commitAllowingStateLoss()
    }

    fun setNewsSearchVisible(pVisible: Boolean) {
        // GONE also frees the layout space, rather than only hiding the view.
        if (pVisible) newsSearch.visibility = View.VISIBLE else newsSearch.visibility = View.GONE
    }

    fun setToolbarBackground(@ColorInt pColor: Int) {
        toolbar.setBackgroundColor(pColor)
    }

    fun setToolbarLabelColor(@ColorInt pColor: Int) {
        toolbarLabel.setTextColor(pColor)
    }

    /**
     * Sets the label from a raw string, while setTitleRes below resolves a string resource.
     */
    fun setTitleText(pTitle: String?) {
        toolbarLabel.text = pTitle
    }

    fun setTitleRes(@StringRes pTitle: Int) {
        toolbarLabel.setText(pTitle)
    }

    /**
     * Only stores the flag. It does not show or hide progress; setProgressVisible does that.
     */
    fun setLoading(pLoading: Boolean) {
        this.loading = pLoading
    }

    /**
     * Called by the error dialog, the reference refresh and every network callback here. Each
     * subclass decides what is shown.
     */
    abstract fun setProgressVisible(pVisible: Boolean)

    private fun prepareContext(context: Context) {
        // Resets preferences against the passed context before routing, and turns on the action
        // bar only when that context is a BaseMainActivity.
        AppPreferences.resetContext(context, null)
        if (context is BaseMainActivity) {
            context.setActionBarVisible(true)
        }
    }

    fun downloadPdf(isTPCard: Boolean) {
        // Two chained downloads: with isTPCard true, the first file is saved and then this method
        // calls itself with false. After the second file is saved, the TP card screen opens. A
        // direct call with false saves one file and opens the screen. Each call checks the session
        // again, so an expired session stops the chain with the invalid-session dialog.
        if (UserSession.getInstance().hasValidSession()) {
            setProgressVisible(true)
            ApiClient.getInstance(this).downloadPdf(isTPCard, object : ApiCallback<DocumentPDF?> {
                override fun onSuccess(response: DocumentPDF?, responseBody: String?) {
                    setProgressVisible(false)
                    // A missing response or missing content ends with the document error dialog,
                    // and no file is written.
                    if (response == null || response.getContent() == null) {
                        showErrorDialog(getString(StringIds.documentErrorMessage))
                    } else {
                        try {
                            // The file goes into internal storage under the name resolveFileName
                            // picks for the document type. Only ActivityNotFoundException is
                            // caught around this block, so any other exception propagates out of
                            // the callback.
                            FileUtils.saveFile(baseContext.filesDir, response.getContent(),
                                    FileUtils.resolveFileName(applicationContext, isTPCard))
                            if (isTPCard) {
                                downloadPdf(false)
                            } else {
                                showTpCard()
                            }
                        } catch (ex: ActivityNotFoundException) {
                            showErrorDialog(getString(StringIds.documentErrorMessage))
                        }
                    }
                }

                override fun onError(code: Int, message: String) {
                    setProgressVisible(false)
                    // An empty message only hides progress and shows no dialog. A message
                    // containing "ETIMEDOUT" is replaced by the document error text. Any other
                    // message is shown as it is.
                    if (StringUtils.isNotEmpty(message)) {
                        if (message.contains("ETIMEDOUT")) {
                            showErrorDialog(getString(StringIds.documentErrorMessage))
                        } else {
                            showErrorDialog(message)
                        }
                    }
                }
            })
        } else {
            showErrorDialog(getString(StringIds.invalidSessionMessage))
        }
    }

    fun loadKalixia() {
        // On success with a non-null response, the categories screen opens with type 5 and the
        // returned url and key. A null response only hides progress. Failures while building the
        // screen, and request errors, end in the same toast.
        setProgressVisible(true)
        ApiClient.getInstance(baseContext).getKalixia(object : ApiCallback<KalixiaResponse?> {
            override fun onSuccess(response: KalixiaResponse?, responseBody: String?) {
                setProgressVisible(false)
                if (response != null) {
                    try {
                        val kalixiaUrl = response.getUrl()
                        val kalixiaApiKey = response.getApiKey()
                        val manager = supportFragmentManager
                        val fragment = NetworkCareCategoriesFragment()
                        val args = Bundle()
                        args.putInt("networkCareCategoriesType", 5)
                        args.putString("kalixiaUrl", kalixiaUrl)
                        args.putString("kalixiaApiKey", kalixiaApiKey)
                        fragment.arguments = args
                        val transaction = manager.beginTransaction()
                        // Uses the same tag and back-stack name as showNetworkCareCategories, so
                        // findFragmentByTag cannot tell which path pushed it.
                        transaction.replace(ResourceId.fragmentContainer, fragment, "networkCareCategoriesFragment")
                        transaction.addToBackStack("networkCareCategoriesFragment")
                        transaction.commitAllowingStateLoss()
                    } catch (e: Exception) {
                        Toast.makeText(baseContext, baseContext.getString(StringIds.kalixiaErrorMessage), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                setProgressVisible(false)
                Toast.makeText(baseContext,
                    baseContext.getString(StringIds.kalixiaErrorMessage), Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun loadSanteClair() {
        // Opens the returned url in an outside app through ACTION_VIEW. A null response only hides
        // progress.
        setProgressVisible(true)
        ApiClient.getInstance(baseContext).getSanteClair(object : ApiCallback<SanteClairResponse?> {
            override fun onSuccess(response: SanteClairResponse?, responseBody: String?) {
                setProgressVisible(false)
                if (response != null) {
                    try {
                        val santeClairUrl = response.getUrl()
                        val browserIntent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(santeClairUrl))
                        // If no app can handle the url, or parsing fails, the exception is caught
                        // and turned into the error toast, just as a request error is.
                        startActivity(browserIntent)
                    } catch (e: Exception) {
                        Toast.makeText(baseContext,
                            baseContext.getString(StringIds.santeClairErrorMessage),
                            Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                setProgressVisible(false)
                Toast.makeText(baseContext,
                    baseContext.getString(StringIds.santeClairErrorMessage),
                    Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * -1 marks both timestamps as unset and both flags are cleared. isCookieExpired then treats
     * the state as expired, so the overlay shows until a new time is stored.
     */
    private fun resetCookieState(acceptanceStateSharePreferenceHelper: CookieConsentPreferences) {
        acceptanceStateSharePreferenceHelper.setCookieAcceptedAt(-1L)
        acceptanceStateSharePreferenceHelper.setCookieSeenAt(-1L)
        acceptanceStateSharePreferenceHelper.setAcceptedState(false)
        acceptanceStateSharePreferenceHelper.setSeenState(false)
    }

    private fun isCookieExpired(acceptanceStateSharePreferenceHelper: CookieConsentPreferences): Boolean {
        // Both timestamps are read as milliseconds since the epoch, with -1 meaning unset.
        val acceptanceCookie: Long = acceptanceStateSharePreferenceHelper.getCookieAcceptedAt()
        val seenCookie: Long = acceptanceStateSharePreferenceHelper.getCookieSeenAt()

        // Neither time stored: expired, and no reset is needed because both are already -1.
        if (acceptanceCookie == -1L && seenCookie == -1L)
            return true

        if (acceptanceCookie == -1L) {
            // Only the seen time is set. Its age in whole days comes from truncating division, and
            // abs makes a time in the future count the same way. Example: 181 days and 5 hours ago
            // gives 181, which is more than 180, so the state is reset and true is returned. 180
            // days and 23 hours gives 180 and is not expired.
            val diff: Long = LocalDateTime.now().toDateTime().millis - seenCookie
            val days: Long = abs(diff / 86400000)
            return if (days <= 180L) {
                false
            } else {
                resetCookieState(acceptanceStateSharePreferenceHelper)
                return true
            }
        }

        if (seenCookie == -1L) {
            // Only the accepted time is set. Same 180-day rule as the branch above, measured from
            // the acceptance time.
            val diff: Long = LocalDateTime.now().toDateTime().millis - acceptanceCookie
            val days: Long = abs(diff / 86400000)
            return if (days <= 180L) {
                false
            } else {
                resetCookieState(acceptanceStateSharePreferenceHelper)
                return true
            }
        }
        // Both times set: never expired here, whatever their age.
        return false
    }

    fun updateCookieVisibility(cookieManagementSharePreferenceHelper: CookieConsentPreferences) {
        // isCookieExpired can reset the stored cookie state as a side effect, so this call may
        // change preferences as well as visibility.
        if (isCookieExpired(cookieManagementSharePreferenceHelper)) {
            frlOverlayCookie.visibility = View.VISIBLE
        } else {
            frlOverlayCookie.visibility = View.GONE
        }
    }
}
