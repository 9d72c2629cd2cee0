package tg.milawe.geze.domain

import java.util.Locale
import kotlin.time.Instant
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus

/**
 * Les formules à l'année : les règles de ce qui peut se payer, de ce que cela coûte et de ce que
 * cela ouvre. Les écrans ne font que lire ce qui est décidé ici.
 */
object Formules {

    /** Entrée en vigueur des nouvelles formules : 29 octobre 2026, minuit UTC, en millisecondes. */
    const val EN_VIGUEUR_LE: Long = 1_793_232_000_000L

    /** Nombre de places de la formule Fondatrice. */
    const val PLACES_FONDATRICE = 100

    /**
     * Le compte après les achats : les formules prises s'ajoutent, une prolongation repousse la fin
     * d'autant d'années, et un paiement en deux fois laisse la seconde moitié due.
     */
    fun appliquer(avant: Acquis, achats: List<Achat>, quand: Long, zone: TimeZone): Acquis {
        if (achats.none { estNouvelle(it) }) return avant
        var apres = avant.copy(formules = avant.formules + prises(achats))
        achats.filterIsInstance<Achat.Prolonger>().firstOrNull()?.let { p ->
            val enCours = (avant.finFormule ?: 0L) > quand
            val finPrecedente = if (enCours) avant.finFormule!! else quand
            val nouvelleFin = plusAns(finPrecedente, p.ans, zone)
            val debutSuivant = if (enCours && avant.debutFormule != null) avant.debutFormule else quand
            apres = apres.copy(finFormule = nouvelleFin, debutFormule = debutSuivant)
            if (p.enDeuxFois) apres = apres.copy(
                resteDu = lignes(avant, achats, quand, zone).sumOf { it.montant } - premiereMoitie(lignes(avant, achats, quand, zone).sumOf { it.montant })
            )
        }
        if (achats.any { it is Achat.SecondeMoitie }) apres = apres.copy(resteDu = 0)
        return apres
    }

    /** Avant l'entrée en vigueur, ou pour un client déjà à l'ancienne grille, l'ancienne grille vaut. */
    fun ancienneGrilleVaut(avant: Acquis, dejaAVie: Set<Module>, quand: Long): Boolean =
        quand < EN_VIGUEUR_LE || ancienneGrille(avant, dejaAVie)

    /** Un achat de la nouvelle grille : prendre une formule, prolonger, ou payer la seconde moitié. */
    fun estNouvelle(a: Achat): Boolean =
        a is Achat.Prendre || a is Achat.Prolonger || a is Achat.SecondeMoitie

    /** Une licence à vie, ou un forfait : l'ancienne grille. */
    fun ancienneGrille(avant: Acquis, dejaAVie: Set<Module>) =
        avant.aVie.isNotEmpty() || dejaAVie.isNotEmpty() || avant.forfait != null

    /** Ce qui va s'afficher, ligne à ligne, avant qu'on n'appuie. */
    fun lignes(avant: Acquis, achats: List<Achat>, quand: Long, zone: TimeZone): List<LignePrix> {
        if (achats.any { it is Achat.SecondeMoitie }) {
            return listOf(LignePrix("La seconde moitié", avant.resteDu))
        }
        var formules = avant.formules + prises(achats)
        val out = mutableListOf<LignePrix>()
        val enCours = (avant.finFormule ?: 0L) > quand
        val prolongement = achats.filterIsInstance<Achat.Prolonger>().firstOrNull()
        // Formule en cours : la différence de prix annuel se paie pour les mois entamés,
        // arrondie au franc supérieur.
        if (enCours) {
            val mois = Abonnements.moisEntames(quand, avant.finFormule!!, zone)
            formules.entries.sortedBy { it.key.ordinal }.forEach { (m, f) ->
                val achetee = avant.formules[m]
                val manque = f.parAn - (achetee?.parAn ?: 0L)
                if (achetee != f && manque > 0 && mois > 0)
                    out += LignePrix(
                        "${m.nom} · " + (achetee?.libelle ?: f.libelle).let {
                            if (achetee == null) it else "$it → ${f.libelle}"
                        } + " · $mois mois",
                        plafondFranc(manque * mois, 12),
                    )
            }
        }

        if (prolongement != null) {
            formules.entries.sortedBy { it.key.ordinal }.forEach { (m, f) ->
                out += LignePrix("${m.nom} · ${f.libelle} · ${ans(prolongement.ans)}", f.parAn * prolongement.ans)
            }
        }
        return out
    }

