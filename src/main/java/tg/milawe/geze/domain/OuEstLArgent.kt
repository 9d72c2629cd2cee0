package tg.milawe.geze.domain

/**
 * Où est l'argent : le solde total des comptes, et la part qui se trouve encore dans les
 * caisses ouvertes du jour, créneau par créneau.
 */
object OuEstLArgent {

    /**
     * Shown when the operator has no name, or only a blank one.
     */
    const val QUELQU_UN = "Quelqu’un"
    const val TOUTE_LA_BOUTIQUE = "Toute la boutique"

    /**
     * L'état d'un créneau de caisse : ce qu'il a encaissé et sorti depuis son ouverture,
     * ce qu'il doit rendre, et — s'il est clos — le montant compté et l'écart constatés.
     */
    data class CaisseDuJour(
        val creneauId: String,
        val compteId: String,
        val compteNom: String,
        val operateurId: String,
        val nom: String,
        val ouverte: Boolean,
        val ouverteLe: Long,
        val fermeeLe: Long?,
        val fond: Long,
        val encaisse: Long,
        val nbEncaissements: Int,
        val sorti: Long,
        val attendu: Long,
        val compte: Long?,
        val ecart: Long?,
    ) {
        /** Ce que la caisse tient encore : l'attendu si elle est ouverte, rien sinon. */
        val dedans: Long get() = if (ouverte) attendu else 0L
    }

    /** [chezVous] est le [total] diminué de ce que tiennent encore les caisses ouvertes. */
    data class Vue(
        val total: Long,
        val chezVous: Long,
        val caisses: List<CaisseDuJour>,
    )

    /** Renvoie null quand aucun compte de caisse actif n'existe. */
    fun lire(
        comptes: List<Compte>,
        operations: List<Operation>,
        services: List<ServiceCaisse>,
        noms: Map<String, String>,
        debutDuJour: Long,
    ): Vue? {
        /**
         * Without an active cash account there is nothing to split, so the caller gets null rather
         * than an empty view.
         */
        if (comptes.none { SaCaisse.estSaCaisse(it.id) && it.supprimeLe == null }) return null
        val parId = comptes.associateBy { it.id }
        val total = comptes.sumOf { Calculs.soldeCompte(it, operations) }
        /**
         * Slots whose account is missing from comptes are dropped. An open slot reads movements up
         * to Long.MAX_VALUE, so every operation since its opening counts. Only the latest-opened
         * slot per account and operator is kept, and the list is ordered by opening time.
         */
        val caisses = services
            .filter { it.supprimeLe == null && parId[it.compteId] != null }
            // Les créneaux encore ouverts, et ceux fermés depuis le début du jour.
            .filter { it.fermeLe == null || it.fermeLe >= debutDuJour }
            // Un seul créneau par compte et par opérateur : le plus récemment ouvert.
            .groupBy { it.compteId to it.operateurId }
            .values
            .map { creneaux -> creneaux.maxBy { it.ouvertLe } }
            .sortedBy { it.ouvertLe }
            .map { s ->
                val encaisse = Caisse.mouvements(
                    operations, s.compteId,
                    s.ouvertLe, s.fermeLe ?: Long.MAX_VALUE,
                )
                CaisseDuJour(
                    creneauId = s.id,
                    compteId = s.compteId,
                    compteNom = parId[s.compteId]?.nom.orEmpty(),
                    operateurId = s.operateurId,
                    // Le nom de l'opérateur qui a ouvert ce créneau, à défaut un nom générique.
                    nom = noms[s.operateurId]?.takeIf { it.isNotBlank() } ?: QUELQU_UN,
                    ouverte = s.fermeLe == null,
                    ouverteLe = s.ouvertLe,
                    fermeeLe = s.fermeLe,
                    fond = s.fondOuverture,
                    encaisse = encaisse.entrees,
                    nbEncaissements = encaisse.nbEntrees,
                    sorti = encaisse.sorties,
                    // Une caisse close garde l'attendu noté à sa clôture ; sinon on le
                    // calcule à partir du fond et des mouvements.
                    attendu = s.attendu?.takeIf { s.fermeLe != null }
                        ?: (s.fondOuverture + encaisse.entrees - encaisse.sorties),
                    compte = s.montantCompte.takeIf { s.fermeLe != null },
                    ecart = s.ecart.takeIf { s.fermeLe != null },
                )
            }
        /**
         * Closed slots add nothing here. Example: total 50 000, one open slot with fond 5 000, 12
         * 000 taken in and 2 000 out gives dedans 15 000 and chezVous 35 000.
         */
        val dedans = caisses.sumOf { it.dedans }
        return Vue(total = total, chezVous = total - dedans, caisses = caisses)
    }
}
