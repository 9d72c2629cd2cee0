package tg.milawe.geze.domain

import kotlin.time.Instant

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Le compte Gézé, décrit comme il est vu du téléphone : l'état de la
 * sauvegarde en ligne, les téléphones de l'espace et ce que porte la licence.
 * Pur et sans appel réseau.
 */
object MonCompte {

    /** La phrase sur les paiements que Gézé garde après la suppression. */
    const val PAIEMENTS_GARDES =
        "Gézé garde la trace de vos paiements (date et montant), sans votre nom, pour sa comptabilité."

    /** La phrase affichée une fois le compte supprimé. */
    const val COMPTE_SUPPRIME =
        "Votre compte Gézé est supprimé. Votre carnet et votre licence restent sur ce téléphone."

    /**
     * Les sceaux qui parlent de temps : par module payant, dans l'ordre des
     * modules, ce qu'il reste à la licence ; pour un essai, ce qui en est
     * consommé ; pour la sauvegarde en ligne, la fin du forfait. Sans autre
     * sceau que des essais : « CARNET · GRATUIT ».
     */
    fun sceaux(
        licence: EtatLicence,
        essai: Essai?,
        cloud: EtatCloud?,
        maintenant: Long,
        zone: TimeZone
    ): List<String> {
        val sceaux = mutableListOf<String>()
        val expireLe = licence.expireLe
        // Free modules never get a stamp; sorting by ordinal keeps stamps in module order whatever
        // order the licence lists them in.
        val modulesManuels = licence.modules.filterNot(Licence::gratuit).sortedBy { it.ordinal }
        // Unlimited wins over any expiry date; with neither, no module stamp is added.
        if (licence.illimitee) {
            modulesManuels.forEach { sceaux += "${it.nom.uppercase()} · À VIE" }
        } else if (expireLe != null) {
            modulesManuels.forEach { module ->
                val quand = if (expireLe > maintenant) "→ ${Abonnements.jourMoisAnCourt(expireLe, zone)}"
                else "FINIE LE ${Abonnements.jourMoisAnCourt(expireLe, zone)}"
                sceaux += "${module.nom.uppercase()} · $quand"
            }
        }
        // Needs both a plan and an end date. It is built here but appended after the trial, so the
        // order is modules, trial, then cloud.
        val sceauCloud = cloud?.forfait?.let { forfait ->
            cloud.fin?.let { fin ->
                val quand = if (fin > maintenant) "→ ${Abonnements.jourMoisAnCourt(fin, zone)}"
                else "FINI LE ${Abonnements.jourMoisAnCourt(fin, zone)}"
                "${forfait.libelle.uppercase()} · $quand"
            }
        }
        // Trial count is 50 minus what remains, clamped: reste 12 gives "ESSAI 38/50", reste 60
        // gives 0/50, reste -3 gives 50/50.
        essai?.let { sceaux += "${it.activite.nom.uppercase()} · ESSAI ${(50 - it.reste).coerceIn(0, 50)}/50" }
        sceauCloud?.let { sceaux += it }
        // all() is true on an empty list, so no stamps at all also yields the free stamp.
        if (sceaux.all { "ESSAI" in it }) sceaux += "CARNET · GRATUIT"
        return sceaux
    }

    /**
     * Les places pour le choix des forfaits : les places du forfait, sans
     * jamais offrir moins que ce qui a déjà été pris.
     */
    fun places(cloud: EtatCloud?, prises: Int, maintenant: Long, plafondServeur: Int? = null): List<Place> {
        // Le plafond du serveur, s'il est connu, passe avant celui du forfait.
        val total = maxOf(plafondServeur ?: (cloud ?: EtatCloud()).plafond(maintenant), prises)
        // Taken slots come first. With 3 taken and a ceiling of 2, total is 3, all PRISE; a total
        // of 0 gives an empty list.
        return List(total) { i -> if (i < prises) Place.PRISE else Place.LIBRE }
    }

    /** « VOTRE TÉLÉPHONE » ou « VOS TÉLÉPHONES » selon qu'il y a une place
     * ou plusieurs. */
    fun titreTelephones(prises: Int, places: Int): String {
        // Plural if either count exceeds one, so 2 taken out of 1 place still reads "VOS
        // TÉLÉPHONES · 2 SUR 1".
        val pluriel = places > 1 || prises > 1
        val mot = if (pluriel) "VOS TÉLÉPHONES" else "VOTRE TÉLÉPHONE"
        return "$mot · $prises SUR $places"
    }

