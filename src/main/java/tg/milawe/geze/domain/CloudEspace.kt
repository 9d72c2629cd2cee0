/*
 * Turns an Acquis into an EtatCloud, then uses that state to decide whether this phone may keep
 * selling or letting people in, whether a new phone may join, and when and what to warn before the
 * online backup ends. `etat` comes first, and most of the other public functions take its result
 * together with `maintenant` in epoch milliseconds and a TimeZone. They return null when the space
 * is not subject to the backup, is not running, or has no end date. The user-facing French texts
 * build on `nomme` for the space name and on `dateLongue`, which formats the local date through
 * PeriodeRelevee.jour.
 */
package tg.milawe.geze.domain

import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

object CloudEspace {
    /**
     * Number of calendar days before `fin` at which `rappel` places the notification.
     */
    const val RAPPEL_JOURS = 15

    const val TELEPHONES_D_AVANT = 3

    const val TEXTE_RAPPEL = "Rien ne s'efface. Touchez pour voir."

    private val HEURE_RAPPEL = LocalTime(9, 0)
    /**
     * One day in milliseconds (86,400,000), a fixed length that ignores time-zone shifts; only
     * `joursRestants` uses it.
     */
    private const val JOUR = 24L * 3_600_000

    /**
     * @param module le module ouvert ; s'il est gratuit, rien n'est soumis à la sauvegarde en ligne.
     */
    fun etat(
        acquis: Acquis?,
        neDuCloud: Boolean,
        module: Module? = null,
    ): EtatCloud {
        // A free module returns the default EtatCloud() whatever `acquis` holds.
        if (module != null && Licence.gratuit(module)) return EtatCloud()

        // Formules par module : celle du module ouvert, sinon celle qui compte le plus d'appareils.
        if (acquis != null && acquis.formules.isNotEmpty()) {
            // With a module the lookup can return null when that module has no formula, which
            // still yields soumis = true with a null forfait; without a module, maxByOrNull keeps
            // the first of several formulas tied on appareils.
            val formule = if (module != null) acquis.formules[module]
                else acquis.formules.values.maxByOrNull { it.appareils }
            return EtatCloud(
                soumis = true,
                forfait = formule?.forfaitLu,
                fin = acquis.finFormule,
                formule = formule
            )
        }
        // Without per-module formulas, the space is subject when the phone was born from the cloud
        // or a forfait exists, and telephonesEnPlus falls back to 0 when acquis is null.
        return EtatCloud(
            soumis = neDuCloud || acquis?.forfait != null,
            forfait = acquis?.forfait,
            fin = acquis?.finCloud,
            telephonesEnPlus = acquis?.telephonesEnPlus ?: 0
        )
    }

    /** Ce téléphone peut-il encore vendre ? */
    fun refusVentePoste(
        cloud: EtatCloud?,
        retiree: Boolean,
        maintenant: Long,
        ancienne: () -> RefusVente?,
    ): RefusVente? = when (place(cloud, retiree, maintenant)) {
        PlaceVue.VEND -> null
        // The `ancienne` lambda is evaluated only here, when no cloud state is known, so the
        // caller's older check runs lazily.
        PlaceVue.INCONNUE -> ancienne()
        PlaceVue.RETIREE -> RefusVente.PLACE_RETIREE
        PlaceVue.ARRETEE -> RefusVente.PLACE_ARRETEE
    }

    /** Ce téléphone peut-il encore faire entrer ? */
    fun refusEntreePoste(
        cloud: EtatCloud?,
        retiree: Boolean,
        maintenant: Long,
        ancienne: () -> RefusEntree?,
    ): RefusEntree? = when (place(cloud, retiree, maintenant)) {
        PlaceVue.VEND -> null
        PlaceVue.INCONNUE -> ancienne()
        PlaceVue.RETIREE -> RefusEntree.PLACE_RETIREE
        PlaceVue.ARRETEE -> RefusEntree.PLACE_ARRETEE
    }

