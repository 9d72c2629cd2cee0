package tg.milawe.geze.domain

/** Découpage d'une durée pour l'affichage : jours, heures, minutes. */
data class Duree(val jours: Int, val heures: Int, val minutes: Int) {
    fun texte(): String = when {
        // Minutes are padded once hours show, e.g. "1 h 05"; below an hour, "5 min".
        jours > 0 -> "$jours j ${heures} h ${minutes.toString().padStart(2, '0')}"
        heures > 0 -> "$heures h ${minutes.toString().padStart(2, '0')}"
        else -> "$minutes min"
    }
}
