package nl.tortatia.android.utils

/**
 * Posted once a full sync with the server has finished.
 */
class InitialSyncCompleteEvent