    /** « à l'instant », « il y a X min », « aujourd'hui à 18 h », « hier à
     * 7 h 05 », sinon « le » et la date longue. */
    fun quand(instant: Long, maintenant: Long, zone: TimeZone): String {
        val ecartMs = maintenant - instant
        // A negative gap (instant after now) skips both short forms and falls through to the day
        // comparison. 125_000 ms gives "il y a 2 min".
        if (ecartMs in 0..59_999) return "à l'instant"
        if (ecartMs in 60_000..3_599_999) return "il y a ${ecartMs / 60_000} min"
        val heureEtMinute = Instant.fromEpochMilliseconds(instant).toLocalDateTime(zone).let {
            "${it.hour} h${if (it.minute == 0) "" else " " + it.minute.toString().padStart(2, '0')}"
        }
        val aujourdhui = Instant.fromEpochMilliseconds(maintenant).toLocalDateTime(zone).date
        val jour = Instant.fromEpochMilliseconds(instant).toLocalDateTime(zone).date
        return when (jour) {
            aujourdhui -> "aujourd'hui à $heureEtMinute"
            // Yesterday is the previous calendar date in the zone, not 24 hours back.
            aujourdhui.minus(1, DateTimeUnit.DAY) -> "hier à $heureEtMinute"
            // La même année, le dernier mot de la date longue tombe.
            else -> "le " + CloudEspace.dateLongue(instant, zone).let {
                if (jour.year == aujourdhui.year) it.substringBeforeLast(' ') else it
            }
        }
    }

    /** « envoyé il y a 6 min » / « rien envoyé encore ». */
    fun envoi(dernierEnvoi: Long?, maintenant: Long, zone: TimeZone): String = when (dernierEnvoi) {
        null -> "rien envoyé encore"
        else -> "envoyé ${quand(dernierEnvoi, maintenant, zone)}"
    }

    // ---- Vue serveur : l'espace sauvegardé ----------------------------------

    /** Les téléphones dans l'ordre : celui-ci en haut, puis le patron avant
     * les caisses, puis par date d'arrivée. */
    fun ordre(telephones: List<TelephoneEspace>): List<TelephoneEspace> =
        telephones.sortedWith(compareBy({ !it.ceTelephone }, { !it.patron }, { it.depuis }))

    /** La ligne d'un téléphone : le modèle (ou « Téléphone N »), puis le rôle
     * et le dernier envoi, par exemple « patron · envoyé il y a 6 min ». */
    fun ligne(t: TelephoneEspace, nomPatron: String?, maintenant: Long, zone: TimeZone): LigneTelephone {
        // A blank model falls back to the phone's number.
        val modele = t.modele.trim().ifEmpty { "Téléphone ${t.numero}" }
        // Without a patron name the role is just "patron".
        val role = if (t.patron) listOfNotNull(nomPatron, "patron").joinToString(" · ") else "caisse"
        return LigneTelephone(
            modele + if (t.ceTelephone) " · ce téléphone" else "",
            "$role · ${envoi(t.dernierEnvoi, maintenant, zone)}",
        )
    }

    /** Tout téléphone autre que celui qu'on tient peut être libéré. */
    fun peutLiberer(t: TelephoneEspace): Boolean = !t.ceTelephone

    /** Le nom lisible d'un appareil : la marque en majuscule devant le modèle,
     * sauf si le modèle la porte déjà. */
    fun modeleLisible(fabricant: String, modele: String): String {
        val marque = fabricant.trim()
        val nom = modele.trim()
        if (nom.isEmpty()) return marque.replaceFirstChar { it.uppercaseChar() }
        // Case-insensitive check: brand "samsung" with model "Samsung A14" returns the model
        // alone. Both empty returns "".
        if (marque.isEmpty() || nom.startsWith(marque, ignoreCase = true)) return nom
        return "${marque.replaceFirstChar { it.uppercaseChar() }} $nom"
    }

    /** Prénom et nom réunis, sans les morceaux vides ; null si rien ne reste. */
    fun nomComplet(prenom: String?, nom: String?): String? =
        listOfNotNull(prenom?.trim()?.takeIf { it.isNotEmpty() }, nom?.trim()?.takeIf { it.isNotEmpty() })
            .joinToString(" ")
            .takeIf { it.isNotEmpty() }

    // ---- Carte « Votre abonnement » -----------------------------------------

    /**
     * La carte d'abonnement : le forfait, sa fin en toutes lettres, ce qu'il
     * donne, le rappel s'il y en a un, et la licence à vie, rappelée à part
     * parce qu'elle ne dépend pas du cloud. null sans forfait ou sans fin.
     */
    fun detailCloud(
        cloud: EtatCloud,
        aVie: String?,
        maintenant: Long,
        zone: TimeZone,
    ): DetailCloud? {
        val forfait = cloud.forfait ?: return null
        val fin = cloud.fin ?: return null
        val obtient = when (forfait) {
            Forfait.SOLO ->
                "Un téléphone : le vôtre."
            Forfait.SOLO_WEB ->
                "Un téléphone, et Gézé Web pour voir votre carnet dans un navigateur."
            Forfait.PRO ->
                "Jusqu'à ${forfait.telephones + cloud.telephonesEnPlus} téléphones, et Gézé Web avec les rapports."
        }
        val endroits = buildList {
            add("Chaque jour, ce que vous notez part au serveur : un téléphone neuf retrouve tout.")
            add(obtient)
            add("À la fin, rien ne s'efface : l'envoi et Gézé Web s'arrêtent, tout se récupère toujours.")
            // The reminder line appears only when a reminder date exists.
            CloudEspace.rappel(cloud, maintenant, zone)?.let { rappel ->
                add("Gézé vous prévient 15 jours avant : le ${CloudEspace.dateLongue(rappel, zone)}.")
            }
        }
        return DetailCloud(
            forfait.libelle,
            "${if (fin > maintenant) "jusqu'au" else "fini le"} ${CloudEspace.dateLongue(fin, zone)}",
            endroits,
            aVie?.let { "$it, elle, est à vie : elle ne dépend pas du cloud." },
        )
    }

