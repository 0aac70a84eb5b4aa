// Stand-in for Google's sign-in service, plugged behind the real Credential Manager library
// (androidx.credentials) the way Google's own provider is: the library finds this class through
// the meta-data "androidx.credentials.CREDENTIAL_PROVIDER_KEY" of a <service> in the manifest
// (StubCredentialProviderHolder) when the platform's credential service is absent. It answers a
// Google ID token credential for the one test account (StubAccount), which counts as already
// authorized for this app, so silent (filterByAuthorizedAccounts + autoSelect) and interactive
// requests get the same account, without UI.
package net.evviren.dictate.stubs

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor

class StubCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        if (cancellationSignal?.isCanceled == true) {
            executor.execute { callback.onError(GetCredentialCancellationException("cancelled")) }
            return
        }
        // Only Google ID tokens are offered; passwords and passkeys have no stand-in.
        if (request.credentialOptions.none { it is GetGoogleIdOption }) {
            executor.execute { callback.onError(NoCredentialException("no Google ID option requested")) }
            return
        }
        val credential = GoogleIdTokenCredential.Builder()
            .setId(StubAccount.EMAIL)
            .setIdToken(StubAccount.idToken())
            .setDisplayName(StubAccount.NAME)
            .setProfilePictureUri(Uri.parse(StubAccount.PICTURE))
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("creating credentials is not supported")) }
    }

    /** Nothing is cached between requests, so there is no state to clear. */
    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }
}

/** The manifest <service> whose meta-data names [StubCredentialProvider]; it is never bound. */
class StubCredentialProviderHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
