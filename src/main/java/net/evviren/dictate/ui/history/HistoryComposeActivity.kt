/*
 * Shows the history screen as this activity's Compose content, drawn edge to edge.
 */
package net.evviren.dictate.ui.history

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class HistoryComposeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the content draw behind the system bars.
        enableEdgeToEdge()
        setContent {
            HistoryScreen()
        }
    }
}
