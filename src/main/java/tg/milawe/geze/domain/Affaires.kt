package tg.milawe.geze.domain

import tg.milawe.geze.depots.Contenu

object Affaires {

    /**
     * Les activités à montrer : celles appairées, celles qui ont un compte non supprimé,
     * et celles qui ont des données. Le Personnel n'y figure qu'avec [avecPersonnel].
     * Si rien ne ressort, Personnel s'il est appairé, sinon Boutique.
     */
    fun modulesDe(
        contenu: Contenu?,
        appairees: Set<Activite>,
        avecPersonnel: Boolean,
    ): List<Activite> {
        // Accounts with supprimeLe set bring no activity. With a null contenu, only appairees
        // count.
        val comptes = contenu?.comptes.orEmpty().filter { it.supprimeLe == null }
        val laBoutique = Activite.BOUTIQUE in appairees
            || comptes.any { it.activite == Activite.BOUTIQUE }
            || contenu != null && (contenu.ventes.isNotEmpty() || contenu.articles.isNotEmpty())
        val leParking = Activite.PARKING in appairees
            || comptes.any { it.activite == Activite.PARKING }
            || contenu != null && (contenu.passages.isNotEmpty() || contenu.typesEngin.isNotEmpty())
        // Unlike Boutique and Parking, Personnel has no data test, so records alone never bring it
        // in.
        val lePerso = avecPersonnel
            && (Activite.PERSONNEL in appairees
                || comptes.any { it.activite == Activite.PERSONNEL })
        // The order is always Boutique, Parking, Personnel. The fallback keeps the list non-empty
        // and may return Personnel even when avecPersonnel is false.
        return buildList {
            if (laBoutique) add(Activite.BOUTIQUE)
            if (leParking) add(Activite.PARKING)
            if (lePerso) add(Activite.PERSONNEL)
        }.ifEmpty { listOf(if (Activite.PERSONNEL in appairees) Activite.PERSONNEL else Activite.BOUTIQUE) }
    }
}
