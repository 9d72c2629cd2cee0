package tg.milawe.geze.data

/** Un coût estimé, facultatif, sur le compte. Additif. */
internal object MigrationV7 {
    /**
     * Nullable with no default, so existing accounts read null here.
     */
    val SQL = listOf("ALTER TABLE `comptes` ADD COLUMN `coutEstime` INTEGER")
}
