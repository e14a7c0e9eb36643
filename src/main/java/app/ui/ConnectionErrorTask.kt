/*
 * Suspending extension that shows a long toast telling the user the connection failed.
 */
package app.ui

import android.widget.Toast
import com.example.unitv.activities.MainActivity

suspend fun MainActivity.connectionErrorTask() {
    Toast.makeText(this@connectionErrorTask, "Erro de conexão.", Toast.LENGTH_LONG).show()
}
