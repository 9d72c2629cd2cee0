// Stand-in (stubs/): the androidx.credentials provider that Play services would be, answering with GoogleLocal's tokens.
package tg.milawe.geze.stubs

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialNoCreateOptionException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for Google sign-in under Robolectric: an androidx.credentials provider, found the way the library finds
 * the Play services one (a service of the package whose meta-data "androidx.credentials.CREDENTIAL_PROVIDER_KEY"
 * names the class; [inscrire] adds it). It answers the app's GetGoogleIdOption (data/IdentiteGoogle) with an ID
 * token of [GoogleLocal] for a made-up account, addressed to the option's server client id.
 */
class FournisseurGoogleLocal(@Suppress("UNUSED_PARAMETER") contexte: Context) : CredentialProvider {

    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        executor.execute {
            if (option == null) {
                callback.onError(NoCredentialException())
            } else {
                val jeton = GoogleLocal.jeton(audience = option.serverClientId)
                callback.onResult(GetCredentialResponse(GoogleIdTokenCredential.Builder().setId("awa@boutique.example").setIdToken(jeton).build()))
            }
        }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialNoCreateOptionException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }

    companion object {
        /** Inscrit ce fournisseur dans le paquet de l'app, comme le manifeste d'un fournisseur le déclare. */
        fun inscrire(contexte: Context) {
            shadowOf(contexte.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = contexte.packageName
                name = FournisseurGoogleLocal::class.java.name
                metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", name) }
            })
        }
    }
}
