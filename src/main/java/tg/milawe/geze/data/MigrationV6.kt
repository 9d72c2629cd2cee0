/*
 * Gives the version 5 to 6 statements as one list: two nullable columns, one table for till
 * services, then eleven indexes. The indexes span tables from this and earlier migrations. The
 * list therefore assumes that categories, personnes, operations and dettes, along with the version
 * 4 and 5 tables, already exist.
 */
package tg.milawe.geze.data

/** Migration 5 → 6 :
 *  - trace « modifié par » sur les ventes ;
 *  - référence sur les articles ;
 *  - services de caisse : un service par ouverture/fermeture ;
 *  - index sur les colonnes `modifieLe` et sur la date des opérations. */
internal object MigrationV6 {
    /**
     * The services_caisse CREATE must stay ahead of its index, which comes last in the list. In
     * that table only the ids, fondOuverture, ouvertLe and the timestamps are NOT NULL. A row can
     * thus be written at opening, with fermeLe, montantCompte, attendu and fermeture left null
     * until they are filled. operations gets two separate indexes, one on dateMillis and one on
     * modifieLe.
     */
    val SQL = listOf(
        "ALTER TABLE `ventes` ADD COLUMN `modifiePar` TEXT",
        "ALTER TABLE `articles` ADD COLUMN `reference` TEXT",
        "CREATE TABLE IF NOT EXISTS `services_caisse` (" +
            "`id` TEXT NOT NULL, `compteId` TEXT NOT NULL, `operateurId` TEXT NOT NULL, " +
            "`fondOuverture` INTEGER NOT NULL, `ouvertLe` INTEGER NOT NULL, " +
            "`fermeLe` INTEGER, `montantCompte` INTEGER, `attendu` INTEGER, " +
            "`fermeture` TEXT, " +
            "`creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE INDEX IF NOT EXISTS `index_categories_modifieLe` ON `categories` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_personnes_modifieLe` ON `personnes` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_operations_dateMillis` ON `operations` (`dateMillis`)",
        "CREATE INDEX IF NOT EXISTS `index_operations_modifieLe` ON `operations` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_articles_modifieLe` ON `articles` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_rayons_modifieLe` ON `rayons` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_ajustements_stock_modifieLe` ON `ajustements_stock` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_ventes_modifieLe` ON `ventes` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_lignes_vente_modifieLe` ON `lignes_vente` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_dettes_modifieLe` ON `dettes` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_services_caisse_modifieLe` ON `services_caisse` (`modifieLe`)"
    )
}