    /**
     * Internal verdict shared by `refusVentePoste` and `refusEntreePoste`, which map it onto their
     * own refusal types.
     */
    private enum class PlaceVue { INCONNUE, VEND, ARRETEE, RETIREE }

    fun motifPlace(
        refus: tg.milawe.geze.domain.RefusPlace,
        espace: String,
        fin: Long?,
        parking: Boolean,
        zone: TimeZone,
    ): String = when (refus) {
        // `parking` switches the consequence: a parking phone loses entries but keeps exits, any
        // other phone loses selling; `leJour` adds the date only when `fin` is not null.
        tg.milawe.geze.domain.RefusPlace.ARRETEE ->
            "La sauvegarde en ligne de ${nomme(espace)} s'est arrêtée${leJour(fin, zone)} : " +
                "ce téléphone ne peut plus ${if (parking) "faire entrer. Les sorties restent possibles." else "vendre."} " +
                "Prévenez votre patron."
        tg.milawe.geze.domain.RefusPlace.RETIREE ->
            "Ce téléphone n'a plus sa place dans ${nomme(espace)}. Pour revenir, " +
                "scannez de nouveau le QR du patron." +
                if (parking) " Les sorties restent possibles." else ""
    }

    /**
     * Branch order sets precedence: a withdrawn phone is RETIREE even with a null or running cloud
     * state, and INCONNUE applies only to a phone that is not withdrawn.
     */
    private fun place(cloud: EtatCloud?, retiree: Boolean, maintenant: Long): PlaceVue = when {
        retiree -> PlaceVue.RETIREE
        cloud == null -> PlaceVue.INCONNUE
        cloud.posteVend(maintenant) -> PlaceVue.VEND
        else -> PlaceVue.ARRETEE
    }

    /**
     * The stopped check comes first, so a stopped subscribed space reports Arrete even when places
     * are free; an unsubscribed state skips it. Otherwise, with plafond 3, branches 3 gives
     * Plein(3) and branches 2 gives null.
     */
    fun refusNouveauTelephone(etat: EtatCloud, branches: Int, maintenant: Long): RefusTelephone? = when {
        etat.soumis && !etat.enCours(maintenant) -> RefusTelephone.Arrete(etat.fin)
        branches >= etat.plafond(maintenant) -> RefusTelephone.Plein(etat.plafond(maintenant))
        else -> null
    }

    /**
     * Plein with 1 phone or fewer uses the singular wording; Arrete's date is omitted when
     * `depuis` is null.
     */
    fun motifRefusTelephone(refus: RefusTelephone, espace: String, zone: TimeZone): String = when (refus) {
        is RefusTelephone.Plein ->
            if (refus.telephones <= 1) {
                "${nommeEnTete(espace)} a déjà son téléphone : " +
                    "ce téléphone n'a pas pu entrer. Le patron peut libérer la place, " +
                    "ou en demander une de plus à Gézé."
            } else {
                "${nommeEnTete(espace)} a déjà ses ${refus.telephones} " +
                    "téléphones : ce téléphone n'a pas pu entrer. Le patron peut libérer " +
                    "une place, ou en demander une de plus à Gézé."
            }

        is RefusTelephone.Arrete ->
            "La sauvegarde en ligne de ${nomme(espace)} est arrêtée${depuisLe(refus.depuis, zone)} : " +
                "aucun nouveau téléphone ne peut entrer. " +
                "Elle repart dès que le patron la renouvelle auprès de Gézé."
    }

    /**
     * Même refus, dit au patron lui-même.
     */
    fun motifRefusPourLePatron(refus: RefusTelephone, espace: String, zone: TimeZone): String = when (refus) {
        is RefusTelephone.Plein ->
            if (refus.telephones <= 1) {
                "${nommeEnTete(espace)} a déjà son téléphone. " +
                    "Libérez la place dans Mon compte, " +
                    "ou demandez-en une de plus à Gézé."
            } else {
                "${nommeEnTete(espace)} a déjà ses ${refus.telephones} téléphones. " +
                    "Libérez une place dans Mon compte, " +
                    "ou demandez-en une de plus à Gézé."
            }

        is RefusTelephone.Arrete ->
            "La sauvegarde en ligne de ${nomme(espace)} est arrêtée${depuisLe(refus.depuis, zone)} : " +
                "aucun nouveau téléphone ne peut entrer. " +
                "Elle repart dès que vous la renouvelez auprès de Gézé."
    }