    /** La seconde moitié, à déduire du total, quand la prolongation se paie en deux fois. */
    fun ligneMoitie(achats: List<Achat>, total: Long): LignePrix? =
        if (achats.filterIsInstance<Achat.Prolonger>().any { it.enDeuxFois })
            LignePrix("La seconde moitié, plus tard", -(total - premiereMoitie(total)))
        else null

    /** Le paiement ne part que s'il est bon : la raison du refus, ou null. */
    fun refus(achats: List<Achat>, avant: Acquis, dejaAVie: Set<Module>, quand: Long, placesFondatrice: Int): String? {
        if (achats.none { Formules.estNouvelle(it) }) return null
        if (achats.any { !Formules.estNouvelle(it) }) return "L'ancienne grille et la nouvelle ne se mêlent pas dans un paiement."
        if (Formules.ancienneGrille(avant, dejaAVie)) return "Ce client est à l'ancienne grille (l'application à vie) : une formule à l'année ne s'ajoute pas à son compte. Parlons-en."
        if (achats.any { it is Achat.SecondeMoitie }) {
            if (achats.size > 1) return "La seconde moitié s'enregistre seule."
            if (avant.resteDu <= 0) return "Rien n'attend : aucune seconde moitié n'est due."
            return null // seule, et due : rien à redire
        }
        val prises = achats.filterIsInstance<Achat.Prendre>()
        if (prises.map { it.module }.toSet().size != prises.size) return "Chaque activité une seule fois par paiement."
        if (achats.count { it is Achat.Prolonger } > 1) return "Une seule durée par paiement."
        if (prises.any { Licence.gratuit(it.module) }) return "Le carnet est gratuit : il ne se paie pas."
        val prolongement = achats.filterIsInstance<Achat.Prolonger>().firstOrNull()
        val enCours = avant.formuleEnCours(quand)
        if (prolongement == null) {
            if (!enCours) return "Sa formule ne court pas : choisissez pour combien d'années."
            if (prises.all { avant.formules[it.module] == it.formule }) return "Rien de nouveau : sa formule court déjà."
            // Sans prolongation, une formule ne descend pas : cela attend le renouvellement.
            prises.firstOrNull {
                val dessous = avant.formules[it.module]
                dessous != null && dessous != it.formule && it.formule.parAn <= dessous.parAn
            }?.let { return "Passer de ${avant.formules.getValue(it.module).libelle} à ${it.formule.libelle} se fait au renouvellement." }
        } else {
            if (prolongement.ans !in 1..3) return "Une formule se paie d'un à trois ans."
            if (prolongement.enDeuxFois && avant.resteDu > 0) return "La seconde moitié du paiement d'avant attend encore."
            if ((avant.formules + prises(achats)).isEmpty()) return "Aucune formule choisie."
        }
        if (Formule.FONDATRICE !in avant.formules.values && placesFondatrice <= 0
            && prises.any { it.formule == Formule.FONDATRICE }) return "Les ${PLACES_FONDATRICE} places Fondatrice sont prises."
        return null
    }

