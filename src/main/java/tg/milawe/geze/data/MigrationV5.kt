package tg.milawe.geze.data

/** Migration 4 → 5 : activité du compte (PERSONNEL par défaut), remise en pourcentage,
 *  rayon, photo et seuil d'alerte des articles, rayons, journal des ajustements de stock.
 *  Additif : aucune donnée existante n'est perdue. */
internal object MigrationV5 {
    /**
     * SQLite refuses to add a NOT NULL column without a default, so `activite` carries
     * 'PERSONNEL', which every existing account takes. The `rayons` and `ajustements_stock` tables
     * created here must exist before MigrationV6 indexes them.
     */
    val SQL = listOf(
        "ALTER TABLE `comptes` ADD COLUMN `activite` TEXT NOT NULL DEFAULT 'PERSONNEL'",
        "ALTER TABLE `ventes` ADD COLUMN `remisePourcent` INTEGER",
        "ALTER TABLE `articles` ADD COLUMN `rayonId` TEXT",
        "ALTER TABLE `articles` ADD COLUMN `photo` TEXT",
        "ALTER TABLE `articles` ADD COLUMN `seuilAlerte` INTEGER",
        "CREATE TABLE IF NOT EXISTS `rayons` (" +
            "`id` TEXT NOT NULL, `nom` TEXT NOT NULL, " +
            "`creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `ajustements_stock` (" +
            "`id` TEXT NOT NULL, `articleId` TEXT NOT NULL, `ecart` INTEGER NOT NULL, " +
            "`motif` TEXT, `modifiePar` TEXT, `dateMillis` INTEGER NOT NULL, " +
            "`creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))"
    )
}
