package tg.milawe.geze.data

/** Auteur de la remise sur la vente. Additif — les ventes antérieures restent à `null`. */
internal object MigrationV12 { val SQL = listOf("ALTER TABLE `ventes` ADD COLUMN `remisePar` TEXT") }
