package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.BilanParking
import tg.milawe.geze.domain.Compte
import tg.milawe.geze.domain.LigneRendue
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Numeros
import tg.milawe.geze.domain.Parkings
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.Pays
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.Separation
import tg.milawe.geze.domain.SourceCompte
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TicketParking
import tg.milawe.geze.domain.TicketParkingTexte
import tg.milawe.geze.domain.TypeCompte
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.Ventes
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/** ViewModel principal de l'application. */
class GezeViewModel(internal val graph: Graphe) : ViewModel() {

    /** Réglages généraux, avec des valeurs par défaut tant que le dépôt n'a pas répondu. */
    val reglages: StateFlow<Reglages> =
        graph.reglages.observer().stateIn(viewModelScope, SharingStarted.Eagerly, Reglages())

    /** Comptes non archivés. */
    private val comptes: StateFlow<List<Compte>> =
        graph.comptes.observerTous().map { tous -> tous.filterNot { it.archive } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /** Pays de référence pour les numéros de téléphone. */
    private val _pays = MutableStateFlow(Pays.TOGO)

    /**
     * Shared eagerly so ticketParkingDe and bilanParking can read `.value` without suspending.
     * Until the repository emits, that value is an empty list.
     */
    private val passagesVus: StateFlow<List<Passage>> =
        graph.parking.observerPassages().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val typesEnginVus: StateFlow<List<TypeEngin>> =
        graph.parking.observerTypes().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /** Vrai pendant l'enregistrement d'une entrée au parking. */
    val entreeParkingEnCours: StateFlow<Boolean> = MutableStateFlow(false)
    /** Le ticket rendu à montrer, le temps de l'impression. */
    val ticketParking: StateFlow<TicketParkingRendu?> = MutableStateFlow<TicketParkingRendu?>(null)
    /** Version des réglages du parking, incrémentée à chaque écriture pour rafraîchir l'écran. */
    private val _versionReglagesParking = MutableStateFlow(0)
    val versionReglagesParking: StateFlow<Int> = _versionReglagesParking

    /** Crée la caisse de l'activité si elle manque, puis en fait le compte par défaut. */
    internal fun assurerCaisse(activite: Activite) {
        viewModelScope.launch {
            // Archived accounts are included here, unlike `comptes`. A null title means no cash
            // account is needed, and nothing is written.
            val titre = Separation.caisseAcreer(graph.comptes.tousMemeArchives(), activite) ?: return@launch
            val id = nouvelId()
            val t = maintenant()
            graph.comptes.ajouter(Compte(
                id = id,
                nom = titre,
                type = TypeCompte.STANDARD,
                source = SourceCompte.CASH,
                soldeAvantIntegration = 0L,
                creeLe = t,
                modifieLe = t,
                activite = activite,
            ))
            // The account is written before it is linked to the activity and made the default, so
            // those two ids always point to a stored account.
            graph.activite.ecrireCompte(activite, id)
            graph.reglages.majCompteParDefaut(id)
        }
    }

    // ---- Parking : réglages et numéros ----

    fun regleJour(): RegleJour = graph.parkingReglages.regleJour()
    /**
     * Read from storage on each call, not observed.
     */
    fun encaisserALEntree(): Boolean = graph.parkingReglages.encaisserALEntree()
    fun couleurDemandee(): Boolean = graph.parkingReglages.couleurDemandee()
    fun smsPropose(): Boolean = graph.parkingReglages.smsPropose()

    /** Écrit les réglages du parking puis rafraîchit l'écran. */
    fun ecrireReglagesParking(
        encaisserALEntree: Boolean,
        regle: RegleJour,
        couleur: Boolean,
        sms: Boolean,
    ) {
        graph.parkingReglages.ecrireEncaisserALEntree(encaisserALEntree)
        graph.parkingReglages.ecrireRegleJour(regle)
        graph.parkingReglages.ecrireCouleurDemandee(couleur)
        graph.parkingReglages.ecrireSmsPropose(sms)
        // A StateFlow drops a value equal to the current one, so the counter must change on every
        // write. Bumping it is the only signal screens get, since these settings are read directly
        // rather than observed.
        _versionReglagesParking.value += 1
    }

    /** Texte du SMS du ticket de parking d'un passage. */
    fun smsTicketParking(passage: Passage): String =
        TicketParkingTexte.sms(ticketParkingDe(passage))

    /** L'aperçu papier d'un passage : le reçu s'il est sorti, sinon le ticket d'entrée. */
    fun apercuPapierParking(passage: Passage): List<LigneRendue> {
        val t = ticketParkingDe(passage)
        // A passage with no exit time gets the entry ticket instead of the receipt.
        val sortie = passage.sortieMillis
            ?: return TicketParkingTexte.rendre(t)
        return TicketParkingTexte.recu(
            t,
            libelleDateHeure(sortie),
            Tarifs.duree(passage.entreeMillis, sortie).texte(),
            passage.sansPayer,
        )
    }

    /** Normalise un numéro brut au format international selon le pays courant. */
    fun numeroInternational(brut: String): String = Numeros.international(brut, _pays.value)

    /** Installe les types d'engin de départ quand le catalogue est vide. */
    private fun assurerParking() {
        viewModelScope.launch {
            // Only the first emitted list is checked. Starting types are installed only when the
            // catalogue is empty, so existing types are never overwritten.
            if (graph.parking.observerTypes().first().isNotEmpty()) return@launch
            val t = maintenant()
            for (engin in Parkings.typesDeDepart(t) { nouvelId() }) {
                graph.parking.ecrireType(engin)
            }
        }
    }

    fun ecrireTypeEngin(type: TypeEngin) {
        viewModelScope.launch {
            // modifieLe is always reset to the time of this write, whatever the caller set.
            graph.parking.ecrireType(type.copy(modifieLe = maintenant()))
        }
    }

    fun supprimerTypeEngin(id: String) {
        viewModelScope.launch {
            graph.parking.supprimerType(id, maintenant())
        }
    }

    /**
     * Computed from the current snapshots of passages and types, using the system time zone and
     * the current time.
     */
    fun bilanParking(plage: PlageDates? = null): BilanParking =
        Parkings.bilanDuJour(
            passagesVus.value,
            typesEnginVus.value,
            regleJour(),
            maintenant(),
            TimeZone.currentSystemDefault(),
            plage,
        )

    fun ticketDe(passage: Passage): List<LigneRendue> =
        TicketParkingTexte.rendreEntier(ticketParkingDe(passage))

    fun ticketAvantQr(passage: Passage): List<LigneRendue> =
        TicketParkingTexte.rendre(ticketParkingDe(passage))

    fun ticketApresQr(passage: Passage): List<LigneRendue> =
        TicketParkingTexte.pied(ticketParkingDe(passage))

    /** Le pied de l'aperçu : rien une fois le passage sorti. */
    fun piedApercuParking(passage: Passage): List<LigneRendue> {
        // This matches apercuPapierParking, which shows the receipt once the passage has exited.
        if (passage.sortieMillis != null) return emptyList()
        return ticketApresQr(passage)
    }

    private fun ticketParkingDe(passage: Passage): TicketParking {
        // The type may be absent from the catalogue. The vehicle text is then empty, the rate
        // null, and both deuxRoues and sansTarif false.
        val engin = typesEnginVus.value.firstOrNull { it.id == passage.typeEnginId }
        val devise = deviseCourante()
        // Le nom du parking, ou à défaut celui de la boutique.
        val nom = graph.boutique.lireNomParking().ifBlank { graph.boutique.lireNom() }
        // Blank lines are dropped, so an empty subtitle yields an empty list.
        val sousTitre = graph.boutique.lireSousTitre().lines().filter { it.isNotBlank() }
        val numero = Ventes.numeroTexte(passage.numero, passage.prefixe)
        // Only the "moto" and "tricycle" icons count as two-wheelers. A missing type counts as
        // neither.
        val deuxRoues = engin?.icone in setOf("moto", "tricycle")
        val enginTexte = engin?.let { Parkings.enginTexte(it.nom, it.icone, passage.couleur) } ?: ""
        val entree = libelleDateHeure(passage.entreeMillis)
        val tarif = engin?.let { Parkings.tarifTexte(it) { montant -> formatMontant(montant, devise) } }
        // Le montant n'est affiché que si le passage a donné lieu à une opération.
        val montant = if (passage.operationId != null) passage.montant else null
        // The leading space separates the symbol from the amount it follows.
        val symbole = " ${devise.symbole}"
        val sansTarif = engin?.mode == ModeTarif.SANS
        val pied = graph.boutique.lirePied().lines().filter { it.isNotBlank() }
        return TicketParking(
            nom,
            sousTitre,
            numero,
            passage.plaque,
            passage.plaqueRemorque,
            deuxRoues,
            enginTexte,
            entree,
            tarif,
            montant,
            symbole,
            sansTarif,
            pied,
        )
    }

}
