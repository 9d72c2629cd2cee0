/*
 * Maps the single settings row between its Room entity and the domain type, reading and writing it
 * through the reglages DAO. The initialiser method builds a fresh entity from a currency and a
 * default account id. Each update method relies on that row already being there.
 */
package tg.milawe.geze.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.Reglages
import tg.milawe.geze.domain.ReglagesRepo

/**
 * `ReglagesRepo` en Room. Chaque mise à jour relit la ligne des réglages et la réécrit modifiée ;
 * rien n'est écrit tant que cette ligne n'existe pas.
 */
class ReglagesRoom(private val db: GezeDb) : ReglagesRepo {

    /**
     * Emits null while no settings row exists, because a null entity passes through the map
     * unchanged.
     */
    override fun observer(): Flow<Reglages?> =
        db.reglages().observer().map { e -> e?.versDomaine() }

    override suspend fun initialiser(devise: Devise, compteParDefautId: String) {
        // The other entity fields take their ReglagesE defaults, and the currency is stored by its
        // enum name, so renaming a Devise constant changes the value that gets saved.
        db.reglages().ecrire(
            ReglagesE(devise = devise.name, compteParDefautId = compteParDefautId),
        )
    }

    override suspend fun majDevise(devise: Devise) {
        // With no row yet, this returns without writing; each update method below uses the same
        // guard.
        val courant = db.reglages().lire() ?: return
        db.reglages().ecrire(courant.copy(devise = devise.name))
    }

    override suspend fun majCompteParDefaut(compteId: String) {
        val courant = db.reglages().lire() ?: return
        db.reglages().ecrire(courant.copy(compteParDefautId = compteId))
    }

    override suspend fun majMasquage(masque: Boolean) {
        val courant = db.reglages().lire() ?: return
        db.reglages().ecrire(courant.copy(montantsMasques = masque))
    }

    override suspend fun majMonde(monde: String) {
        val courant = db.reglages().lire() ?: return
        db.reglages().ecrire(courant.copy(monde = monde))
    }

    override suspend fun majModeSombre(sombre: Boolean?) {
        // 1 = sombre, 0 = clair, -1 = suivre le système
        val mode = when (sombre) {
            true -> 1
            false -> 0
            null -> -1
        }
        val courant = db.reglages().lire() ?: return
        db.reglages().ecrire(courant.copy(modeSombre = mode))
    }
}
