/*
 * Runs the sign-up screen: it checks the form locally, then makes a chain of asynchronous API
 * calls, each started from the previous call's success callback. The chain creates the user, reads
 * the account, reports the OS version, then replaces the local car table. Results go into
 * preferences and the database. A loading dialog is shown when the chain starts and hidden where
 * it ends. On full success the callback passed to newInstance is invoked. The callback is held
 * only in a field, so an instance the system recreates without newInstance has none and skips that
 * call.
 */
package nl.tortatia.android.fragments

import android.database.sqlite.SQLiteDoneException
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import com.devspark.robototextview.widget.RobotoTextView
import com.muddzdev.styleabletoast.StyleableToast
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Select
import nl.tortatia.android.R
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.api.requests.UserCreate
import nl.tortatia.android.api.requests.UserOsUpdate
import nl.tortatia.android.api.responses.AccountResponse
import nl.tortatia.android.api.responses.CarResponse
import nl.tortatia.android.api.responses.LoginResponse
import nl.tortatia.android.content.models.Car
import nl.tortatia.android.dialogfragments.LoadingDialogFragment
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.StringUtils
import nl.tortatia.android.widget.ClearableEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class RegisterFragment : Fragment() {

    /**
     * Set only by newInstance. It is invoked only at the end of fetchUserCars, and only with true.
     */
    private var onAccountCreated: ((Boolean) -> Unit)? = null
    /**
     * The same instance receives the token through setAuthToken before the later requests in the
     * chain are enqueued.
     */
    private val api: TortatiaAPI = TortatiaAPI.getInstance()

    companion object {
        fun newInstance(onAccountCreated: (Boolean) -> Unit) = RegisterFragment().apply {
            this.onAccountCreated = onAccountCreated
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun setupViews() {
        // LinkMovementMethod makes the links inside the HTML terms text clickable. A tap elsewhere
        // on the text toggles the terms checkbox through the click listener below.
        val textView = requireView().findViewById<RobotoTextView>(R.id.tvTerms)
        textView.apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = StringUtils.fromHtml(getString(R.string.yes_i_agree_with_terms_and_conds))

            setOnClickListener {
                val checkbox = requireView().findViewById<AppCompatCheckBox>(R.id.cbTerms)
                checkbox.toggle()
            }
        }
    }

    /**
     * Validates the form and, if it is valid, registers a new user.
     */
    fun createUser() {
        // validate shows a toast for the first failing field and returns false, so nothing is sent
        // and no dialog appears.
        if(validate()) {
            // Every path through the chain ends in hideProgress, whether through unknownError, the
            // warning branch or the final success, while the fragment stays attached.
            showProgress()

            // The values are sent untrimmed. validate only rejects blank fields, so leading or
            // trailing spaces reach the server.
            val firstName = requireView().findViewById<ClearableEditText>(R.id.etFirstName).text.toString()
            val lastName = requireView().findViewById<ClearableEditText>(R.id.etLastName).text.toString()
            val email = requireView().findViewById<ClearableEditText>(R.id.etEmail).text.toString()
            val password = requireView().findViewById<ClearableEditText>(R.id.etPassword).text.toString()

            createUser(UserCreate(firstName, lastName, email, password))
        }
    }

    /**
     * Creates a new user.
     */
    private fun createUser(user: UserCreate) {
        // Retrofit delivers both callbacks on the Android main thread, so UI and preference calls
        // in them need no thread switch.
        api.service.createUser(user).enqueue(object : Callback<LoginResponse?> {

            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                unknownError()
            }

            override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                // The fragment is detached once the user has left or turned the screen.
                if (!isAdded) return
                // body() is null for non-2xx responses or an empty body, and either case ends the
                // chain through unknownError.
                response.body()?.let {
                    // result is compared with true, so a null result takes the warning branch, as
                    // false does.
                    if (it.result == true) {
                        api.setAuthToken(it.token)

                        // The login data is persisted before the account is read. If a later step
                        // fails, these values stay saved.
                        PrefUtils.save(requireContext(), "email", user.email)
                        PrefUtils.save(requireContext(), "token", it.token)
                        PrefUtils.save(requireContext(), "userid", it.userID)
                        PrefUtils.save(requireContext(), "expires", it.expire)
                        fetchAccountInfo(it.userID)
                    } else {
                        // The server's own message is shown, and the chain stops without invoking
                        // onAccountCreated.
                        StyleableToast.makeText(requireActivity(), it.message, R.style.WarningToast).show()
                        hideProgress()
                    }
                } ?: let {
                    unknownError()
                }
            }
        })
    }

    /**
     * After the user is created, get the account information of the user.
     */
    private fun fetchAccountInfo(userId: Long) {
        api.service.readUser(userId).enqueue(object : Callback<AccountResponse?> {

            override fun onResponse(call: Call<AccountResponse?>, response: Response<AccountResponse?>) {
                if (!isAdded) return

                // A null body ends the chain through unknownError. A non-null body writes all five
                // account values before the next step.
                val accountResult = response.body()
                if (accountResult == null) {
                    unknownError()
                } else {
                    val compensationZAK = accountResult.compensationBusiness
                    val compensationWW = accountResult.compensationCommute
                    val name = accountResult.name

                    PrefUtils.save(requireContext(), "Vergoeding_ZAK", compensationZAK)
                    PrefUtils.save(requireContext(), "Vergoeding_WW", compensationWW)
                    PrefUtils.save(requireContext(), "is_business_license", accountResult.hasBusinessLicense())
                    PrefUtils.save(requireContext(), "name", name)
                    PrefUtils.saveDate(requireContext(), "expiration_date", accountResult.getExpirationDate())

                    // The userId argument is forwarded for fetchUserCars. The OS update request
                    // itself reads "userid" back from preferences.
                    updateOSVersion(userId)
                }
            }

            override fun onFailure(call: Call<AccountResponse?>, t: Throwable) {
                // The exception's cause is used as the log tag, or an empty tag when there is no
                // cause.
                Log.d(t.cause?.toString() ?: "", t.message ?: "")
                unknownError()
            }
        })
    }

    /**
     * Updates the user's OS version.
     */
    private fun updateOSVersion(userId: Long) {
        // Build.VERSION.RELEASE is the device's Android release string. The second argument is a
        // fixed literal.
        val userOsUpdate = UserOsUpdate(Build.VERSION.RELEASE, "1.3.4")

        // The id comes from the "userid" preference saved in createUser's success branch, with 0
        // as the default if it is absent.
        api.service.updateUserOsVersion(PrefUtils.get(requireContext(), "userid", 0L), userOsUpdate).enqueue(object : Callback<AccountResponse?> {
            // This callback has no isAdded check. It only enqueues the next request, and
            // fetchUserCars checks isAdded in its own callback.
            override fun onResponse(call: Call<AccountResponse?>, response: Response<AccountResponse?>) {
                // No matter the response, fetch the list of cars.
                fetchUserCars(userId)
            }

            // A transport failure here ends the chain with the generic error, although an HTTP
            // error response does not.
            override fun onFailure(call: Call<AccountResponse?>, t: Throwable) {
                Log.d(t.cause?.toString() ?: "", t.message ?: "")
                unknownError()
            }
        })
    }

    /**
     * Fetch the list of cars.
     */
    private fun fetchUserCars(userId: Long) {
        api.service.getCarsForUser(userId).enqueue(object : Callback<ArrayList<CarResponse>> {
            override fun onResponse(call: Call<ArrayList<CarResponse>>, response: Response<ArrayList<CarResponse>>) {
                if (!isAdded) return

                // Every Car row is deleted, not just this user's, so the table holds only the cars
                // from this response afterwards.
                Delete().from(Car::class.java).queryClose()

                // Only entries whose user matches userId are stored. A null body leaves the table
                // empty.
                response.body()?.forEach {
                    if (it.user == userId) {
                        try {
                            val car = Car().apply {
                                this.id = it.id
                                this.plate = it.plate
                                this.type = it.type
                                this.userId = userId
                            }
                            // SQLiteDoneException from building or saving one car is swallowed, so
                            // the remaining cars are still processed.
                            car.async().save()
                        } catch (ignore: SQLiteDoneException) {}
                    }
                }

                try {
                    // -1 is the default when no vehicle has been chosen under the key from
                    // getVehicleKey.
                    val vehicle = PrefUtils.get(requireContext(), PrefUtils.getVehicleKey(requireContext()), -1L)

                    // Forget the selected vehicle when it no longer exists and the user has no cars.
                    if (Select().from(Car::class.java).where(Condition.column("id").eq(vehicle)).count() <= 0 && response.body() != null) {
                        // For example, a stored vehicle 7 with no Car row 7 and an empty list
                        // removes the key. The same vehicle with a two-car list keeps it.
                        if (response.body()!!.size <= 0) {
                            PrefUtils.remove(requireContext(), PrefUtils.getVehicleKey(requireContext()))
                        }
                    }
                } catch (ignore: SQLiteDoneException) {} // Ignore SQLiteDoneException's

                // This is the only success exit of the chain, and only it triggers
                // SyncManager.sync and the callback.
                hideProgress()
                SyncManager.sync()
                onAccountCreated?.invoke(true)
            }

            override fun onFailure(call: Call<ArrayList<CarResponse>>, t: Throwable) {
                unknownError()
            }
        })
    }

    /**
     * Shows an unknown error and hides the progress dialog, unless the fragment is detached.
     */
    private fun unknownError() {
        // requireActivity and getString throw on a detached fragment, so a late callback returns
        // early. The dialog is then not dismissed here.
        if (!isAdded) return
        StyleableToast.makeText(requireActivity(), getString(R.string.unknown_error), R.style.WarningToast).show()
        hideProgress()
    }

    private fun showProgress() {
        // The dialog is hosted by childFragmentManager, so hideProgress must use the same manager
        // to find and dismiss it.
        LoadingDialogFragment.show(childFragmentManager, false)
    }

    private fun hideProgress() {
        LoadingDialogFragment.dismiss(childFragmentManager)
    }

    /**
     * Validate the form.
     */
    private fun validate(): Boolean {
        // The email is read once and reused for both the blank check and the pattern check.
        val email = requireView().findViewById<ClearableEditText>(R.id.etEmail).text.toString()

        // The checks run in a fixed order and only the first failure is reported. With a blank
        // first name and a bad email, only first_name_empty appears.
        if (requireView().findViewById<ClearableEditText>(R.id.etFirstName).text.toString().isBlank()) {
            StyleableToast.makeText(requireActivity(), getString(R.string.first_name_empty), R.style.WarningToast).show()
        } else if (requireView().findViewById<ClearableEditText>(R.id.etLastName).text.toString().isBlank()) {
            StyleableToast.makeText(requireActivity(), getString(R.string.surname_empty), R.style.WarningToast).show()
        } else if (email.isBlank()) {
            StyleableToast.makeText(requireActivity(), getString(R.string.email_empty), R.style.WarningToast).show()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            StyleableToast.makeText(requireActivity(), getString(R.string.email_invalid), R.style.WarningToast).show()
        } else if (requireView().findViewById<ClearableEditText>(R.id.etPassword).text.toString().isBlank()) {
            StyleableToast.makeText(requireActivity(), getString(R.string.password_empty), R.style.WarningToast).show()
        } else if (requireView().findViewById<ClearableEditText>(R.id.etPassword).text.toString() != requireView().findViewById<ClearableEditText>(R.id.etPasswordConfirmation).text.toString()) {
            StyleableToast.makeText(requireActivity(), getString(R.string.passwords_dont_match), R.style.WarningToast).show()
        } else if (!requireView().findViewById<AppCompatCheckBox>(R.id.cbTerms).isChecked) {
            StyleableToast.makeText(requireActivity(), getString(R.string.please_agree_terms), R.style.WarningToast).show()
        } else return true
        return false
    }
}