    // ---- Suppression de compte : le contrat, ligne par ligne ----------------

    /**
     * Le contrat de la suppression, ligne par ligne : ce qui disparaît du
     * serveur, ce qu'il advient des téléphones des caisses, ce qui reste, et
     * la phrase sur les paiements gardés.
     */
    fun pointsSuppression(
        email: String,
        espace: EspaceDuCompte?,
        licence: EtatLicence,
        maintenant: Long,
        zone: TimeZone,
    ): List<String> = buildList {
        // Named only for a patron's space with a non-blank name; a caisse or a nameless space gets
        // the generic wording.
        val patron = espace?.takeUnless { it.caisse || it.espace.isBlank() }
        val detailPatron = patron?.let { "la copie en ligne de ${CloudEspace.nomme(it.espace)}" }
            ?: "la copie en ligne des espaces dont vous êtes le patron"
        add(
            "Ce qui disparaît du serveur de Gézé : votre adresse ($email) et votre nom, " +
                "$detailPatron, l'accès à Gézé Web, et la possibilité de retrouver vos données ou votre licence sur un autre téléphone."
        )
        // Seulement s'il y a dans l'espace d'autres téléphones que celui-ci.
        if (espace != null && !espace.caisse && espace.telephones.any { !it.ceTelephone }) {
            add("Les téléphones de vos caissières ne sont plus sauvegardés en ligne. Ils gardent leurs ventes.")
        }
        add(
            "Ce qui reste : tout ce qui est dans ce téléphone (votre carnet n'est pas touché)" +
                when {
                    licence.illimitee -> ", et votre licence sur ce téléphone, à vie"
                    // An expired licence or one without an expiry adds nothing, and the sentence
                    // still ends with a period.
                    licence.expireLe != null && licence.expireLe > maintenant ->
                        ", et votre licence sur ce téléphone, jusqu'au ${CloudEspace.dateLongue(licence.expireLe, zone)}"
                    else -> ""
                } + "."
        )
        add(MonCompte.PAIEMENTS_GARDES)
    }

    // ---- Marqueur de caisse ---------------------------------------------------

    /** « Ce téléphone est une caisse de « La Boutique » · entré le 4 juillet ». */
    fun phraseCaisse(espace: String, entreLe: Long, zone: TimeZone): String {
        // A blank space name drops the whole « » clause.
        val nom = espace.trim().takeIf { it.isNotEmpty() }?.let { " de « $it »" } ?: ""
        return "Ce téléphone est une caisse$nom · entré le ${CloudEspace.dateLongue(entreLe, zone)}"
    }

    /** L'état de la sauvegarde en ligne. Les échecs passent avant le vert :
     * un envoi refusé ne s'affiche jamais « Tout est à jour », même si un
     * envoi précédent a réussi. */
    fun etat(
        apparie: Boolean,
        derniereReussite: Long?,
        dernierRefus: String?,
        cloud: EtatCloud?,
        maintenant: Long,
        zone: TimeZone,
    ): EtatMonCompte {
        // The card hint is offered only when there is a plan to show.
        val echappatoire = if (cloud?.forfait != null) " · touchez la carte pour son détail" else ""
        // Order matters: not paired, then stopped service, then refusal, then no success yet; each
        // hides the ones below.
        return when {
            !apparie -> EtatMonCompte(
                "Sur ce téléphone seulement",
                "Rien ne part au serveur.",
            )
            // Le service est fermé : rien ne s'envoie.
            cloud != null && cloud.arrete(maintenant) -> EtatMonCompte(
                "Sauvegarde en ligne arrêtée",
                "Rien ne s'efface$echappatoire",
            )
            // The refusal text is shown as is, as the detail line.
            dernierRefus != null -> EtatMonCompte("Le dernier envoi n'est pas passé", dernierRefus)
            // Aucun envoi réussi pour l'instant.
            derniereReussite == null -> EtatMonCompte(
                "Branché", "rien n'est encore monté depuis ce téléphone",
            )
            else -> EtatMonCompte(
                "Tout est à jour",
                "dernier envoi ${quand(derniereReussite, maintenant, zone)}$echappatoire",
            )
        }
    }
}