    fun motifEnvoiArrete(espace: String, depuis: Long?, zone: TimeZone): String =
        "La sauvegarde en ligne de ${nomme(espace)} s'est arrêtée${leJour(depuis, zone)}. " +
            "Rien ne s'efface : elle repart toute seule dès qu'elle est renouvelée."

    /**
     * A running backup means the formula exists but leaves out the Web; any other state is treated
     * as a stopped backup.
     */
    fun motifWebFerme(
        etat: EtatCloud,
        espace: String,
        maintenant: Long,
        zone: TimeZone,
    ): String = if (etat.enCours(maintenant)) {
        // La formule existe, et elle n'inclut pas le Web.
        "Gézé Web n'est pas compris dans la sauvegarde en ligne de ${nomme(espace)}. " +
            "Pour l'avoir, parlez-en à Gézé."
    } else {
        "La sauvegarde en ligne de ${nomme(espace)} s'est arrêtée${leJour(etat.fin, zone)} " +
            ": Gézé Web est fermé. Rien n'est effacé : il se rouvre tout seul " +
            "dès qu'elle est renouvelée."
    }

    /** Le nom de l'espace entre guillemets, ou « votre espace » s'il est vide. */
    fun nomme(espace: String): String = espace.trim().takeIf { it.isNotEmpty() }
        ?.let { "« $it »" }
        ?: "votre espace"

    /**
     * Only changes the fallback "votre espace"; a quoted name starts with « and uppercaseChar
     * leaves that character as is.
     */
    private fun nommeEnTete(espace: String): String =
        nomme(espace).replaceFirstChar { it.uppercaseChar() }

    /**
     * Yields an empty string for a null time, so the sentence simply reads without a date.
     */
    private fun leJour(millis: Long?, zone: TimeZone): String =
        millis?.let { " le ${dateLongue(it, zone)}" } ?: ""

    private fun depuisLe(millis: Long?, zone: TimeZone): String =
        millis?.let { " depuis le ${dateLongue(it, zone)}" } ?: ""

    /**
     * Quand notifier : RAPPEL_JOURS jours avant la fin, à HEURE_RAPPEL.
     */
    fun rappel(cloud: EtatCloud, maintenant: Long, zone: TimeZone): Long? {
        // No reminder when the space is unsubscribed, not running, or has no end date.
        if (!cloud.soumis || !cloud.enCours(maintenant)) return null
        val fin = cloud.fin ?: return null
        // Subtracts calendar days from the local date in `zone`, not 15 × 24 h, so an end at any
        // hour of day D gives 09:00 local on D minus 15 days, even across a clock change.
        val avant = Instant.fromEpochMilliseconds(fin)
            .toLocalDateTime(zone).date
            .minus(RAPPEL_JOURS, DateTimeUnit.DAY)
        val quand = avant.atTime(HEURE_RAPPEL).toInstant(zone).toEpochMilliseconds()
        // Jamais de rappel dans le passé.
        return maxOf(quand, maintenant)
    }

    fun titreRappel(fin: Long, zone: TimeZone): String =
            "Votre sauvegarde en ligne se termine le ${dateSansAnnee(fin, zone)}"

    /**
     * Jours restants avant la fin, seulement dans les 15 derniers jours.
     */
    fun joursRestants(cloud: EtatCloud, maintenant: Long): Int? {
        if (!cloud.soumis || !cloud.enCours(maintenant)) return null
        val fin = cloud.fin ?: return null
        // Rounds up: 1 ms left gives 1, exactly 2 days gives 2, and 2 days plus 1 ms gives 3. The
        // 15-day window here is a literal and does not follow RAPPEL_JOURS.
        val restant = fin - maintenant
        if (restant > JOUR * 15) return null
        // Arrondi au jour supérieur.
        return ((restant + JOUR - 1) / JOUR).toInt()
    }

