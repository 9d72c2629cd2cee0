package tg.milawe.geze.data

/** Qui a annulé la vente. Additif — les ventes antérieures restent à `null`. */
internal object MigrationV14 { val SQL = listOf("ALTER TABLE `ventes` ADD COLUMN `annulePar` TEXT") }
