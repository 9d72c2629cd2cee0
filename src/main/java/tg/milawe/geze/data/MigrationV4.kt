/*
 * Lists, in run order, the eight statements that extend the schema from version 3. Four nullable
 * columns go onto existing tables first, then four new tables are created. Each new table repeats
 * the same text id primary key with creeLe, modifieLe and a nullable supprimeLe.
 */
package tg.milawe.geze.data

/** Migration 3 → 4 : téléphone des personnes, auteur, commission et numéro client des
 *  opérations, puis articles, ventes, lignes de vente et opérateurs. */
internal object MigrationV4 {
    /**
     * The ALTERs need personnes and operations to exist already and give no default, so older rows
     * read null. lignes_vente.venteId and ventes.operationId hold ids by value with no foreign
     * key. operateurs stores codeHash, codeSel and codeIterations and has no column for the code
     * itself.
     */
    val SQL = listOf(
        "ALTER TABLE `personnes` ADD COLUMN `telephone` TEXT",
        "ALTER TABLE `operations` ADD COLUMN `modifiePar` TEXT",
        "ALTER TABLE `operations` ADD COLUMN `commission` INTEGER",
        "ALTER TABLE `operations` ADD COLUMN `numeroClient` TEXT",
        "CREATE TABLE IF NOT EXISTS `articles` (" +
            "`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `prix` INTEGER NOT NULL, " +
            "`prixAchat` INTEGER, `stock` INTEGER NOT NULL, " +
            "`creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `ventes` (" +
            "`id` TEXT NOT NULL, `numero` INTEGER NOT NULL, `operationId` TEXT, " +
            "`remise` INTEGER NOT NULL, `creeLe` INTEGER NOT NULL, " +
            "`modifieLe` INTEGER NOT NULL, `supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `lignes_vente` (" +
            "`id` TEXT NOT NULL, `venteId` TEXT NOT NULL, `designation` TEXT NOT NULL, " +
            "`quantite` INTEGER NOT NULL, `prixUnitaire` INTEGER NOT NULL, " +
            "`articleId` TEXT, `creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `operateurs` (" +
            "`id` TEXT NOT NULL, `nom` TEXT NOT NULL, `codeHash` TEXT NOT NULL, " +
            "`codeSel` TEXT NOT NULL, `codeIterations` INTEGER NOT NULL, `droits` TEXT NOT NULL, " +
            "`creeLe` INTEGER NOT NULL, `modifieLe` INTEGER NOT NULL, " +
            "`supprimeLe` INTEGER, PRIMARY KEY(`id`))"
    )
}
