package tg.milawe.geze.data

/** Le compte d'un ajustement de stock, facultatif (`null` s'il n'est pas saisi). Additif. */
internal object MigrationV16 { val SQL = listOf("ALTER TABLE `ajustements_stock` ADD COLUMN `compte` INTEGER") }
