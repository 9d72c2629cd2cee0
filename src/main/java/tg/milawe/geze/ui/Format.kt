package tg.milawe.geze.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import kotlin.collections.ArrayDeque

import kotlinx.datetime.LocalDate

import tg.milawe.geze.domain.Devise
import tg.milawe.geze.domain.PlageDates
import tg.milawe.geze.domain.PresetPeriode

// ─────────────────────────────────────────────────────────────────────
//  Formatage d'affichage.
// ─────────────────────────────────────────────────────────────────────

/** Sépare les milliers d'une saisie de chiffres par l'espace fine, curseur compris. */
internal val SeparerMilliers: VisualTransformation = VisualTransformation { texte ->
    val chiffres = texte.text
    // Empty input keeps the identity mapping; there is nothing to group.
    if (chiffres.isEmpty()) TransformedText(texte, OffsetMapping.Identity)
    else {
        // Groupes de trois comptés depuis la fin.
        val groupes = ArrayDeque<String>()
        var reste = chiffres
        // "12345" leaves "12" in front of "345"; the leading group holds one to three digits.
        while (reste.length > 3) {
            groupes.addFirst(reste.takeLast(3))
            reste = reste.dropLast(3)
        }
        groupes.addFirst(reste)
        val groupee = groupes.joinToString("$ESPACE_FINE")
        // Pour chaque position du texte SAISI, combien d'espaces la PRÉCÈDENT.
        val avant = IntArray(chiffres.length + 1)
        for (i in 1..chiffres.length) {
            // Un espace précède le i-ème chiffre quand le compte depuis la fin
            // tombe sur un multiple de trois (sauf en tête).
            val compteDepuisLaFin = chiffres.length - i + 1
            // For "1234567", avant is 0,0,1,1,1,2,2,2, so cursor offset 7 lands at 9, the end of
            // "1 234 567".
            avant[i] = avant[i - 1] + if (i > 1 && compteDepuisLaFin % 3 == 0) 1 else 0
        }
        TransformedText(
            AnnotatedString(groupee),
            object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int {
                    // Clamping keeps the index within avant, which has one slot per cursor
                    // position from 0 to the length.
                    val nb = offset.coerceIn(0, chiffres.length)
                    // Chaque espace AVANT le curseur décale d'autant.
                    return nb + avant[nb]
                }

                // L'inverse compte les chiffres avant le curseur.
                override fun transformedToOriginal(offset: Int): Int =
                    groupee.take(offset.coerceIn(0, groupee.length)).count { it.isDigit() }
            },
        )
    }
}

/** Plancher de [fentesPour]. */
const val FENTES_MINIMUM = 6

/**
 * Les fentes de chiffres que garde le masque de saisie pour un montant :
 * autant que de chiffres du montant formaté, jamais moins que [FENTES_MINIMUM].
 */
internal fun fentesPour(minor: Long, devise: Devise): Int {
    val formate = formatMontant(minor, devise, false)
        .count { it.isDigit() }
    // Only digits count, so separators in the formatted amount add no slots; a four-digit amount
    // still gets six.
    return formate.coerceAtLeast(FENTES_MINIMUM)
}

/**
 * Le plus GRAND corps de police qui tient dans UNE ligne à la place donnée.
 *
 * Sans largeur connue (nulle ou illimitée), on rend [max] ; si rien ne tient,
 * on rend [min].
 */
internal fun tailleQuiTient(
    largeurDispo: Int,
    max: Int = SOLDE_SP_MAX,
    min: Int = SOLDE_SP_MIN,
    largeurA: (Int) -> Int,
): Int {
    if (largeurDispo <= 0 || largeurDispo == Int.MAX_VALUE) return max
    // Sizes are tried from max downwards, 24 to 20 by default. When none fits, or max is below
    // min, min is returned anyway.
    return (max downTo min).firstOrNull { largeurA(it) <= largeurDispo } ?: min
}

/** Le plus grand corps du solde, en sp. */
const val SOLDE_SP_MAX = 24

/** Le plus petit corps du solde, en sp. */
const val SOLDE_SP_MIN = 20

/** Le libellé d'un pas de rappel. */
internal fun libelleRappel(joursAvant: Int): String = when (joursAvant) {
    0 -> "Le jour même"
    1 -> "La veille"
    else -> "$joursAvant jours avant"
}

/** Le jour et l'heure d'un instant, joints par un point médian. */
internal fun libelleDateHeure(millis: Long): String =
    "${jourMois(millis.versDateLocale())} · ${heureDe(millis)}"

/**
 * Les initiales d'un nom : deux lettres du premier mot s'il est seul, sinon
 * la première lettre des deux premiers mots. « ? » si le nom est vide.
 */
internal fun initiales(nom: String): String {
    // Spaces and hyphens both split words: "marie-claire dupont" gives "MC", "ana" gives "AN".
    val mots = nom.trim().split(Regex("[\\s-]+"))
        .filter { it.isNotEmpty() }
    return when (mots.size) {
        0 -> "?"
        1 -> mots[0].take(2).uppercase()
        else -> "${mots[0].take(1)}${mots[1].take(1)}".uppercase()
    }
}

/** Le libellé humain d'un préréglage de période — jamais une plage de dates. */
internal fun libellePreset(preset: PresetPeriode): String = when (preset) {
    PresetPeriode.TOUT -> "Toutes les dates"
    PresetPeriode.AUJOURDHUI -> "Aujourd'hui"
    PresetPeriode.SEPT_JOURS -> "7 derniers jours"
    PresetPeriode.TRENTE_JOURS -> "30 derniers jours"
    PresetPeriode.CE_MOIS -> "Ce mois-ci"
    PresetPeriode.MOIS_DERNIER -> "Le mois dernier"
    PresetPeriode.CETTE_ANNEE -> "Cette année"
    PresetPeriode.PERSONNALISE -> "Dates personnalisées"
}

/**
 * Le libellé humain d'une [PlageDates].
 *
 * « 1 – 31 juillet » plutôt que « du 1 juillet au 31 juillet ». L'année n'est
 * écrite que si les deux bornes n'ont pas la même.
 */
@Suppress("ReturnCount")
internal fun libellePlage(plage: PlageDates): String {
    val debut = plage.debut
    val fin = plage.fin
    // True whenever a bound is missing; open-ended ranges write the year through jourMoisAnnee
    // regardless.
    val memeAnnee = debut == null || fin == null || debut.year == fin.year

    fun jour(date: LocalDate) = if (memeAnnee) jourMois(date) else jourMoisAnnee(date)

    return when {
        debut == null && fin == null -> "Toutes les dates"
        debut != null && fin != null && debut == fin -> jour(debut)
        debut != null && fin != null && memeAnnee && debut.month == fin.month ->
            "${debut.day} – ${jour(fin)}"
        debut != null && fin != null ->
            "${jour(debut)} – ${jour(fin)}"
        debut != null -> "Depuis le ${jourMoisAnnee(debut)}"
        // Ici `fin` est non nul : ce `!!` ne peut pas lever.
        else -> "Jusqu'au ${jourMoisAnnee(fin!!)}"
    }
}

/**
 * Une teinte (0–359) stable tirée du nom — la même d'une visite à l'autre,
 * sans rien stocker.
 */
internal fun teintePour(nom: String): Float {
    var h = 0
    // Reducing at each step keeps h within 0..359 without overflow; "ab" gives 225, and an empty
    // name gives 0.
    for (c in nom) h = (h * 31 + c.code) % 360
    return h.toFloat()
}
