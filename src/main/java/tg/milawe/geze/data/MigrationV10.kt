package tg.milawe.geze.data

/** Nouveaux champs du passage : plaque de remorque et photo. */
internal object MigrationV10 {
    /**
     * Both columns are nullable, so existing passages read null without a default.
     */
    val SQL = listOf(
        "ALTER TABLE `passages` ADD COLUMN `plaqueRemorque` TEXT",
        "ALTER TABLE `passages` ADD COLUMN `photo` TEXT"
    )
}
