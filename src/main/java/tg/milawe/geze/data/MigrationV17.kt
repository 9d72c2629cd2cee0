package tg.milawe.geze.data

/** Ce que fait la personne — son activité. Additif. */
internal object MigrationV17 { val SQL = listOf("ALTER TABLE `personnes` ADD COLUMN `activite` TEXT") }