    /**
     * La carte d'une sauvegarde arrêtée, ou qui s'arrête bientôt.
     */
    fun carteFin(cloud: EtatCloud, activite: Activite, maintenant: Long, zone: TimeZone): CarteFinCloud? {
        if (!cloud.soumis) return null
        val fin = cloud.fin
        // The stopped branch does not need `fin`: without it the date line is empty and the text
        // says "l'arrêt" instead of a day.
        return if (cloud.arrete(maintenant)) {
            val date = fin?.let { "le ${dateLongue(it, zone)}" } ?: ""
            val votre = votre(activite)
            CarteFinCloud(
                "La sauvegarde en ligne s'est arrêtée",
                date,
                "RIEN N'EST EFFACÉ",
                listOf(
                    "${votre.replaceFirstChar { it.uppercaseChar() }} continue ici, comme avant : vous notez, rien ne change.",
                    "Ce que le serveur garde reviendra toujours sur un téléphone neuf.",
                    "Ce que vous notez depuis ${fin?.let { "le ${jour(it, zone)}" } ?: "l'arrêt"} reste seulement sur ce téléphone.",
                    "Pour reprendre, parlez-en à Gézé : l'envoi repart tout seul, et rattrape ce qui manque.",
                ),
            )
        } else {
            // `joursRestants` only gates the 15-day window; the count shown is the number of
            // calendar days between the local dates. With now at 01:00 and the end at 23:00 the
            // same day, it gives 0 ("Aujourd'hui") where `joursRestants` gives 1.
            val jours = joursRestants(cloud, maintenant)?.let {
                fin?.let { f ->
                    Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(zone).date
                        .daysUntil(Instant.fromEpochMilliseconds(f).toLocalDateTime(zone).date)
                }
            }
            // Outside the window, or without an end date, there is no card.
            if (jours == null || fin == null) {
                null
            } else {
                val date = dateSansAnnee(fin, zone)
                val votre = votre(activite)
                CarteFinCloud(
                    if (jours <= 0) "Aujourd'hui, le $date"
                        else if (jours == 1) "Demain, le $date" else "Dans $jours jours, le $date",
                    "votre sauvegarde en ligne s'arrête",
                    "CE QUI SE PASSE LE ${date.uppercase()}",
                    listOf(
                        "Rien ne s'efface : $votre reste sur ce téléphone, et vous continuez à noter.",
                        "Ce que le serveur garde reviendra toujours sur un téléphone neuf.",
                        "Ce téléphone n'enverra plus rien au serveur.",
                        "Pour continuer, parlez-en à Gézé : dès que c'est enregistré, tout repart tout seul.",
                    ),
                )
            }
        }
    }

    /**
     * Same gating as `rappel` and `joursRestants`.
     */
    fun jusquau(cloud: EtatCloud, maintenant: Long, zone: TimeZone): String? {
        if (!cloud.soumis || !cloud.enCours(maintenant)) return null
        val fin = cloud.fin ?: return null
        return "jusqu'au ${dateLongue(fin, zone)}"
    }

    private fun votre(activite: Activite): String = when (activite) {
        Activite.PERSONNEL -> "votre carnet"
        Activite.BOUTIQUE -> "votre boutique"
        Activite.PARKING -> "votre parking"
    }

    /**
     * The first day of the month is written "1er", any other day as its bare number.
     */
    private fun jour(millis: Long, zone: TimeZone): String =
        Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone).date
            .day.let { if (it == 1) "1er" else it.toString() }

    /**
     * Drops everything after the last space of the long date; a text without a space comes back
     * whole.
     */
    private fun dateSansAnnee(millis: Long, zone: TimeZone): String =
        dateLongue(millis, zone).substringBeforeLast(' ')

    fun dateLongue(millis: Long, zone: TimeZone): String =
        PeriodeRelevee.jour(Instant.fromEpochMilliseconds(millis).toLocalDateTime(zone).date)
}
