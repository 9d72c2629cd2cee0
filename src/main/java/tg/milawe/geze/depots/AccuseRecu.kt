/*
 * Data holder for an expected cursor, two counts, and three optional defaulted fields.
 */
package tg.milawe.geze.depots

data class AccuseRecu(
    val curseurAttendu: Long,
    val rangees: Int,
    val ignorees: Int,
    val prefixePoste: String = "",
    val cloud: CloudConnu? = null,
    val boutiqueGardee: Boolean = false,
)
