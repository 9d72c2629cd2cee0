package tg.milawe.geze.data

/** Trois colonnes, toutes additives :
 *  - le **préfixe de numéro** de vente ;
 *  - le **prix unitaire** d'un ajustement de stock ;
 *  - le **lien de transfert** d'un ajustement de stock. */
internal object MigrationV8 {
    /**
     * All three are nullable, so existing sales and adjustments keep null without defaults.
     */
    val SQL = listOf(
        "ALTER TABLE `ventes` ADD COLUMN `prefixe` TEXT",
        "ALTER TABLE `ajustements_stock` ADD COLUMN `prixUnitaire` INTEGER",
        "ALTER TABLE `ajustements_stock` ADD COLUMN `transfertId` TEXT"
    )
}
