/*
 * Holds the SQL statements for the objectives and deposits schema as one ordered list, meant to be
 * run statement by statement. One column is added to an existing table, then two tables are
 * created. Each table is followed by its indexes, so every CREATE INDEX must stay after the table
 * it targets.
 */
package tg.milawe.geze.data

/** Objectifs et versements. Additif, sans perte de données :
 *  - nouvelle colonne `referenceOperateur` sur `operations`,
 *  - nouvelles tables `objectifs` et `versements`, sur le même modèle que le reste
 *    (id texte, horodatages, suppression logique). */
internal object MigrationV11 {
    /**
     * The added column is nullable with no default, so existing operations read null. The ALTER
     * has no existence guard, so the list expects a schema without referenceOperateur, while the
     * IF NOT EXISTS clauses let the table and index steps run again without error.
     * versements.objectifId is NOT NULL and indexed but declares no foreign key, so a deposit is
     * tied to its objective only by a matching id value.
     */
    val SQL = listOf(
        "ALTER TABLE `operations` ADD COLUMN `referenceOperateur` TEXT",
        "CREATE TABLE IF NOT EXISTS `objectifs` (" +
            "`id` TEXT NOT NULL, " +
            "`nom` TEXT NOT NULL, " +
            "`dessin` TEXT NOT NULL, " +
            "`photo` TEXT, " +
            "`cible` INTEGER NOT NULL, " +
            "`deja` INTEGER NOT NULL, " +
            "`creationJour` INTEGER NOT NULL, " +
            "`finJour` INTEGER NOT NULL, " +
            "`rythme` TEXT NOT NULL, " +
            "`montant` INTEGER NOT NULL, " +
            "`rattrapageMontant` INTEGER, " +
            "`rattrapageDepuisJour` INTEGER, " +
            "`rattrapageJusquauJour` INTEGER, " +
            "`serieDepuisJour` INTEGER NOT NULL, " +
            "`lieu` TEXT NOT NULL, " +
            "`compteId` TEXT, " +
            "`cadenasJusquauJour` INTEGER, " +
            "`temoinNom` TEXT, " +
            "`temoinNumero` TEXT, " +
            "`atteintLe` INTEGER, " +
            "`creeLe` INTEGER NOT NULL, " +
            "`modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, " +
            "PRIMARY KEY(`id`))",
        "CREATE INDEX IF NOT EXISTS `index_objectifs_modifieLe` ON `objectifs` (`modifieLe`)",
        "CREATE TABLE IF NOT EXISTS `versements` (" +
            "`id` TEXT NOT NULL, " +
            "`objectifId` TEXT NOT NULL, " +
            "`montant` INTEGER NOT NULL, " +
            "`dateMillis` INTEGER NOT NULL, " +
            "`operationId` TEXT, " +
            "`source` TEXT NOT NULL, " +
            "`creeLe` INTEGER NOT NULL, " +
            "`modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, " +
            "PRIMARY KEY(`id`))",
        "CREATE INDEX IF NOT EXISTS `index_versements_modifieLe` ON `versements` (`modifieLe`)",
        "CREATE INDEX IF NOT EXISTS `index_versements_objectifId` ON `versements` (`objectifId`)"
    )
}
