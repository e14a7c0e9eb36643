/*
 * Checks credentials against a server at startup and returns true only when the account is usable.
 * It fetches user info through a Retrofit API built for serverUrl and rejects replies that are
 * blocked, not JSON or unparsable. It also requires an Active status and an unexpired date, saves
 * the user on success and turns every exception into false.
 */
package app.ui

import android.util.Log
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppDataUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.Date

internal class SplashValidationTask(
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val activity: SplashActivity
) {
    suspend operator fun invoke(): Boolean {
        try {
            val api = RetrofitClient.getApiForUrl(serverUrl)
            val response = api.getUserInfo(username, password)

            // A null body or an unsuccessful response falls through to the false return below.
            response.body()?.let { body ->
                if (response.isSuccessful) {
                    val raw = body.string()
                    if (raw.contains("User blocked", ignoreCase = true)) return false
                    // A reply that does not begin with a JSON object is rejected before Gson sees
                    // it.
                    if (!raw.trim().startsWith("{")) return false

                    val parsed = try {
                        Gson().fromJson(raw, UserApiResponse::class.java)
                    } catch (_: JsonSyntaxException) {
                        return false
                    }

                    val user = parsed.userInfo ?: return false
                    val active = "Active".equals(user.status, ignoreCase = true)
                    // exp_date is taken as seconds, so 1700000000 becomes 1700000000000 ms before
                    // it is compared with now. A missing date counts as not expired.
                    val notExpired = user.exp_date?.let { exp ->
                        !Date(exp * 1000).before(Date())
                    } ?: true

                    if (!active || !notExpired) return false
                    AppDataUtils.saveUserInfo(activity, user)
                    return true
                }
            }

            return false

        } catch (e: Exception) {
            // Network and other failures are logged as warnings and reported as a failed
            // validation.
            Log.w("SplashIBO", "Erro validando XC: ${e.message}")
            return false
        }
    }

}
