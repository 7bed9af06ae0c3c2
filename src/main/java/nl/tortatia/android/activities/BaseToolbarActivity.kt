/*
 * Base activity that subclasses set up by calling onCreate(savedInstanceState, layoutRes). That
 * call sets the layout, registers content resizing, binds views with ButterKnife, finds the
 * toolbar and creates a form Validator that reports back to this class. After that, toolbar
 * titles, the bottom sheet that lists a RecyclerView adapter, and the home button all use the
 * views found during setup. Validation failures show the message on the failing EditText or in a
 * warning toast.
 */
package nl.tortatia.android.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.devspark.robototextview.widget.RobotoTextView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.mobsandgeeks.saripaar.Rule
import com.mobsandgeeks.saripaar.Validator
import com.muddzdev.styleabletoast.StyleableToast
import nl.tortatia.android.R
import nl.tortatia.android.adapters.decorators.DividerItemDecoration
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.utils.FluidContentResizer
import org.jetbrains.anko.dimen

open class BaseToolbarActivity : AppCompatActivity(), Validator.ValidationListener {

    protected var mToolbar: Toolbar? = null

    /**
     * Set only when setupToolbar finds a toolbar; while it is false, setHomeAsUpEnabled does
     * nothing.
     */
    private var mHasToolbar: Boolean = false
    private var mUseHomeAsBack: Boolean = false

    /**
     * The sheet methods do nothing while this is null.
     */
    @JvmField
    @BindView(R.id.bottomSheet)
    protected var bottomSheet: BottomSheetLayout? = null

    var api: TortatiaAPI = TortatiaAPI.getInstance()

    protected var mValidator: Validator? = null

    companion object {
        var updateBaseRideParams: Boolean = false
    }

    /**
     * Subclasses call this overload instead of the framework onCreate. ButterKnife.bind and
     * setupToolbar must come after setContentView so the views they look up exist.
     */
    fun onCreate(savedInstanceState: Bundle?, layoutRes: Int) {
        super.onCreate(savedInstanceState)

        setContentView(layoutRes)
        FluidContentResizer.listen(this)
        ButterKnife.bind(this)

        setupToolbar()

        mValidator = Validator(this)
        mValidator?.setValidationListener(this)
    }

    private fun setupToolbar() {
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        // Falls back to a view with id tb; the safe cast leaves mToolbar null if that view is
        // missing or is not a Toolbar.
        if (mToolbar == null) { mToolbar = findViewById<View>(R.id.tb) as? Toolbar }

        mToolbar?.let { tb ->
            mHasToolbar = true

            setSupportActionBar(tb)
            // The built-in title is hidden because setTitle writes titles into the toolbar's own
            // tvTitle view.
            supportActionBar?.setDisplayShowTitleEnabled(false)

            setTitle(R.string.app_name)
        }
    }

    // Set Toolbar title if activity is dealing with a specific car
    fun setVehicleTitle(title: String, isEditable: Boolean = false) {
        // setTitle hides the car-select icon and clears the padding, so the lines below must run
        // after it to restore them.
        setTitle(title)

        findViewById<ImageView>(R.id.ivCarSelect)?.let { it.visibility = if (isEditable) View.VISIBLE else View.GONE }
        // Padding and clickability are set whether or not isEditable shows the icon.
        findViewById<LinearLayout>(R.id.llTitle)?.let { it.setPadding(dimen(R.dimen.iconlist_icon_width), 0, 0, 0) }
        findViewById<LinearLayout>(R.id.llTitle)?.let { it.isClickable = true }
    }

    // Set basic string title
    override fun setTitle(titleId: Int) { setTitle(getText(titleId)) }

    // Set basic Char sequence title, in the toolbar setupToolbar found (toolbar or tb)
    override fun setTitle(title: CharSequence) {
        // Changes no title when no toolbar was found.
        mToolbar?.let { it.findViewById<TextView>(R.id.tvTitle)?.let { it.text = title } }

        findViewById<ImageView>(R.id.ivCarSelect)?.let { it.visibility = View.GONE }
        findViewById<LinearLayout>(R.id.llTitle)?.let { it.setPadding(0, 0, 0, 0) }
        findViewById<LinearLayout>(R.id.llTitle)?.let { it.isClickable = false }
    }

    fun <T : RecyclerView.ViewHolder> showBottomSheet(adapter: RecyclerView.Adapter<T>, title: String? = null) {
        // A zero delay shows the sheet at once.
        showBottomSheet(adapter, title, 0L)
    }

    /**
     * Inflates a new sheet layout on each call, so every call gets a fresh layout manager and
     * divider decoration.
     */
    fun <T : RecyclerView.ViewHolder> showBottomSheet(adapter: RecyclerView.Adapter<T>, title: String? = null, delay: Long = 0) {
        val context: Context = this

        bottomSheet?.let { bs ->
            val sheetView = LayoutInflater.from(context).inflate(R.layout.layout_sheet, bs, false)

            sheetView.findViewById<RecyclerView>(R.id.rvItems)?.let { rv ->
                rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                rv.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.shape_list_divider))
                rv.adapter = adapter
            }

            // A non-null title is shown in sheetTvTitle; a null title hides that view.
            title?.let { sheetView.findViewById<RobotoTextView>(R.id.sheetTvTitle)?.visibility = View.VISIBLE }
            title?.let { sheetView.findViewById<RobotoTextView>(R.id.sheetTvTitle)?.text = title }
            title ?: run { sheetView.findViewById<RobotoTextView>(R.id.sheetTvTitle)?.visibility = View.GONE }

            // A non-zero delay posts the show to the sheet view, so it appears after that many
            // milliseconds.
            if (delay == 0L) { bs.showWithSheetView(sheetView) } else { bs.postDelayed( { bs.showWithSheetView(sheetView) }, delay)}
        }
    }

    fun dismissBottomSheet() {
        bottomSheet?.let { it.dismissSheet() }
    }

    /**
     * Ignored when no toolbar was found, so the home button stays off and its clicks are not
     * handled here.
     */
    fun setHomeAsUpEnabled(back: Boolean) {
        if (mHasToolbar) {
            mUseHomeAsBack = back

            supportActionBar?.setDisplayHomeAsUpEnabled(mUseHomeAsBack)
        }
    }

    private fun onHomePressed() {
        val upIntent: Intent? = NavUtils.getParentActivityIntent(this)
        // If a parent activity is declared and going up needs a new task, the parent task stack is
        // rebuilt. Otherwise, including when no parent is declared, this activity just finishes.
        if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is handled here only when up-navigation was enabled; otherwise the click falls
            // through to the superclass.
            android.R.id.home -> if (mUseHomeAsBack) {
                onHomePressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onValidationFailed(failedView: View, failedRule: Rule<*>) {
        val message = failedRule.failureMessage

        // Other views cannot show inline errors, so they get a warning toast instead.
        if (failedView is EditText) {
            failedView.requestFocus()
            failedView.error = message
        } else {
            StyleableToast.makeText(this, message, R.style.WarningToast).show()
        }
    }

    /**
     * Left empty so that subclasses which validate input can override it.
     */
    @Suppress("EmptyFunctionBlock")
    override fun onValidationSucceeded() {
        // Do nothing
    }
}
