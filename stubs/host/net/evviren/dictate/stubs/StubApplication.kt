// Robolectric's test Application (src/test/resources/robolectric.properties): installs the
// AndroidKeyStore stand-in before the app runs, in place of the device's keystore, and leaves
// sign-in to the manifest's credential provider stand-in.
package net.evviren.dictate.stubs

import android.app.Application
import android.content.Context
import org.robolectric.shadows.ShadowServiceManager

class StubApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AndroidKeyStoreStandIn.install()
        // Robolectric's platform credential service never answers; marking it absent (as on
        // devices before Android 14) lets androidx.credentials use the manifest's provider
        // (StubCredentialProvider).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }
}
