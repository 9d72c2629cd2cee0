package tg.milawe.geze.data

/** Qui a enregistré le retour sur la ligne de vente. Additif — les lignes antérieures
 *  gardent `null`. */
internal object MigrationV18 { val SQL = listOf("ALTER TABLE `lignes_vente` ADD COLUMN `renduPar` TEXT") }
