package tg.milawe.geze.data

import android.content.Context
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Connexion via Credential Manager : le compte Google est demandé au système,
 * et la réponse est *retournée* à l'appel.
 *
 * Les échecs sont rendus avec un motif lisible, à montrer à l'utilisateur.
 */
object IdentiteGoogle {

    /** Annulé n'est pas une panne : c'est un geste de refus volontaire. */
    sealed interface Resultat {
        data class Jeton(val idToken: String) : Resultat
        data object Annule : Resultat
        data class Echec(val motif: String) : Resultat

        /**
         * Google ne disait ni oui ni non dans le délai imparti : ni choix, ni
         * annulation, ni erreur.
         */
        data object SansReponse : Resultat
    }

    /** Délai au-delà duquel la demande est tenue pour sans réponse. */
    private const val DELAI_SANS_REPONSE_MS = 60_000L

    /** [contexte] porte l'Activity ; [clientId] est l'identifiant *Web* Google. */
    suspend fun demander(contexte: Context, clientId: String): Resultat =
        avecDelai { ouvrirLeSelecteur(contexte, clientId) }

    /**
     * Cancellation and no-credential exceptions both extend GetCredentialException, so they must
     * be caught before it; otherwise they would get the generic Play services message.
     */
    private suspend fun ouvrirLeSelecteur(contexte: Context, clientId: String): Resultat =
        try {
            // The server client ID set here becomes the audience of the returned ID token.
            val gid = GetGoogleIdOption.Builder()
                // Faux : tout compte de l'appareil est proposé, pas seulement ceux déjà autorisés.
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(clientId)
                .build()
            val demande = GetCredentialRequest.Builder().addCredentialOption(gid).build()
            // The same context both creates the manager and hosts the account picker.
            val reponse = CredentialManager.create(contexte).getCredential(contexte, demande)
            // Data that cannot be read as a Google ID token throws here and reaches the last
            // catch.
            val jeton = GoogleIdTokenCredential.createFrom(reponse.credential.data).idToken
            // A blank token counts as a failure, with the same motif as an unexpected exception.
            if (jeton.isBlank()) Resultat.Echec(MOTIF_VIDE) else Resultat.Jeton(jeton)
        } catch (e: GetCredentialCancellationException) {
            // Cancellation is kept apart from failures so the caller can tell a refusal from an
            // error.
            Resultat.Annule
        } catch (e: NoCredentialException) {
            // Aucun compte proposé.
            Resultat.Echec(
                "Google n'a proposé aucun compte. Le plus souvent, c'est que " +
                    "l'application n'est pas encore déclarée côté Google (identifiant " +
                    "Android manquant, ou empreinte de signature différente). Sinon, " +
                    "vérifiez qu'un compte Google est bien posé sur ce téléphone."
            )
        } catch (e: GetCredentialException) {
            // Le type de l'erreur est joint au motif pour la signaler.
            Resultat.Echec(
                "La connexion à Google n'a pas abouti — vérifiez que les services " +
                    "Google Play sont à jour. (${e.type})"
            )
        } catch (e: Exception) {
            Resultat.Echec(MOTIF_VIDE)
        }

    /**
     * Enveloppe un appel *suspendu* d'un délai. Si l'autre camp se tait,
     * on rend un [Resultat.SansReponse] plutôt que d'attendre sans fin.
     */
    internal suspend fun avecDelai(
        delaiMs: Long = DELAI_SANS_REPONSE_MS,
        demande: suspend () -> Resultat,
    ): Resultat = withTimeoutOrNull(delaiMs) { demande() } ?: Resultat.SansReponse

    private const val MOTIF_VIDE = "Google n'a pas rendu d'identité. Réessayez dans un instant."
}
