package tg.milawe.geze.ui

import tg.milawe.geze.Ecran
import tg.milawe.geze.domain.EntreeReglage

/**
 * L'index de recherche des réglages — le catalogue pur des cibles que l'on
 * peut atteindre depuis la recherche. Chaque cible associe une [EntreeReglage]
 * aux mots par lesquels la retrouver, et l'écran où elle s'ouvre.
 *
 * Noyau pur, sans Android ni Compose : il se déduit de l'état du coffre
 * (boutique, licence disponible, lecture des SMS disponible) pour ne proposer
 * que ce qui est atteignable au moment de la recherche. Une cible masquée
 * n'apparaît donc pas.
 */
object IndexReglages {

    /** Une cible atteignable : le réglage et l'écran où il s'ouvre (null =
     *  directement sur la page Réglages). */
    data class Cible(val reglage: EntreeReglage, val ecran: Ecran?)

    /** Les clés dont la cible est la page Réglages elle-même — aucun écran
     *  dédié. */
    val CLES_DANS_LA_PAGE: Set<String> = setOf("theme", "monde", "export")

    /**
     * The list keeps the call order below. Entries whose flag is false are never added, so callers
     * never see a masked target. With all three flags false it holds thirteen targets; with all
     * three true, nineteen.
     */
    fun cibles(
        boutique: Boolean,
        licenceDisponible: Boolean,
        lectureSmsDisponible: Boolean
    ): List<Cible> = buildList {
        fun poser(cle: String, titre: String, groupe: String, options: List<String>, ecran: Ecran?) =
            add(Cible(EntreeReglage(cle, titre, groupe, options), ecran))

        /**
         * Search words are lowercase and unaccented. The same word may sit in several targets, as
         * "notification" does for SMS and alerts, so one query can return more than one entry.
         */
        poser("profil", "Mon profil", "Réglages", listOf("nom", "photo", "activite"), Ecran.PROFIL)
        /**
         * A null screen here, as for "monde" and "export", must stay in step with
         * CLES_DANS_LA_PAGE.
         */
        poser("theme", "Thème", "Apparence", listOf("sombre", "clair", "nuit", "automatique"), null)
        poser("monde", "Monde de couleurs", "Apparence", listOf("braise", "foret", "bleu", "couleur", "ambiance"), null)
        poser("comptes", "Mes comptes", "Compte", listOf("solde", "caisse", "portefeuille", "archiver"), Ecran.COMPTES)
        poser("export", "Exportation", "Compte", listOf("csv", "excel", "xlsx", "pdf", "sortir", "releve"), null)
        /**
         * Several keys open Ecran.PROFIL, and only the key tells them apart.
         */
        poser("categories", "Catégories métier", "Mon profil", listOf("pack", "activite", "metier", "poste"), Ecran.PROFIL)
        poser("devise", "Devise", "Mon profil", listOf("franc", "monnaie", "xof", "cfa"), Ecran.PROFIL)
        poser("pays", "Pays", "Mon profil", listOf("togo", "cote ivoire", "indicatif", "numero", "whatsapp"), Ecran.PROFIL)
        if (lectureSmsDisponible) {
            poser(
                "sms", "Lecture des SMS", "Messages",
                listOf("flooz", "tmoney", "mixx", "operateur", "depot", "retrait", "notification", "prevenir"),
                Ecran.LECTURE_SMS
            )
        }
        poser("alertes", "Alertes", "Alertes", listOf("bilan", "notification", "rappel", "soir", "hebdo", "mensuel"), Ecran.ALERTES)
        /**
         * The four shop targets appear or vanish together with the boutique flag.
         */
        if (boutique) {
            poser("acces", "Accès", "Boutique", listOf("equipe", "caissier", "droits", "operateur", "comptoir", "poste"), Ecran.ACCES)
            poser("ticket", "Ticket", "Boutique", listOf("recu", "pied", "en-tete", "nom de la boutique", "logo"), Ecran.TICKET)
            poser("imprimante", "Imprimante", "Boutique", listOf("bluetooth", "thermique", "papier", "58", "80", "mire"), Ecran.IMPRIMANTE)
            poser("signal", "Signal de vente", "Boutique", listOf("bip", "son", "sonnerie", "vibration", "encaissement"), Ecran.SIGNAL_VENTE)
        }
        poser("verrou", "Verrouillage", "Sécurité", listOf("empreinte", "code", "masquer", "montants", "cacher", "visage"), Ecran.VERROUILLAGE)
        if (licenceDisponible) {
            poser(
                "licence", "Mon compte", "Mon compte",
                listOf("licence", "code", "activation", "abonnement", "payer", "numero d'appareil",
                    "telephones", "caissiere", "place", "carte", "compte google"),
                Ecran.LICENCE
            )
        }
        poser("sauvegarde", "Sauvegarde locale automatique", "Sauvegarde", listOf("mon fichier", "restaurer", "json", "drive", "copie"), Ecran.SAUVEGARDE)
        poser("enligne", "Sauvegarde en ligne et suivi", "Sauvegarde", listOf("serveur", "appairage", "tableau de bord", "distance"), Ecran.SAUVEGARDE_EN_LIGNE)
        poser("gezeweb", "Gézé Web", "Sauvegarde", listOf("navigateur", "qr", "session", "ordinateur", "appareil"), Ecran.GEZE_WEB)
    }
}
