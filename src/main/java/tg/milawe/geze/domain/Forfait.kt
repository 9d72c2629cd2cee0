package tg.milawe.geze.domain

/**
 * Le forfait Géze Cloud.
 *
 *  - [SOLO]     — Cloud Solo, un téléphone.
 *  - [SOLO_WEB] — Cloud Solo + Web, un téléphone.
 *  - [PRO]      — Cloud Pro, trois téléphones.
 */
enum class Forfait(
    val libelle: String,
    /** Prix annuel. */
    val parAn: Long,
    /** Nombre de téléphones inclus. */
    val telephones: Int,
) {
    /**
     * permisPour is exclusive. Each plan covers either private or non-private activities, never
     * both, so choosing a plan also limits the kind of activity it allows.
     */
    SOLO("Cloud Solo", parAn = 6_600, telephones = 1),
    SOLO_WEB("Cloud Solo + Web", parAn = 18_000, telephones = 1),
    /**
     * This is the only plan with several phones: 42,000 / 3 = 14,000 per phone per year, against
     * 6,600 for SOLO.
     */
    PRO("Cloud Pro", parAn = 42_000, telephones = 3);

    /** Permis pour une nature d'activité : le Pro couvre les activités non
     *  privées, les autres forfaits couvrent les activités privées. */
    fun permisPour(nature: Activite): Boolean =
        if (this == PRO) !nature.privee else nature.privee
}
