/*
 * Suspending extension that shows a long toast saying the login data could not be found.
 */
package app.ui

import android.widget.Toast
import com.example.unitv.activities.MainActivity

suspend fun MainActivity.showLoginMissingToast() {
    Toast.makeText(this@showLoginMissingToast, "Dados de login não encontrados.", Toast.LENGTH_LONG).show()
}
