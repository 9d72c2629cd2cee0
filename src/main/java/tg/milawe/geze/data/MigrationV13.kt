package tg.milawe.geze.data

/** Le moyen de paiement de l'opération. `null` pour les opérations anciennes. Additif. */
internal object MigrationV13 { val SQL = listOf("ALTER TABLE `operations` ADD COLUMN `moyen` TEXT") }
