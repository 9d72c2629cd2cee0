/*
 * Makes one backup copy of the shop's ledger. It reads the raw ledger, adds the profile name and
 * ticket texts, serialises everything with the current time, and writes it to the given folder.
 * Each outcome is recorded on the automatic-backup tracker. Failures come back as a message
 * instead of being thrown, except cancellation.
 */
package tg.milawe.geze.depots

import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.SauvegardeAuto

/**
 * Écrit maintenant UNE copie du carnet sous `dossier` et tient le suivi des échecs.
 * Renvoie null en cas de succès, sinon la description de l'échec.
 */
suspend fun Graphe.ecrireUneCopie(dossier: String, maintenant: Long): String? {
    val auto = sauvegardeAuto
    val brut = try {
        lireCarnetBrut()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val cause = e.message ?: "cause inconnue"
        val message = "La lecture du carnet a échoué : $cause."
        auto.noterEchec(message)
        return message
    }
    val json = sauvegardeJson.ecrire(
        Contenu(
            devise = brut.devise,
            nomProfil = profil.lireNom(),
            comptes = brut.comptes,
            categories = brut.categories,
            personnes = brut.personnes,
            operations = brut.operations,
            dettes = brut.dettes,
            articles = brut.articles,
            ventes = brut.ventes,
            lignesVente = brut.lignesVente,
            operateurs = brut.operateurs,
            rayons = brut.rayons,
            ajustementsStock = brut.ajustementsStock,
            servicesCaisse = brut.servicesCaisse,
            typesEngin = brut.typesEngin,
            passages = brut.passages,
            objectifs = brut.objectifs,
            versements = brut.versements,
            nomBoutique = brut.nomBoutique,
            sousTitreTicket = boutique.lireSousTitre(),
            piedTicket = boutique.lirePied(),
        ),
        maintenant,
    )
    // Only the calendar day of maintenant, taken in the system time zone, goes into the file name.
    val date = Instant.fromEpochMilliseconds(maintenant)
        .toLocalDateTime(TimeZone.currentSystemDefault()).date
    val echec = dossierSauvegarde.ecrire(dossier, SauvegardeAuto.nomFichier(date), json)
    if (echec != null) {
        auto.noterEchec(echec)
        // Only a remote folder asks the plan to retry once the network returns.
        if (dossierSauvegarde.estDistant(dossier)) planSauvegardeAuto.reprendreDesQueLeReseauRevient()
        return echec
    }
    auto.noterReussite(maintenant)
    // Purging runs only after a successful write, so a failed write never removes older copies.
    dossierSauvegarde.purger(dossier)
    return null
}
