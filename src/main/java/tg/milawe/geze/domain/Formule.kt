package tg.milawe.geze.domain

/** Les formules proposées. */
enum class Formule(
    val libelle: String,
    val parAn: Long,
    /** Téléphones vendus avec la formule (l'appareil du bureau s'y ajoute). */
    val telephones: Int,
    /** La formule inclut un appareil de bureau. */
    val bureau: Boolean,
) {
    STANDARD("Standard", parAn = 75_000, telephones = 1, bureau = false),

    PRO("Pro", parAn = 100_000, telephones = 3, bureau = true),

    /**
     * This plan sells no phone, yet it still counts one device through the office unit.
     */
    BUREAU("Gézé Bureau seul", parAn = 75_000, telephones = 0, bureau = true),

    FONDATRICE("Fondatrice", parAn = 65_000, telephones = 1, bureau = false);

    /**
     * The office unit counts as one more device. For example, PRO gives 3 + 1 = 4, BUREAU 0 + 1 =
     * 1 and STANDARD 1 + 0 = 1.
     */
    val appareils: Int get() = telephones + (if (bureau) 1 else 0)

    /** Le forfait que cette formule porte : Pro pour la formule Pro,
     *  Solo + Web pour les autres. */
    val forfaitLu: Forfait get() = if (this == PRO) Forfait.PRO else Forfait.SOLO_WEB
}
