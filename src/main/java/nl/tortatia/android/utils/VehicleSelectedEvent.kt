package nl.tortatia.android.utils

import nl.tortatia.android.content.models.Car

/**
 * Posted when the user picks another vehicle as the current one.
 */
class VehicleSelectedEvent(val car: Car)
