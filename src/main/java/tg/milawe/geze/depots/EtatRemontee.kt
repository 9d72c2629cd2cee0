package tg.milawe.geze.depots

/**
 * Le petit état de la remontée : l'appairage du poste, les curseurs de remontée
 * et de descente, les heures des dernières réussites et les demandes en attente.
 */
interface EtatRemontee {
    /** Les genres que CE poste remonte, en liste séparée par des virgules. */
    fun genresRemontes(): String = "comptes,operations,dettes,articles,ventes,lignesVente,rayons,ajustementsStock,servicesCaisse,personnes,categories,operateurs,typesEngin,passages,caissesPro,droitsEquipe"
    /**
     * No-op by default, so genresRemontes() keeps returning its built-in list unless both methods
     * are overridden.
     */
    fun poserGenresRemontes(valeur: String) {}

    /** L'appairage actif du poste. */
    fun appairage(): AppairageActif?
    fun poserAppairage(appairage: AppairageActif)
    /** Efface l'état de la remontée. */
    fun effacer()

    fun demandeEnCours(): DemandeEnCours?
    fun poserDemandeEnCours(demande: DemandeEnCours)

    /** Curseur de la remontée. */
    fun curseur(): Long
    fun poserCurseur(valeur: Long)

    /** Curseur de la DESCENTE. */
    fun curseurDescente(): Long = 0L
    /**
     * No-op by default, so curseurDescente() stays 0 unless an implementation overrides both.
     */
    fun poserCurseurDescente(valeur: Long) {}
    /** Heure de la dernière descente réussie, en ms. Nul : aucune descente réussie. */
    fun descenteReussie(): Long? = null
    /**
     * No-op by default, so descenteReussie() stays null, read as no descent ever succeeded.
     */
    fun poserDescenteReussie(quand: Long) {}

    /** Heure (ms) de la dernière remontée réussie. Nul : n'a jamais réussi. */
    fun derniereReussite(): Long?
    fun poserReussite(quand: Long)

    /** Heure (ms) du dernier sondage. 0 : jamais sondé. */
    fun dernierSondage(): Long = 0L
    /**
     * No-op by default, so dernierSondage() keeps returning 0, read as never polled.
     */
    fun poserSondage(quand: Long) {}

    /** La remontée a-t-elle été arrêtée par ce poste ? */
    fun arreteeParMoi(): Boolean = false
    fun poserArreteeParMoi(arretee: Boolean) {}

    /** Les réglages du nuage que CE poste connaît. Nul : rien d'enregistré. */
    fun cloud(): CloudConnu? = null
    /**
     * Null records that nothing is known; by default nothing is stored at all.
     */
    fun poserCloud(cloud: CloudConnu?) {}

    /** Le motif du dernier refus. */
    fun dernierRefus(): String?
    fun poserRefus(motif: String?)

    /** Le préfixe du poste. */
    fun prefixePoste(): String?
    fun poserPrefixePoste(lettre: String?)

    /** `vrai` ⇒ la place de ce poste a été retirée. */
    fun placeRetiree(): Boolean = false
    /**
     * No-op by default, so placeRetiree() always stays false.
     */
    fun poserPlaceRetiree(retiree: Boolean) {}

    /** Les données personnelles sont-elles remontées aussi ? */
    fun personnelAussi(): Boolean
    fun poserPersonnelAussi(actif: Boolean)

    /** Demande la suppression des données personnelles de ce téléphone. */
    fun demanderEffacementPersonnel()
    fun effacementPersonnelDemande(): Boolean
    /** Marque l'effacement des données personnelles comme fait. */
    fun effacementPersonnelFait()

    /** Demande le débranchement. */
    fun demanderDebranchement()
    fun debranchementDemande(): Boolean
    /** Oublie la demande en cours. */
    fun oublierDemande()
}
