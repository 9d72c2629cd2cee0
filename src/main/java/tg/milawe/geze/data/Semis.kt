/*
 * Builds the seeding statements as raw SQL INSERT strings for the comptes and categories tables.
 * Nothing runs here: the caller executes the returned list.
 */
package tg.milawe.geze.data

import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

/**
 * Les requêtes du premier lancement : un compte « Portefeuille » et les
 * catégories d'usage.
 */
object Semis {

    /**
     * Yields thirteen statements: one compte and twelve categories. Ids come from nouvelId on
     * every call, so a second call produces new rows rather than key collisions.
     */
    fun sql(): List<String> {
        // Read once so that every seeded row shares the same creeLe and modifieLe value.
        val maintenant = maintenant()
        val requetes = mutableListOf<String>()

        // Each compte starts with soldeInitial 0, type STANDARD, source CASH and supprimeLe NULL.
        fun comptes(valeurs: List<String>) {
            requetes += valeurs.map { nom ->
                "INSERT INTO comptes (id, nom, type, source, soldeInitial, " +
                    "creeLe, modifieLe, supprimeLe) VALUES " +
                    "('${nouvelId()}', '$nom', 'STANDARD', 'CASH', 0, $maintenant, $maintenant, NULL)"
            }
        }

        // Each triple is destructured as name, icon key and the pour value: SORTIE, ENTREE or
        // TOUS.
        fun categories(valeurs: List<Triple<String, String, String>>) {
            requetes += valeurs.map { (nom, icone, pour) ->
                "INSERT INTO categories (id, nom, icone, pour, creeLe, modifieLe, supprimeLe) " +
                    "VALUES ('${nouvelId()}', '$nom', '$icone', '$pour', $maintenant, $maintenant, NULL)"
            }
        }

        // Un seul compte de départ, en liquide.
        comptes(
            listOf(
                "Portefeuille",
            ),
        )

        // Sorties.
        categories(
            listOf(
                Triple("Nourriture", "food", "SORTIE"),
                Triple("Transport", "moto", "SORTIE"),
                Triple("Carburant", "fuel", "SORTIE"),
                Triple("Crédit tél", "phone", "SORTIE"),
                Triple("Internet", "net", "SORTIE"),
                Triple("Loyer", "maison", "SORTIE"),
                Triple("Santé", "sante", "SORTIE"),
                Triple("École", "ecole", "SORTIE"),
                // Tontine et Cadeaux valent à la fois pour une sortie et une entrée.
                Triple("Tontine", "tontine", "TOUS"),
                Triple("Cadeaux", "cadeau", "TOUS"),
                // Entrées.
                Triple("Salaire", "salaire", "ENTREE"),
                Triple("Vente", "vente", "ENTREE"),
            ),
        )

        return requetes
    }
}
