package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.EntreeParking
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.EscPos
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RefusEntree
import tg.milawe.geze.domain.RefusImpression
import tg.milawe.geze.domain.ResultatEntree
import tg.milawe.geze.domain.ResultatSortie
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TicketParkingTexte
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel(
    val graph: Graphe
) : ViewModel() {

    private val _entreeParkingEnCours = MutableStateFlow(false)

    /** Dernier ticket parking imprimé, pour le ré-imprimer. */
    private val _ticketParking = MutableStateFlow<TicketParkingRendu?>(null)

    /**
     * Entrée d'un engin au parking : contrôle de la licence et de la caisse, enregistrement du
     * passage, puis impression du ticket.
     */
    fun entreeParking(
        brouillon: EntreeParking,
        surRefus: (RefusEntree) -> Unit,
        surFait: (Passage) -> Unit
    ) {
        // A call turned away here runs neither callback.
        if (_entreeParkingEnCours.value) return           // une entrée à la fois
        refusEntreeLicence()?.let { refus ->
            signalerRefus()
            // Only a stopped place asks the question again; other licence refusals are just
            // reported.
            reposerLaQuestionSiArretee(refus == RefusEntree.PLACE_ARRETEE)
            surRefus(refus)
            return
        }
        val compte = compteCourantId()
        // This refusal comes before the flag is set, so it blocks no later entry.
        if (compte == null) { signalerRefus(); surRefus(RefusEntree.SANS_CAISSE); return }
        // The time is taken at the tap, before the coroutine waits on numbering, and this same
        // value becomes the entry time.
        val maintenant = maintenant()
        // Set before launching so that a second tap, arriving while the coroutine is still
        // waiting, is already turned away by the check above.
        _entreeParkingEnCours.value = true
        viewModelScope.launch {
            try {
                val numero = graph.parking.prochainNumero().toInt()
                when (val resultat = Parkings.entrer(
                    brouillon, typesEngin.value, passagesVus.value,
                    numero, prefixePoste, encaisserALEntree(),
                    compte, _posteId.value, maintenant, { nouvelId() },
                    categoriePourEngin(brouillon.typeEnginId)
                )) {
                    is ResultatEntree.Refusee -> {
                        signalerRefus()
                        surRefus(resultat.raison)
                    }
                    is ResultatEntree.Prete -> {
                        // The passage is saved before printing, so a failed print still leaves the
                        // entry recorded. The print result is kept in the ticket so it can be
                        // reprinted.
                        graph.parking.entrer(resultat)
                        marquerNeuves(resultat.passage.id, resultat.operation?.id)
                        graph.sonConfirmation.confirmer()
                        val lignes = ticketDe(resultat.passage)
                        val impression = imprimer(lignes)
                        _ticketParking.value = TicketParkingRendu(
                            resultat.passage, lignes, impression,
                        )
                        surFait(resultat.passage)
                    }
                }
            } finally {
                // Cleared in finally so that a failure or cancellation during numbering, saving or
                // printing never leaves entries blocked.
                _entreeParkingEnCours.value = false
            }
        }
    }

    /** Ré-imprime les lignes du dernier ticket parking et retient le nouveau résultat d'impression. */
    suspend fun reimprimerTicketParking(): RefusImpression {
        val rendu = _ticketParking.value ?: return RefusImpression.AUCUNE_CHOISIE
        val impression = imprimer(rendu.lignes)
        // The printed lines stay the same; only the print result is replaced.
        _ticketParking.value = rendu.copy(impression = impression)
        return impression
    }

    /** Ticket d'un passage, son numéro en QR, envoyé à l'imprimante choisie. */
    suspend fun imprimerTicketDe(p: Passage): RefusImpression = withContext(fond) {
        // When no printer is chosen, nothing is sent.
        val adresse = _imprimanteAdresse.value ?: return@withContext RefusImpression.AUCUNE_CHOISIE
        val numero = Ventes.numeroTexte(p.numero, p.prefixe)
        graph.imprimanteBt.envoyer(adresse, avecLogo(EscPos.encoderAvecQr(
                ticketAvantQr(p), numero, ticketApresQr(p),
        )))
    }

    /** Reçu d'un passage : montant du passage s'il est positif, durée jusqu'à la sortie ou maintenant. */
    suspend fun imprimerRecuDe(p: Passage): RefusImpression {
        val sortie = p.sortieMillis ?: maintenant()
        val base = ticketParkingDe(p)
        // A zero or negative amount becomes null, so for example an amount of 0 prints no amount.
        val ticket = base.copy(montant = p.montant?.takeIf { it > 0 })
        return imprimer(TicketParkingTexte.recu(
            ticket, libelleDateHeure(sortie),
            Tarifs.duree(p.entreeMillis, sortie).texte(), p.sansPayer,
        ))
    }

    /** Reçu d'une sortie qui vient d'être posée. */
    suspend fun imprimerRecuSortie(fait: ResultatSortie.Prete): RefusImpression {
        val p = fait.passage
        val sortie = p.sortieMillis ?: maintenant()
        val base = ticketParkingDe(p)
        // Le montant de l'opération de sortie, sinon celui du passage s'il est positif.
        val ticket = base.copy(montant = fait.operation?.montant ?: p.montant?.takeIf { it > 0 })
        return imprimer(TicketParkingTexte.recu(
            ticket, libelleDateHeure(sortie),
            Tarifs.duree(p.entreeMillis, sortie).texte(), p.sansPayer,
        ))
    }

    fun fermerTicketParking() { _ticketParking.value = null }

    /** Suppression d'un passage connu de ce poste, réservée au patron. */
    fun supprimerPassage(id: String, surRefus: (String) -> Unit, surFait: () -> Unit) {
        if (!Equipe.peutRester(droits.value, parking = true)) {
            signalerRefus()
            surRefus("Seul le patron peut supprimer un ticket.")
            return
        }
        // A passage that is already deleted counts as not found.
        val passage = passages.value.find { it.id == id && it.supprimeLe == null }
        if (passage == null) {
            // Absent ou déjà supprimé : on ne tente rien.
            signalerRefus()
            surRefus("Ce ticket vient de l'autre poste : supprimez-le depuis ce téléphone-là.")
            return
        }
        viewModelScope.launch { retirerPassage(passage) { surFait() } }
    }

    /**
     * Aperçu de la sortie d'un passage encore en cours : son engin, le montant qui court à cet
     * instant (0 sans engin connu) et la durée. Null si le passage est introuvable ou déjà sorti.
     */
    fun apercuSortie(passageId: String): ApercuSortie? {
        val p = passagesVus.value.find { it.id == passageId && it.sortieMillis == null } ?: return null
        val engin = typesEnginVus.value.find { it.id == p.typeEnginId }
        val maintenant = maintenant()
        // When the vehicle type is unknown, the running amount falls back to 0.
        val courant = engin?.let {
            Parkings.montantQuiCourt(
                p, it, regleJour(), maintenant, TimeZone.currentSystemDefault()
            )
        } ?: 0L
        return ApercuSortie(p, engin, courant, Tarifs.duree(p.entreeMillis, maintenant), p.operationId != null)
    }

}
