package nl.tortatia.android.utils

/**
 * The onboarding steps in the order they are taken. The ordinal is stored in the preference
 * "onboarding_state" and read back with values(), so new steps go at the end.
 */
enum class ProgressIndex {
    INITIAL,
    CREATE_ACCOUNT,
    ACCOUNT_CREATED,
    ADD_VEHICLE,
    READY_TO_GO,
    VIEW_WALKTHROUGH,
    COMPLETE
}
