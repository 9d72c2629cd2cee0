package tg.milawe.geze.data

/** La gracieuseté d'une vente : le marquage, son auteur et sa date. Additif. */
internal object MigrationV15 {
    /**
     * SQLite requires a DEFAULT to add a NOT NULL column, so existing sales get 0.
     */
    val SQL = listOf(
        "ALTER TABLE `ventes` ADD COLUMN `gracie` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ventes` ADD COLUMN `graciePar` TEXT",
        "ALTER TABLE `ventes` ADD COLUMN `gracieLe` INTEGER"
    )
}
