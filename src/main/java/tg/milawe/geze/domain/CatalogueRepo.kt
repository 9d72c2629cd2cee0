package tg.milawe.geze.domain

import kotlinx.coroutines.flow.Flow

/** Le dépôt du catalogue : les rayons et les ajustements de stock. */
interface CatalogueRepo {
  /** Les rayons, observés. */
  fun observerRayons(): Flow<List<Rayon>>

  /** Ajoute un rayon. */
  suspend fun ajouterRayon(rayon: Rayon)

  /** Modifie un rayon existant. */
  suspend fun modifierRayon(rayon: Rayon)

  /** Supprime le rayon `id` à l'horodatage `quand`. */
  suspend fun supprimerRayon(id: String, quand: Long)

  /** Les ajustements de stock, observés. */
  fun observerAjustements(): Flow<List<AjustementStock>>

  /** Ajoute un ajustement de stock. */
  suspend fun ajouterAjustement(ajustement: AjustementStock)
}
