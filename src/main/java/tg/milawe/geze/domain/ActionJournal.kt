/*
 * Models the journal as a closed set of immutable data records. Each record carries a timestamp
 * and an optional operator id, so consumers can match every kind exhaustively with `when`. Most
 * variants store the operator id as given. Cancellations and returns instead derive it from who
 * acted, and turn null or the literal "patron" into a null operator id.
 */
package tg.milawe.geze.domain

/** Une action enregistrée au journal. */
sealed interface ActionJournal {
    val quand: Long
    /**
     * In VenteAnnulee and ArticlesRendus, null means the patron acted. In the other variants it is
     * whatever value the caller stored.
     */
    val operateurId: String?

    data class VenteFaite(
        override val quand: Long,
        override val operateurId: String?,
        val numero: Int,
        val prefixe: String?,
        val total: Long,
        val aCredit: Boolean,
    ) : ActionJournal

    data class VenteGraciee(
        override val quand: Long,
        override val operateurId: String?,
        val numero: Int,
        val prefixe: String?,
        val montant: Long,
    ) : ActionJournal

    data class VenteAnnulee(
        override val quand: Long,
        val numero: Int,
        val prefixe: String?,
        val total: Long,
        val annulePar: String? = null,   // null/"patron" → patron
    ) : ActionJournal {
        /**
         * Gives null both when annulePar is null and when it equals "patron". So "patron" and null
         * both yield operateurId = null, while any other string, such as "op7", passes through
         * unchanged.
         */
        override val operateurId: String? get() = annulePar?.takeIf { it != "patron" }
    }

    data class ArticlesRendus(
        override val quand: Long,
        val renduPar: String?,           // null/"patron" → patron
        val numero: Int,
        val prefixe: String?,
        val nbArticles: Int,
        val valeur: Long,
    ) : ActionJournal {
        /**
         * Uses the same mapping as VenteAnnulee: a renduPar of null or "patron" gives null, and
         * any other value is returned as is.
         */
        override val operateurId: String? get() = renduPar?.takeIf { it != "patron" }
    }

    data class OperationEcrite(
        override val quand: Long,
        override val operateurId: String?,
        val type: TypeOperation,
        val montant: Long,
        val designation: String?,
        val estReappro: Boolean,
    ) : ActionJournal

    data class EnginEntre(
        override val quand: Long,
        override val operateurId: String?,
        val numero: Int,
        val prefixe: String?,
        val plaque: String,
        val engin: String,
    ) : ActionJournal

    data class EnginSorti(
        override val quand: Long,
        override val operateurId: String?,
        val numero: Int,
        val prefixe: String?,
        val plaque: String,
        val engin: String,
        val montant: Long?,
        val sansPayer: Boolean,
    ) : ActionJournal

    data class CaisseOuverte(
        override val quand: Long,
        override val operateurId: String?,
        val fond: Long,
    ) : ActionJournal

    data class CaisseComptee(
        override val quand: Long,
        override val operateurId: String?,
        val compte: Long,
        val ecart: Long?,
    ) : ActionJournal

    data class StockCorrige(
        override val quand: Long,
        override val operateurId: String?,
        val nomArticle: String,
        val ecart: Int,
        val motif: String?,
    ) : ActionJournal
}
