package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import tg.milawe.geze.domain.ModeTarif
import tg.milawe.geze.domain.Passage
import tg.milawe.geze.domain.RegleJour
import tg.milawe.geze.domain.Tarifs
import tg.milawe.geze.domain.TypeEngin
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.ui.libelleJour

fun heurePk(millis: Long): String {
    val d = Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault())
    // Zero-padded to two digits, e.g. 9 h 5 gives "09:05".
    return "${d.hour.toString().padStart(2, '0')}:${d.minute.toString().padStart(2, '0')}"
}

/** Heure seule si c'est aujourd'hui, sinon libellé du jour en minuscules + « · » + heure. */
fun momentPk(millis: Long): String {
    val tz = TimeZone.currentSystemDefault()
    val bateau = Instant.fromEpochMilliseconds(millis).toLocalDateTime(tz).date
    val aujourdHui = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(tz).date
    val h = heurePk(millis)
    return if (bateau == aujourdHui) h
    else "${libelleJour(bateau, aujourdHui).lowercase(Locale.ROOT)} · $h"
}

// Badge « Nᵉ jour » pour un tarif au jour encore au port, à partir du 2ᵉ jour selon la règle appliquée.
fun badgeJourPk(p: Passage, type: TypeEngin?, regle: RegleJour): String? {
    // A null type or any mode other than JOUR gives no badge, as does a passage that has left.
    if (type?.mode != ModeTarif.JOUR || p.sortieMillis != null) return null
    val jours = Tarifs.jours(p.entreeMillis, maintenant(), regle, TimeZone.currentSystemDefault())
    return if (jours >= 2) "$jours${'\u1D49'} jour" else null
}

// Vrai si millis tombe dans les `jours` derniers jours calendaires (aujourd'hui compris).
// jours <= 0 ⇒ toute l'histoire (Tout).
fun dansLaPeriodePk(millis: Long?, jours: Int): Boolean {
    if (millis == null) return false
    if (jours <= 0) return true
    val ecart = ecartJoursPk(millis)
    // With jours = 7, ages 0 to 6 pass; a negative age (date after today) never passes.
    return ecart in 0..(jours - 1)
}

// Âge de l'entrée en JOURS calendaires (aujourd'hui = 0).
// On compare les DATES, pas des 24 h glissantes.
fun ecartJoursPk(millis: Long): Int {
    val tz = TimeZone.currentSystemDefault()
    val entree = Instant.fromEpochMilliseconds(millis).toLocalDateTime(tz).date
    val ajd = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(tz).date
    // Subtracting calendar dates, not elapsed time: an entry at 23:50 yesterday counts as 1 at
    // 00:10 today, and a future date gives a negative value.
    return (ajd.toEpochDays() - entree.toEpochDays()).toInt()
}

// Pour un passage encore au port et entré avant aujourd'hui, ajoute « dort ici »
// à la ligne méta ; sinon rien.
fun dortIciPk(p: Passage): String {
    if (p.sortieMillis != null) return ""
    val tz = TimeZone.currentSystemDefault()
    val entree = Instant.fromEpochMilliseconds(p.entreeMillis).toLocalDateTime(tz).date
    val aujourdHui = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(tz).date
    // Compares dates only, so an entry at 23:59 yesterday already counts as having slept here.
    return if (entree < aujourdHui) " · dort ici" else ""
}

// Moment compact : aujourd'hui ⇒ heure seule, hier ⇒ « hier » + heure,
// sinon jour/mois + heure.
fun quandPk(millis: Long): String {
    val tz = TimeZone.currentSystemDefault()
    val d = Instant.fromEpochMilliseconds(millis).toLocalDateTime(tz)
    val aujourdHui = Instant.fromEpochMilliseconds(maintenant()).toLocalDateTime(tz).date
    // Negative for past dates (-1 is yesterday), so any future date falls through to the day/month
    // form.
    val jours = (d.date.toEpochDays() - aujourdHui.toEpochDays()).toLong()
    val h = heurePk(millis)
    return when {
        jours == 0L -> h
        jours == -1L -> "hier $h"
        else -> "${d.day}/${d.month.ordinal + 1} $h"
    }
}

private fun setEtatTexte(state: MutableState<String>, s: String) { state.value = s }
