/*
 * Creates the types_engin and passages tables as an ordered list, each followed by its indexes.
 * Both tables are new, so NOT NULL columns such as sansPayer need no default.
 */
package tg.milawe.geze.data

/** Types d'engin (tarifs et mode de saisie) et registre des passages.
 *  Additif — aucune table existante n'est modifiée. */
internal object MigrationV9 {
    /**
     * Each types_engin row stores all four prices, prixPassage, premiereHeure, heureSuivante and
     * prixJour, as NOT NULL whatever its mode. passages.typeEnginId refers to a type by value
     * without a foreign key. sortieMillis is nullable and gets its own index beside the one on
     * modifieLe.
     */
    val SQL = listOf(
        "CREATE TABLE IF NOT EXISTS `types_engin` (" +
            "`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `icone` TEXT NOT NULL, " +
            "`mode` TEXT NOT NULL, `prixPassage` INTEGER NOT NULL, " +
            "`premiereHeure` INTEGER NOT NULL, `heureSuivante` INTEGER NOT NULL, " +
            "`prixJour` INTEGER NOT NULL, `ordre` INTEGER NOT NULL, " +
            "`creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE INDEX IF NOT EXISTS `index_types_engin_modifieLe` ON `types_engin` (`modifieLe`)",
        "CREATE TABLE IF NOT EXISTS `passages` (" +
            "`id` TEXT NOT NULL, `numero` INTEGER NOT NULL, `prefixe` TEXT, " +
            "`typeEnginId` TEXT NOT NULL, `plaque` TEXT NOT NULL, `couleur` TEXT, " +
            "`entreeMillis` INTEGER NOT NULL, `sortieMillis` INTEGER, " +
            "`montant` INTEGER, `operationId` TEXT, `sansPayer` INTEGER NOT NULL, " +
            "`modifiePar` TEXT, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE INDEX IF NOT EXISTS `index_passages_modifieLe` ON `passages` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_passages_sortieMillis` ON `passages` (`sortieMillis`)"
    )
}
