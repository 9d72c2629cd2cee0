package tg.milawe.geze.domain

/**
 * Une entrée du détail d'une part du total, ligne à ligne.
 */
sealed interface RangDetail {
    /** En-tête de groupe dans le détail. */
    data class Section(val titre: String) : RangDetail

    /**
     * Une ligne de détail. [ton] vaut neutre par défaut.
     */
    data class Ligne(
        val libelle: String,
        val valeur: String,
        val ton: TonDetail = TonDetail.NEUTRE,
    ) : RangDetail

    /**
     * Un encart de texte, sans chiffre. [titre] et [droite] sont facultatifs ; [ton] vaut doux
     * par défaut.
     */
    data class Encart(
        val texte: String,
        val ton: TonEncart = TonEncart.DOUX,
        val titre: String? = null,
        val droite: String? = null,
    ) : RangDetail

    /**
     * Une opération qui a pesé dans cette part : nom, sous-titre et montant.
     */
    data class Article(val nom: String, val sous: String, val montant: String) : RangDetail

    /** Le total : libellé et valeur. */
    data class Total(val libelle: String, val valeur: String) : RangDetail
}