    /** Ce que le paiement ouvre, phrase à phrase, pour le client. */
    fun ceQuiSuit(
        achats: List<Achat>,
        avant: Acquis,
        nature: Activite,
        quand: Long,
        zone: TimeZone,
    ): List<String> {
        if (achats.none { Formules.estNouvelle(it) }) return emptyList()
        val apres = appliquer(avant, achats, quand, zone)
        val fin = apres.finFormule ?: return emptyList()
        if (achats.any { it is Achat.SecondeMoitie }) return listOf(
            "Tout est payé jusqu'au ${Abonnements.jourMoisAn(fin, zone)}.",
        )
        val prolongement = achats.filterIsInstance<Achat.Prolonger>().firstOrNull()
        val touchees = apres.formules.filter { (m, f) ->
            // Sans prolongation, seules les formules changées sont dites.
            avant.formules[m] != f || prolongement != null
        }.toSortedMap(compareBy<Module> { it.ordinal })
        val out = mutableListOf<String>()
        touchees.forEach { (m, f) ->
            val dejaLa = avant.formules[m] == f && avant.formuleEnCours(quand)
            out += "${m.leNom()} ${if (dejaLa) "continue" else "s'ouvre"} en ${f.libelle}" +
                " jusqu'au ${Abonnements.jourMoisAn(fin, zone)}, sur son compte Google."
            out += when (f.telephones) {
                0 -> "Le PC de ${m.duLieu()} : aucun téléphone."
                1 -> "Un téléphone : le sien."
                else -> "${f.telephones} téléphones : le sien, et ${f.telephones - 1} par le QR de ${m.duLieu()}, sans Google."
            }
            if (f.bureau && f.telephones > 0) out += "Gézé Bureau (le PC) est compris."
        }
        if (prolongement == null && avant.finFormule != null) {
            // Une formule prise en cours de route finit avec le reste du compte.
            out += "Même fin que le reste de son compte, le ${Abonnements.jourMoisAn(fin, zone)} : un seul renouvellement."
        }
        out += "Gézé Web s'ouvre."
        out += "Le ${Abonnements.jourMoisAn(Abonnements.rappelAvant(fin, zone), zone)}, Gézé le prévient : 15 jours avant la fin."
        if (apres.resteDu > 0 && prolongement?.enDeuxFois == true) {
            out += "La seconde moitié (${apres.resteDu.francs()}) : c'est vous qui relancez, l'app ne bloque rien."
        }
        return out
    }

    /** Les sceaux du compte : une ligne par formule, avec sa fin ou la date où elle a fini. */
    fun sceaux(acquis: Acquis, maintenant: Long, zone: TimeZone): List<String> {
        val fin = acquis.finFormule ?: return emptyList()
        val moitie = if (acquis.resteDu > 0) " · 1/2" else ""
        return acquis.formules.entries.sortedBy { it.key.ordinal }.map { (m, f) ->
            m.nom.uppercase(Locale.ROOT) + " · " + f.libelle.uppercase(Locale.ROOT) + moitie +
                if (fin > maintenant) " → ${Abonnements.jourMoisAnCourt(fin, zone)}"
                else " · FINIE LE ${Abonnements.jourMoisAnCourt(fin, zone)}"
        }
    }

    private fun prises(achats: List<Achat>) =
        achats.filterIsInstance<Achat.Prendre>().associate { it.module to it.formule }

    private fun plafondFranc(n: Long, d: Long): Long = (n + d - 1) / d
    private fun premiereMoitie(total: Long) = (total + 1) / 2

    private fun ans(n: Int) = "$n " + if (n > 1) "ans" else "an"
    private fun Module.leNom() = when (this) {
        Module.BOUTIQUE -> "La boutique"; Module.PARKING -> "Le parking"; Module.PERSONNEL -> "Le carnet"
    }
    private fun Module.duLieu() = if (this == Module.PARKING) "le parking" else "la boutique"
    private fun Long.francs() = toString().reversed().chunked(3).joinToString("\u00a0").reversed() + " F"

    private fun plusAns(depuis: Long, ans: Int, zone: TimeZone): Long =
        Instant.fromEpochMilliseconds(depuis).plus(ans, DateTimeUnit.YEAR, zone).toEpochMilliseconds()

    /** Chaque formule de chaque activité payante, avec la raison si elle est fermée à ce client. */
    fun choix(avant: Acquis, dejaAVie: Set<Module>, placesFondatrice: Int): List<ChoixFormule> {
        val ancienne = Formules.ancienneGrille(avant, dejaAVie)
        val fondatriceOuverte = Formule.FONDATRICE in avant.formules.values || placesFondatrice > 0
        return Module.entries.filterNot { Licence.gratuit(it) }.flatMap { m ->
            Formule.entries.map { f -> ChoixFormule(
                m, f, f.parAn,
                when {
                    ancienne -> "à l'ancienne grille"
                    f == Formule.FONDATRICE && !fondatriceOuverte -> "les ${PLACES_FONDATRICE} places sont prises"
                    else -> null
                },
            ) }
        }
    }
}
