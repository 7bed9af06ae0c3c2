/*
 * Loads every MonthReport asynchronously and builds a segmented control of recent years that have
 * data. When the user picks a year, it rebuilds the llMonths table for that year. The rows are a
 * header, one row per month, then a total row and a yearly prognosis row, each filled with km
 * counts and with costs derived from per-km rates. The rates and the 500 km private limit flag are
 * read once in onCreate, so every row-building method relies on onCreate having run before it.
 * Every row is inserted at index 0, so the rows are built bottom-up.
 */
package nl.tortatia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.devspark.robototextview.RobotoTypefaces
import com.devspark.robototextview.widget.RobotoTextView
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.language.Select
import nl.tortatia.android.R
import nl.tortatia.android.content.models.MonthReport
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.formatCost
import nl.tortatia.android.utils.formatKm
import nl.tortatia.android.widget.PrivateKmProgressLayout
import org.jetbrains.anko.dimen
import org.joda.time.DateTime
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

class AnnualReportFragment : Fragment() {

    /**
     * Per-km rate for business km, read from preferences; with the 0 default every business cost
     * shows as zero.
     */
    private var compensationBusiness = 0F
    /**
     * Per-km rate for commute km, multiplied into the commute cost columns the same way as the
     * business rate.
     */
    private var compensationCommute = 0F
    /**
     * When true, private km above 500 are shown in red and the private km progress layout is
     * filled; when false, that layout and its label are hidden.
     */
    private var max500KmManager = true
    private lateinit var kmFormatString: String
    private lateinit var costFormatString: String

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; none of its values are read back.
         */
        fun newInstance(): AnnualReportFragment {
            return AnnualReportFragment().apply {
                arguments = Bundle()
            }
        }
    }


    /**
     * Preferences are read here only, so a changed rate or flag shows up only after the fragment
     * is created again.
     */
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        compensationBusiness = PrefUtils.get(context, "Vergoeding_ZAK", 0.0f)
        compensationCommute = PrefUtils.get(context, "Vergoeding_WW", 0.0f)
        max500KmManager = PrefUtils.get(requireContext(), "max_500km_private_manager", true)
        kmFormatString = getString(R.string.km_format)
        costFormatString = getString(R.string.cost_format)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Enables this fragment's options menu.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_annual_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The query starts only once the view exists, because the result handler looks up views
        // through requireView.
        fetchReports()
    }

    private fun fetchReports(){
        // Queries every MonthReport with no filter; filtering by year happens in memory in the
        // methods below.
        Select().from(MonthReport::class.java).async().queryList(object: TransactionListenerAdapter<List<MonthReport>>() {
            override fun onResultReceived(reports: List<MonthReport>?) {
                // A null result leaves the screen without year segments or rows; a view destroyed
                // in the meantime (the user left the screen) is left alone.
                if (reports != null && view != null) {
                    setupYearsSegmentedControl(reports)
                }
            }
        })
    }

    /**
     * Offers at most three segments, the current year and the two before it. A past year is
     * offered only if its reports have a positive km sum. The current year is always offered, even
     * with no data.
     */
    private fun setupYearsSegmentedControl(reports:List<MonthReport>) {

        val currentYear = DateTime.now().year
        val startYear = currentYear - 2
        var segments = mutableListOf<String>()

        for (year in startYear..currentYear) {
            // since there is a possibility we have old reports but no more recent ones. So validate if there is any data for a year

            val reportsForYear = reports.filter {
                it.year == year
            }

            val yearKmSum = reportsForYear.map {
                it.businessKm + it.commuteKm + it.privateKm
            }.sum()

            // A year with reports that all add up to 0 km is dropped, the same as a year with no
            // reports.
            val yearReportsAvailable = yearKmSum > 0 || year == currentYear

            if (yearReportsAvailable) {
                // Years are added in ascending order, so the current year is always the last
                // segment.
                segments.add(year.toString())
            }
        }

        // The safe cast means that if the view is not a SegmentedControl, nothing is added and no
        // listener is set.
        val scYears = requireView().findViewById<View>(R.id.scYears) as? SegmentedControl<String>
        scYears?.let {
            it.addSegments(segments)
            // The table is rebuilt only when the user picks a segment other than the selected one.
            // Programmatic selection and reselection are ignored.
            it.addOnSegmentSelectListener { holder, selectedByUser, reselected ->
                if (selectedByUser && !reselected) {
                    // The segment label is the year as a string, so toInt parses it back.
                    showYearReports(reports, holder.segmentData.toInt())
                }
            }
            // Selects the last segment, which is the current year.
            it.setSelectedSegment(it.size()-1)
        }
    }

    /**
     * Each step below inserts its rows at index 0, so the calls run bottom-up. The final order is
     * header, January up to the last month, total, prognosis. Changing the call order changes the
     * table order.
     */
    private fun showYearReports(reports:List<MonthReport>, year: Int) {
        // filter reports for this year
        val reportsThisYear = reports.filter {
            it.year == year
        }
        // reset all views in llMonths
        requireView().findViewById<LinearLayout>(R.id.llMonths).removeAllViews()
        // total, prognosis
        addTotalAndPrognosisViews(reportsThisYear, year)
        // add MonthReport rows
        addMonthReportViews(reportsThisYear, year)
        // add header
        addMonthReportHeaders()
    }

    /**
     * Builds the prognosis row and then the total row; the total lands above the prognosis. The
     * red badge marks private km above 500 in either row.
     */
    private fun addTotalAndPrognosisViews(filteredReports: List<MonthReport>, year: Int) {

        val typeFacedResId = RobotoTypefaces.TYPEFACE_ROBOTO_BOLD
        val typeFace = RobotoTypefaces.obtainTypeface(requireContext(), typeFacedResId)

        val currentYear = DateTime.now().year
        // The shown year, also when it has no reports yet.
        val isCurrentYearReports = currentYear == year

        // Days elapsed in the year, used to scale totals up to a full year; past years use 365, so
        // their prognosis equals their total.
        val numberOfDaysThisYearSoFar = if (isCurrentYearReports) {
            DateTime.now().dayOfYear
        } else {
            365
        }
        val businessKm = filteredReports.sumBy { it.businessKm }
        val commuteKm = filteredReports.sumBy { it.commuteKm }
        val privateKm = filteredReports.sumBy { it.privateKm }
        // Linear extrapolation: for example, 1000 business km by day 73 gives 1000 / 73 * 365 =
        // 5000 km. roundToInt rounds to the nearest whole km.
        val businessKmPrognosis = (businessKm / numberOfDaysThisYearSoFar.toFloat() * 365f).roundToInt()
        val commuteKmPrognosis = (commuteKm / numberOfDaysThisYearSoFar.toFloat() * 365f).roundToInt()
        val privateKmPrognosis = (privateKm / numberOfDaysThisYearSoFar.toFloat() * 365f).roundToInt()


        // prognosis
        newRow().apply {

            findViewById<RobotoTextView>(R.id.tvMonth).setText(R.string.prognosis)
            findViewById<RobotoTextView>(R.id.tvMonth).setTypeface(typeFace)
            findViewById<RobotoTextView>(R.id.tvBusinessKm).text = kmFormatString.format(businessKmPrognosis.formatKm())
            findViewById<RobotoTextView>(R.id.tvBusinessKm).setTypeface(typeFace)
            findViewById<RobotoTextView>(R.id.tvCommuteKm).text = kmFormatString.format(commuteKmPrognosis.formatKm())
            findViewById<RobotoTextView>(R.id.tvCommuteKm).setTypeface(typeFace)
            findViewById<RobotoTextView>(R.id.tvPrivateKm).text = kmFormatString.format(privateKmPrognosis.formatKm())
            findViewById<RobotoTextView>(R.id.tvPrivateKm).setTypeface(typeFace)

            if (privateKmPrognosis > 500 && max500KmManager) {
                val color = ResourcesCompat.getColor(resources, R.color.badge_red, null)
                findViewById<RobotoTextView>(R.id.tvPrivateKm).setTextColor(color)
            }

            // Costs are Float products of whole km and the per-km rate; private km carry no cost.
            val commuteCostPrognosis = commuteKmPrognosis * compensationCommute
            val businessCostPrognosis = businessKmPrognosis * compensationBusiness
            findViewById<RobotoTextView>(R.id.tvBusinessCost).text = costFormatString.format(businessCostPrognosis.formatCost())
            findViewById<RobotoTextView>(R.id.tvCommuteCost).text = costFormatString.format(commuteCostPrognosis.formatCost())
        }.also {
            // Inserted at index 0 before the total row, so the total ends up directly above it.
            requireView().findViewById<LinearLayout>(R.id.llMonths).addView(it, 0)
        }

        // total
        newRow().apply {
            findViewById<RobotoTextView>(R.id.tvMonth).setText(R.string.total)
            findViewById<RobotoTextView>(R.id.tvMonth).setTypeface(typeFace)
            findViewById<RobotoTextView>(R.id.tvBusinessKm).text = kmFormatString.format(businessKm.formatKm())
            findViewById<RobotoTextView>(R.id.tvBusinessKm).setTypeface(typeFace)
            findViewById<RobotoTextView>(R.id.tvCommuteKm).text = kmFormatString.format(commuteKm.formatKm())
            findViewById<RobotoTextView>(R.id.tvCommuteKm).setTypeface(typeFace)
            findViewById<RobotoTextView>(R.id.tvPrivateKm).text = kmFormatString.format(privateKm.formatKm())
            findViewById<RobotoTextView>(R.id.tvPrivateKm).setTypeface(typeFace)

            if (privateKm > 500 && max500KmManager) {
                val color = ResourcesCompat.getColor(resources, R.color.badge_red, null)
                findViewById<RobotoTextView>(R.id.tvPrivateKm).setTextColor(color)
            }

            val businessCostTotal = businessKm * compensationBusiness
            val commuteCostTotal = commuteKm * compensationCommute
            findViewById<RobotoTextView>(R.id.tvBusinessCost).text = costFormatString.format(businessCostTotal.formatCost())
            findViewById<RobotoTextView>(R.id.tvCommuteCost).text = costFormatString.format(commuteCostTotal.formatCost())
        }.also {
            requireView().findViewById<LinearLayout>(R.id.llMonths).addView(it, 0)
        }

        if (max500KmManager) {
            // Passes the actual and projected private km; the current-year flag tells the layout
            // whether the year is still in progress.
            requireView().findViewById<PrivateKmProgressLayout>(R.id.privateKmProgress)
                    .setPrivateKmData(privateKm, privateKmPrognosis, isCurrentYearReports)
        }else{
            // Both the progress layout and its text label are hidden, so no empty progress section
            // remains.
            requireView().findViewById<PrivateKmProgressLayout>(R.id.privateKmProgress).apply {
                visibility = View.GONE
            }
            requireView().findViewById<RobotoTextView>(R.id.tvProgressPrivateDistance).apply {
                visibility = View.GONE
            }
        }
    }

    private fun addMonthReportViews(filteredReports: List<MonthReport>, year: Int) {
        // The pattern gives the full month name in the device's default locale.
        val monthFormat = SimpleDateFormat("MMMM", Locale.getDefault())

        val now = DateTime.now()
        val currentYear = now.year
        val isFilteredCurrentYear = currentYear == year

        // For the current year, months after the present one get no row; for example, in month 5
        // only May down to January are shown.
        val highestMonth = if (isFilteredCurrentYear) {
            now.monthOfYear // 1-12
        } else {
            12
        }

        // Iterating downwards while inserting at index 0 leaves January at the top.
        for (month in highestMonth downTo 1) {
            // Only the month name is formatted, so the year from DateTime() does not matter.
            // Setting day 1 first keeps the day valid in every month.
            val monthDate = DateTime()
                    .withDayOfMonth(1)
                    .withMonthOfYear(month)
                    .toDate()

            // If several reports share a month, only the first is shown in the row, while the
            // total row sums them all.
            val report = filteredReports.firstOrNull {
                it.month == month
            }


            /**
             * Build row
             */
            newRow().apply {
                val tvMonth = findViewById<RobotoTextView>(R.id.tvMonth)
                tvMonth.text = monthFormat.format(monthDate)

                val tvBusinessKm = findViewById<RobotoTextView>(R.id.tvBusinessKm)
                // A month without a report shows the literal placeholders "0" and "0,00", passed
                // through the same format strings as real values.
                val businessKmString = report?.businessKm?.let { it.formatKm() } ?: "0"
                tvBusinessKm.text = kmFormatString.format(businessKmString)

                val tvBusinessCost = findViewById<RobotoTextView>(R.id.tvBusinessCost)
                val businessCostString = report?.let { (it.businessKm * compensationBusiness).formatCost() } ?: "0,00"
                tvBusinessCost.text = costFormatString.format(businessCostString)

                val tvCommuteKm = findViewById<RobotoTextView>(R.id.tvCommuteKm)
                val commuteKmString = report?.commuteKm?.let { it.formatKm() } ?: "0"
                tvCommuteKm.text = kmFormatString.format(commuteKmString)

                val tvCommuteCost = findViewById<RobotoTextView>(R.id.tvCommuteCost)
                val commuteCostString = report?.let { (it.commuteKm * compensationCommute).formatCost() } ?: "0,00"
                tvCommuteCost.text = costFormatString.format(commuteCostString)

                val tvPrivateKm = findViewById<RobotoTextView>(R.id.tvPrivateKm)
                val privateKmString = report?.privateKm?.let { it.formatKm() } ?: "0"
                tvPrivateKm.text = kmFormatString.format(privateKmString)

                // add row
            }.also {
                requireView().findViewById<LinearLayout>(R.id.llMonths).addView(it, 0)
            }
        }
    }



    /**
     * Built last and inserted at index 0, so it sits above all month rows. It reuses the row
     * layout, labelling the three km columns from the types array and hiding both cost columns.
     */
    private fun addMonthReportHeaders() {
        val typeFaceIdBold = RobotoTypefaces.TYPEFACE_ROBOTO_BOLD
        val typeFaceBold = RobotoTypefaces.obtainTypeface(requireContext(), typeFaceIdBold)

        newRow().apply {
            setPadding(context.dimen(R.dimen.list_vertical_padding),
                    context.dimen(R.dimen.form_top_margin),
                    context.dimen(R.dimen.list_vertical_padding),
                    context.dimen(R.dimen.form_top_margin))

            // Needs at least three entries; indices 0 to 2 label business, commute and private km,
            // in that order.
            val types = resources.getStringArray(R.array.types)
            findViewById<RobotoTextView>(R.id.tvBusinessKm).text = types[0]
            findViewById<RobotoTextView>(R.id.tvCommuteKm).text = types[1]
            findViewById<RobotoTextView>(R.id.tvPrivateKm).text = types[2]

            findViewById<RobotoTextView>(R.id.tvMonth).setText(R.string.period)
            findViewById<RobotoTextView>(R.id.tvMonth).setTypeface(typeFaceBold)
            findViewById<RobotoTextView>(R.id.tvBusinessKm).setTypeface(typeFaceBold)
            findViewById<RobotoTextView>(R.id.tvCommuteKm).setTypeface(typeFaceBold)
            findViewById<RobotoTextView>(R.id.tvPrivateKm).setTypeface(typeFaceBold)

            findViewById<RobotoTextView>(R.id.tvCommuteCost).visibility = View.GONE
            findViewById<RobotoTextView>(R.id.tvBusinessCost).visibility = View.GONE

        }.also {
            requireView().findViewById<LinearLayout>(R.id.llMonths).addView(it, 0)
        }
    }

    /**
     * Inflates an empty report row for llMonths
     */
    private fun newRow(): View {
        // Inflating against llMonths gives the row that container's layout params. attachToRoot is
        // false so that each caller can insert the row at index 0 itself.
        return LayoutInflater.from(requireContext())
                .inflate(R.layout.item_report_row, requireView().findViewById<LinearLayout>(R.id.llMonths),false)
    }


}
