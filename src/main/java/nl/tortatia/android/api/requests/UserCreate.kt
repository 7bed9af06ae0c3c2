/*
 * Request body that Gson serializes to create a user; firstName is sent as "firstname".
 */
package nl.tortatia.android.api.requests

import com.google.gson.annotations.SerializedName

class UserCreate(@SerializedName("firstname") val firstName : String = "",
                 val surname : String = "",
                 val email : String = "",
                 val pwd : String = "")
