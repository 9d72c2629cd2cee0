package tg.milawe.geze.data

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Connexion à Google par le compte détenu sur l'appareil.
 */
object SecoursGoogle {

    /** L'utilisateur a refermé le sélecteur de compte Google. */
    private const val CODE_ANNULE = 12501

    private const val MOTIF_SANS_JETON =
        "Google n'a pas rendu d'identité. Réessayez dans un instant."

    /**
     * L'intention à lancer pour la connexion Google : demande le jeton
     * d'identité et l'adresse de courriel.
     */
    fun intention(contexte: Context, clientId: String): Intent {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(contexte, options).signInIntent
    }

    /** Relit le retour de la feuille Google. */
    fun lire(donnees: Intent?): IdentiteGoogle.Resultat = try {
        val compte = GoogleSignIn.getSignedInAccountFromIntent(donnees)
            .getResult(ApiException::class.java)
        val jeton = compte.idToken
        // The token was requested, so a blank one counts as a failure, not a cancellation.
        if (jeton.isNullOrBlank()) {
            IdentiteGoogle.Resultat.Echec(MOTIF_SANS_JETON)
        } else {
            IdentiteGoogle.Resultat.Jeton(jeton)
        }
    } catch (annulation: ApiException) {
        // Codes 12501 and 16 end quietly as Annule. Any other code becomes Echec, with the code
        // shown to the user.
        when (annulation.statusCode) {
            CODE_ANNULE -> IdentiteGoogle.Resultat.Annule
            // Demande interrompue : traitée comme une annulation.
            16 -> IdentiteGoogle.Resultat.Annule
            else -> IdentiteGoogle.Resultat.Echec(
                "La connexion à Google n'a pas abouti. Vérifiez que les services " +
                    "Google Play sont à jour. (${annulation.statusCode})",
            )
        }
    } catch (inattendu: Exception) {
        // Any other failure, such as unreadable data, gets the same message as a missing token.
        IdentiteGoogle.Resultat.Echec(MOTIF_SANS_JETON)
    }

    /**
     * Relance silencieuse : si un compte Google est déjà autorisé, rend son
     * jeton d'identité sans rien afficher ; sinon `Annule`.
     */
    suspend fun silencieux(contexte: Context, clientId: String): IdentiteGoogle.Resultat =
        suspendCancellableCoroutine { cont ->
            try {
                // Same options as intention, so the silent sign-in asks for a token for the same
                // client ID.
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(clientId)
                    .requestEmail()
                    .build()
                GoogleSignIn.getClient(contexte, options).silentSignIn()
                    .addOnCompleteListener { tache ->
                        if (!cont.isActive) return@addOnCompleteListener
                        val resultat = try {
                            val jeton = tache.getResult(ApiException::class.java)?.idToken
                            // Unlike lire, a missing token here means there is no usable account,
                            // so the caller gets Annule rather than an error.
                            if (jeton.isNullOrBlank()) IdentiteGoogle.Resultat.Annule
                            else IdentiteGoogle.Resultat.Jeton(jeton)
                        } catch (inattendu: Exception) {
                            IdentiteGoogle.Resultat.Annule
                        }
                        // The check on isActive above means this runs only while the coroutine is
                        // active. A result that arrives after cancellation is dropped.
                        cont.resume(resultat) { _, _, _ -> }
                    }
            } catch (inattendu: Exception) {
                // Échec au lancement de la demande : traité comme une annulation.
                if (cont.isActive) cont.resume(IdentiteGoogle.Resultat.Annule) { _, _, _ -> }
            }
        }
}
