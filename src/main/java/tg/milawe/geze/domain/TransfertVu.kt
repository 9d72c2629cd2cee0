package tg.milawe.geze.domain

/** Un transfert entre deux postes Geze, déduit des seules lignes de stock. Pas de champ statut :
 *  l'état est « vu » (dérivé), calculable et honnête hors ligne. */
data class TransfertVu(
    val idTransfert: String,              // identifiant stable : rapprochement sortie↔entrée
    val source: String?,                  // lisible, tirée du motif ; jamais un id opaque seul
    val nomArticle: String,
    val quantite: Int,
    val quandMillis: Long,                // date du départ s'il est connu, sinon de l'arrivée
    val etat: EtatTransfert,
)
