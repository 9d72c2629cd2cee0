package tg.milawe.geze.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tg.milawe.geze.depots.AppairageActif
import tg.milawe.geze.depots.CarnetBrut
import tg.milawe.geze.depots.CloudConnu
import tg.milawe.geze.depots.EtatRemontee
import tg.milawe.geze.depots.RemonteurDepot
import tg.milawe.geze.depots.ResultatCloud
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.TourRemontee
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.Remontee

/**
 * La remontée, d'une seule pièce. Un seul endroit lit le curseur, lit l'état, tire les écritures du
 * carnet, demande l'état du cloud, envoie, encaisse la réponse.
 *
 * Deux entrées, un seul corps d'envoi :
 *  - [remonter] — la remontée ordinaire.
 *  - [remonter] + [sonderMaintenant] — la même remontée, mais qui sonde l'état du cloud tout de suite
 *    au lieu d'attendre le délai quotidien.
 */
class Remonteur(
    private val etat: EtatRemontee,
    /** Les écritures du carnet à remonter. */
    private val lireCarnet: suspend () -> CarnetBrut,
    /** Le modèle de l'appareil, passé au client de remontée. */
    private val modele: () -> String = { "" },
    private val horloge: () -> Long = { System.currentTimeMillis() },
) : RemonteurDepot {

    // Une seule remontée à la fois : deux envois en parallèle annonceraient le même curseur deux fois.
    private val verrou = Mutex()

    override suspend fun remonter(): TourRemontee = remonter(sonderMaintenant = false)

    @Suppress("ReturnCount")
    override suspend fun remonter(sonderMaintenant: Boolean): TourRemontee = verrou.withLock {
        // Without a pairing nothing is touched, not even the pending erase or unplugging.
        val appairage = etat.appairage() ?: return@withLock TourRemontee.PAS_APPAIRE
        val client = ClientRemontee(appairage.adresse, appairage.jeton, modele = modele)
        // L'effacement du personnel demandé passe d'abord, sauf si un débranchement est demandé.
        if (etat.effacementPersonnelDemande() && !etat.debranchementDemande()) {
            // When an unplugging is requested, the erase flag stays set and nothing is erased.
            effacerLePersonnel(client)
        }
        // Quand la liste des genres remontés change, on remet le curseur à zéro pour que la prochaine
        // remontée envoie tout l'historique.
        if (etat.genresRemontes() != "comptes,operations,dettes,articles,ventes,lignesVente,rayons,ajustementsStock,servicesCaisse,personnes,categories,operateurs,typesEngin,passages,caissesPro,droitsEquipe") {
            // The cursor is reset before the list is stored. If the second write never happens,
            // the next call resets again instead of keeping the old cursor under the new list.
            etat.poserCurseur(0)
            etat.poserGenresRemontes("comptes,operations,dettes,articles,ventes,lignesVente,rayons,ajustementsStock,servicesCaisse,personnes,categories,operateurs,typesEngin,passages,caissesPro,droitsEquipe")
        }
        // On repart à zéro quand le curseur pointe plus loin que maintenant.
        if (Remontee.curseurDansLeFutur(etat.curseur(), horloge())) {
            // A cursor of zero resends the whole history.
            etat.poserCurseur(0)
        }
        // Débranchement demandé : on envoie d'abord ce qui reste, puis on se débranche.
        return@withLock if (etat.debranchementDemande()) {
            debrancher(appairage, client)
        } else {
            envoyer(appairage, client, sonderMaintenant)
        }
    }

    /**
     * Sonde l'état du cloud au plus une fois par jour, sauf si [sonderMaintenant]. Rend vrai si le
     * cloud permet l'envoi.
     */
    @Suppress("ReturnCount")
    private fun reparti(client: ClientRemontee, sonderMaintenant: Boolean): Boolean {
        val maintenant = horloge()
        // If the last probe was at 10:00, a call at 09:00 the next day gives less than 86 400 000
        // ms, so it stops without probing.
        if (!sonderMaintenant && maintenant - etat.dernierSondage() < UN_JOUR) return false
        // The probe time is stored before the call, so a network failure or a refusal also counts
        // as the day's probe. The next ordinary attempt waits the full day.
        etat.poserSondage(maintenant)
        return when (val cloud = client.etatCloud()) {
            is ResultatCloud.Su -> {
                etat.poserCloud(cloud.cloud.copy(vuLe = maintenant))
                cloud.envoi
            }
            is ResultatCloud.Refuse -> {
                // 401 : cet appareil ne fait plus partie des places du compte.
                if (cloud.code == 401) etat.poserPlaceRetiree(true)
                false
            }
            is ResultatCloud.Panne -> false
        }
    }

    /**
     * Efface le personnel que ce poste tenait sur le serveur. N'enlève le drapeau que si le serveur a
     * répondu, positivement ou non. Une panne du réseau garde le drapeau.
     */
    private fun effacerLePersonnel(client: ClientRemontee) {
        when (val reponse = client.effacerLePersonnel()) {
            is ResultatEnvoi.Recu, is ResultatEnvoi.Refuse -> etat.effacementPersonnelFait()
            is ResultatEnvoi.Panne -> Unit   // on repassera
        }
    }

    private suspend fun debrancher(
        appairage: AppairageActif,
        client: ClientRemontee,
    ): TourRemontee {
        // On envoie le carnet avant d'effacer.
        when (envoyer(appairage, client)) {
            // Only a network failure holds back the unplugging. A refusal, a stop or an empty
            // journal still lead to the server call below.
            TourRemontee.PANNE -> return TourRemontee.DEBRANCHEMENT_EN_ATTENTE   // on repassera
            else -> Unit
        }
        // On n'efface la place que si le serveur a répondu au débranchement.
        return when (client.debrancher()) {
            is ResultatEnvoi.Recu, is ResultatEnvoi.Refuse -> {
                // The whole state is cleared, including the pairing, so later calls return
                // PAS_APPAIRE.
                etat.effacer()
                TourRemontee.DEBRANCHE
            }
            is ResultatEnvoi.Panne -> TourRemontee.DEBRANCHEMENT_EN_ATTENTE
        }
    }

    /**
     * Recense les écritures du carnet pas encore remontées, les expédie par lots, au plus trois par
     * appel, et avance le curseur selon l'accusé du service.
     */
    @Suppress("ReturnCount")
    private suspend fun envoyer(
        appairage: AppairageActif,
        client: ClientRemontee,
        sonderMaintenant: Boolean = false,
    ): TourRemontee {
        // Cloud fermé : on ne lit pas le carnet tant que la sonde ne rouvre pas l'envoi.
        val cloudConnu = etat.cloud()
        // With no known cloud state, sending goes ahead without a probe. Only a known, closed
        // state triggers one.
        if (cloudConnu != null && !cloudConnu.etat.envoiOuvert(horloge())) {
            if (!reparti(client, sonderMaintenant)) return TourRemontee.ARRETEE
        }
        // At most three batches per call. The journal is reloaded on each pass, so entries written
        // in between are picked up. After three passes the call reports ENVOYE even if some
        // entries remain.
        repeat(3) { essai ->
            val maintenant = horloge()
            val brut = lireCarnet()
            val lot = Remontee.lot(
                appairage.activite,
                etat.curseur(),
                brut.devise,
                brut.comptes,
                brut.operations,
                brut.dettes,
                brut.articles,
                brut.ventes,
                brut.lignesVente,
                brut.rayons,
                brut.ajustementsStock,
                brut.servicesCaisse,
                brut.personnes,
                brut.categories,
                brut.operateurs,
                brut.typesEngin,
                brut.passages,
                etat.personnelAussi(),
                maintenant,
            )
            // An empty batch on the first pass means nothing was pending. On a later pass it means
            // the earlier batches emptied the journal.
            if (lot.vide) {
                // Rien au premier passage : rien à envoyer. Vide à un passage suivant : tout est parti.
                return if (essai == 0) TourRemontee.RIEN_A_ENVOYER else TourRemontee.ENVOYE
            }
            val reponse = client.envoyer(
                lot,
                appairage.boutiqueId,
                horloge(),
                brut.nomBoutique,
                brut.fuseau,
                brut.lieu,
                brut.nomParking,
            )
            when (reponse) {
                is ResultatEnvoi.Recu -> {
                    // The cursor is re-read each pass, so the next batch starts where the
                    // acknowledgement left off. If the service acknowledged less than the proposed
                    // cursor, the loop sends the rest of the batch, within the three passes.
                    val curseurApresAccuse = Remontee.curseurApresAccuse(
                        etat.curseur(),
                        lot.curseurPropose,
                        reponse.accuse.curseurAttendu,
                    )
                    etat.poserCurseur(curseurApresAccuse)
                    etat.poserReussite(horloge())
                    etat.poserRefus(null)
                    // Le préfixe de poste donné par le service, retenu s'il est non vide et nouveau.
                    val prefixeServi = reponse.accuse.prefixePoste.trim().ifEmpty { null }
                    if (prefixeServi != null && prefixeServi != etat.prefixePoste()) {
                        etat.poserPrefixePoste(prefixeServi)
                    }
                    // Le cloud peut aussi dire son état dans l'accusé.
                    val cloudServi = reponse.accuse.cloud
                    // The cloud state from the acknowledgement replaces the stored one and is
                    // dated with the local clock.
                    if (cloudServi != null) etat.poserCloud(cloudServi.copy(vuLe = horloge()))
                    // Un envoi reçu : la place n'est plus retirée.
                    if (etat.placeRetiree()) etat.poserPlaceRetiree(false)
                    // Tout le lot est accusé : fini. Sinon, lot suivant.
                    if (curseurApresAccuse >= lot.curseurPropose) return TourRemontee.ENVOYE
                }
                is ResultatEnvoi.Refuse -> {
                    // 402 : le cloud est fermé. On le note, fin bornée à maintenant, puis on sonde.
                    if (reponse.code == 402) {
                        // The end is clamped to now. A known end of tomorrow becomes now, a null
                        // end becomes now, and an earlier end is kept. The forced probe's answer
                        // is ignored, and the round always stops here.
                        val cacheVole = etat.cloud()
                        val maintenant2 = horloge()
                        if (cacheVole != null) {
                            etat.poserCloud(
                                cacheVole.copy(
                                    etat = cacheVole.etat.copy(
                                        true,
                                        fin = minOf(cacheVole.etat.fin ?: maintenant2, maintenant2),
                                    ),
                                    vuLe = maintenant2,
                                ),
                            )
                        } else {
                            // Rien de connu du cloud : on en pose un fermé dès maintenant.
                            etat.poserCloud(
                                CloudConnu(EtatCloud(true, fin = maintenant2), "", maintenant2),
                            )
                        }
                        // On sonde sans attendre le délai quotidien.
                        reparti(client, sonderMaintenant = true)
                        return TourRemontee.ARRETEE
                    }
                    // 401 : la place a été retirée du compte.
                    if (reponse.code == 401) {
                        etat.poserPlaceRetiree(true)
                    }
                    // Every other refusal keeps its reason, which the next success clears.
                    etat.poserRefus(reponse.motif)
                    return TourRemontee.REFUSE
                }
                is ResultatEnvoi.Panne -> return TourRemontee.PANNE
            }
        }
        // Trois lots envoyés et il en reste : le prochain appel reprend depuis le curseur.
        return TourRemontee.ENVOYE
    }

    // 86 400 000 ms is 24 × 3 600 × 1 000, one day.
    private companion object {
        /** Délai entre deux sondes ordinaires du cloud. */
        const val UN_JOUR = 86_400_000L
    }
}
