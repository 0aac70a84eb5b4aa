/*
 * Hosts the Compose settings UI, whose only navigation state is a route value remembered inside
 * setContent. The root list reports each tap as a string key. navigate either switches the route,
 * which animates a detail screen into place, or starts another activity for that key. Each detail
 * screen goes back to the root through its onBack callback, and back on the root finishes the
 * activity.
 */
package net.evviren.dictate.ui.settings

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import net.evviren.dictate.BackupActivity
import net.evviren.dictate.PromptActivity
import net.evviren.dictate.SetupActivity
import net.evviren.dictate.SnippetsActivity
import net.evviren.dictate.VocabularyActivity
import net.evviren.dictate.ui.theme.DictateTheme

/**
 * Full settings surface rendered on the native Compose tree:
 *  - the [SettingsScreen] root,
 *  - detail screens (Account, Backend, Languages) reachable in-place,
 *  - existing settings activities launched for the remaining routes.
 */
class SettingsComposeActivity : ComponentActivity() {

    /**
     * Declaration order matters because the transition compares ordinals: Settings must stay first
     * so root-to-detail counts as forward. For example, Settings (0) to Backend (2) gives d = 1,
     * sliding in from the right, and Backend back to Settings gives d = -1.
     */
    private enum class Route { Settings, Account, Backend, Languages }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            DictateTheme {
                // Held with remember rather than rememberSaveable, so recreating the activity,
                // such as on rotation, starts again at the root list.
                var route by remember { mutableStateOf(Route.Settings) }
                // A detail screen's in-app back (chevron or system back) returns to the
                // root list; only the root's back exits the activity.
                BackHandler(enabled = route != Route.Settings) { route = Route.Settings }
                // Forward navigation slides in from the right, going back slides in
                // from the left.
                AnimatedContent(
                    targetState = route,
                    transitionSpec = {
                        val d = if (targetState.ordinal > initialState.ordinal) 1 else -1
                        (slideInHorizontally { d * it } + fadeIn()) togetherWith
                            (slideOutHorizontally { -d * it } + fadeOut()) using
                            SizeTransform(clip = false)
                    },
                    label = "settings-route",
                ) { current ->
                    when (current) {
                        Route.Languages -> LanguagesScreen(onBack = { route = Route.Settings })
                        Route.Account -> AccountScreen(onBack = { route = Route.Settings })
                        Route.Backend -> BackendScreen(onBack = { route = Route.Settings })
                        // The root hands navigate a callback that writes this route state, so
                        // navigate itself needs no access to Compose state.
                        Route.Settings -> SettingsScreen(
                            onBack = { finish() },
                            onNavigate = { key -> navigate(key) { route = it } },
                        )
                    }
                }
            }
        }
    }

    /**
     * Keys not matched here do nothing. Launched activities open on top of this one, so returning
     * from them shows the root list with the route unchanged.
     */
    private fun navigate(key: String, setRoute: (Route) -> Unit) {
        when (key) {
            "languages" -> setRoute(Route.Languages)
            "account" -> setRoute(Route.Account)
            "backend" -> setRoute(Route.Backend)
            "cleanup_prompt" -> startActivity(Intent(this, PromptActivity::class.java))
            "vocabulary" -> startActivity(Intent(this, VocabularyActivity::class.java))
            "snippets" -> startActivity(Intent(this, SnippetsActivity::class.java))
            "setup" -> startActivity(Intent(this, SetupActivity::class.java))
            "backup" -> startActivity(Intent(this, BackupActivity::class.java))
        }
    }

}
