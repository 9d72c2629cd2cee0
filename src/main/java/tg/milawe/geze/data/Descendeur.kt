package tg.milawe.geze.data

import java.net.HttpURLConnection
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.CarnetBrut
import tg.milawe.geze.depots.ClientDistant
import tg.milawe.geze.depots.DescendeurDepot
import tg.milawe.geze.depots.Descente
import tg.milawe.geze.depots.EtatRemontee
import tg.milawe.geze.depots.ResultatDescente
import tg.milawe.geze.depots.TourDescente
import tg.milawe.geze.domain.Activite

/**
 * Réalise une tournée de descente : tire le lot remonté depuis le curseur,
 * le plane avec [Descente.planifier] contre le carnet local, écrit les transactions neuves et
 * avance le curseur dans l’état ([EtatRemontee]).
 *
 * Une seule tournée à la fois (le [verrou]). Le réseau et l’écriture sont injectés, n’importe
 * quel client distant (ou un substitut en test) peut se brancher.
 */
class Descendeur(
    private val etat: EtatRemontee,
    private val lireCarnet: suspend () -> CarnetBrut,
    private val ecrire: suspend (Descente.Plan) -> Unit,
    private val client: (AppairageActif) -> ClientDistant = { ClientRemontee(it.adresse, it.jeton) },
    private val horloge: () -> Long = { System.currentTimeMillis() },
) : DescendeurDepot {

    private val verrou = Mutex()

    /** Ventes rapatriées au dernier tour ; remis à vide au début de chaque tour. */
    @Volatile
    override var ventesArrivees: Set<String> = emptySet()
        private set

    override suspend fun descendre(): TourDescente = verrou.withLock {
        // Cleared before any early return, so a failed or unpaired round never reports the
        // previous round's sales.
        ventesArrivees = emptySet()
        val actif = etat.appairage() ?: return@withLock TourDescente.PAS_APPAIRE
        // Une boutique personnelle n’a rien à recevoir.
        if (actif.activite == Activite.PERSONNEL) return@withLock TourDescente.CARNET_SEUL
        // Every failure path below returns before the cursor moves, so the next round asks for the
        // same batch again.
        val recu = when (val rep = client(actif).descendre(etat.curseurDescente())) {
            is ResultatDescente.Panne -> return@withLock TourDescente.PANNE
            is ResultatDescente.Refuse -> return@withLock when (rep.code) {
                // 402 : on s’arrête sans s’acharner.
                HttpURLConnection.HTTP_PAYMENT_REQUIRED -> TourDescente.ARRETEE
                else -> TourDescente.REFUSEE
            }
            is ResultatDescente.Recue -> rep
        }
        // A null body carries nothing to apply, but the cursor still advances.
        recu.contenu?.let { corps ->
            val contenu = SauvegardeJson.lire(corps) ?: return@withLock TourDescente.PANNE
            val plan = Descente.planifier(lireCarnet(), contenu, horloge())
            if (!plan.vide) {
                // Written before the cursor moves: if writing throws, the cursor stays put and the
                // batch is fetched again.
                ecrire(plan)
                ventesArrivees = plan.ventesNeuves
            }
        }
        // Le curseur avance même si le plan était vide,
        // sinon chaque tournée re-téléchargerait le même lot.
        etat.poserCurseurDescente(recu.curseur)
        // Only recorded once a round reaches A_JOUR.
        etat.poserDescenteReussie(horloge())
        TourDescente.A_JOUR
    }
}
