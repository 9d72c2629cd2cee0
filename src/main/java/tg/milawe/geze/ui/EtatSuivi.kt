package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.ReponseDemande

/** Ce que l'écran affiche : l'appairage et la dernière réussite ou le dernier refus. */
data class EtatSuivi(
    val apparie: Boolean = false,
    val boutiqueId: String? = null,
    /** Activité de l'appairage. */
    val activiteAppairage: Activite? = null,
    val adresse: String? = null,
    val derniereReussite: Long? = null,
    val dernierRefus: String? = null,
    val enCours: Boolean = false,
    val debranchementEnAttente: Boolean = false,
    val personnelAussi: Boolean = false,
    val effacementPersonnelEnAttente: Boolean = false,
    val demandeEnvoyee: Boolean = false,
    /** Phrase de la demande. */
    val demandePhrase: String? = null,
    /** État de la demande envoyée. */
    val demandeEtat: ReponseDemande? = null,
    val demandeEnCours: Boolean = false,
    val message: String? = null,
    val reussi: Boolean = false,
    /** Statut cloud — null par défaut. */
    val cloud: EtatCloud? = null,
    /** Onglet espace actif, `""` par défaut. */
    val espace: String = "",
    val activerSansCode: Boolean = false,
    /** Indique un refus de place. */
    val refusDePlace: Boolean = false,
)
