/*
 * Builds the owner's journal from one SourcesJournal, along with its cash-count records and
 * stock-correction records, each time through a fresh ContexteJournal that resolves people, shop
 * accounts and articles. lignes gathers lines for sales, cancellations, grace, returns, payments,
 * movements, corrections, service openings and counts, then sorts them newest first. personnes
 * derives the (key, name) pairs from those lines. Services are used only when not deleted and when
 * their account is one of the shop accounts.
 */
package tg.milawe.geze.domain

/** Journal patron : lignes du journal, comptages de caisse et corrections de stock. */
object JournalPatron {
    const val CLE_INCONNU = "inconnu"
    const val CLE_PATRON = "patron"

    /**
     * The sort on quand is stable, so lines with equal times keep their insertion order, such as a
     * sale before its cancellation.
     */
    fun lignes(s: SourcesJournal, fm: (Long) -> String): List<LigneJournal> {
        val c = ContexteJournal(s, fm)
        return buildList {
            for (v in s.ventes) {
                // Une vente absente du relevé ne produit aucune ligne.
                val r = c.releve[v.id] ?: continue
                add(c.ligneVente(v, r))
                if (v.supprimeLe != null) add(c.ligneAnnulation(v, r))
                // Both a positive amount and a date are needed: gracie 0 with a date set gives no
                // grace line.
                if (v.gracie > 0L && v.gracieLe != null) add(c.ligneGrace(v, r))
                for (retour in Retours.retours(v, r.lignes)) add(c.ligneRetour(v, r, retour))
            }
            for (l in c.paiements()) add(l)
            for (l in c.mouvements()) add(l)
            for (l in c.corrections()) add(l)
            // Each kept service always yields an opening line, and a second count line once
            // montantCompte is set.
            for (svc in s.services.filter { it.supprimeLe == null && it.compteId in c.comptesBoutique }) {
                add(c.ligneOuverture(svc))
                if (svc.montantCompte != null) add(c.ligneComptage(svc))
            }
        }.sortedByDescending { it.quand }
    }

    /**
     * distinct works on whole pairs, so one key seen with two names appears twice. Since false
     * sorts before true, the result is others by name, then the patron key, then the unknown key
     * last.
     */
    fun personnes(lignes: List<LigneJournal>): List<Pair<String, String>> =
        lignes.map { it.quiCle to it.qui }.distinct()
            .sortedWith(compareBy({ it.first == CLE_INCONNU }, { it.first == CLE_PATRON }, { it.second }))

    fun comptages(s: SourcesJournal): List<ComptageCaisse> {
        val c = ContexteJournal(s) { it.toString() }
        return s.services
            .filter { it.supprimeLe == null && it.montantCompte != null && it.compteId in c.comptesBoutique }
            .map { svc ->
                val (cle, nom) = c.qui(svc.operateurId)
                // apres is the name of the successor's operator, or null when successeur returns
                // none.
                val apres = c.successeur(svc)
                ComptageCaisse(
                    svc.id,
                    svc.ouvertLe,
                    svc.fermeLe ?: svc.modifieLe,
                    cle,
                    nom,
                    svc.fondOuverture,
                    svc.attendu,
                    svc.montantCompte ?: 0L,
                    svc.ecart,
                    apres?.let { c.qui(it.operateurId).second },
                )
            }
            .sortedByDescending { it.fermeLe }
    }

    fun correctionsDeStock(s: SourcesJournal): List<CorrectionStock> {
        val c = ContexteJournal(s) { it.toString() }
        return c.ajustementsAMain().map { m ->
            val a = c.articles[m.articleId]
            val (cle, nom) = c.qui(m.modifiePar)
            CorrectionStock(
                m.creeLe,
                cle,
                nom,
                a?.nom ?: "Article supprimé",
                m.ecart,
                m.motif,
                a?.prixAchat?.let { it * m.ecart },
            )
        }.sortedByDescending { it.quand }
    }
}
