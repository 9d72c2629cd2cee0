package tg.milawe.geze.domain

/**
 * Une **dette / vente à crédit** : une somme due, rattachée éventuellement à une **Personne**
 * et à un **CompteConcerne**. Entité **avec identité**.
 */
data class Dette(
    val id: String,
    val sens: SensDette,
    /** Créance initiale. */
    val montantInitial: Long,
    /** Personne créancier/débiteur. */
    val personneId: String? = null,
    /** Compte (canal) concerné par la dette. */
    val compteConcerneId: String? = null,
    val motif: String? = null,
    /** Date d'échéance (millis). */
    val echeanceMillis: Long? = null,
    /** Rappel à l'échéance. Désactivé par défaut. */
    val rappel: Boolean = false,
    /**
     * Rappels planifiés « N jours avant l'échéance ». Vide par défaut.
     */
    val rappels: Set<Int> = emptySet(),
    /** Date de la dette (millis). */
    val dateMillis: Long,
    /** Horodatage de création. */
    val creeLe: Long,
    /** Horodatage de la dernière modification. */
    val modifieLe: Long,
    /** null = vivante ; sinon date de suppression douce (millis). */
    val supprimeLe: Long? = null,
)
