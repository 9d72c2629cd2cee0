package tg.milawe.geze.domain

/**
 * Les PORTES du poste, en pur Kotlin : chaque droit ouvre une case d'une porte, et une porte
 * est ouverte dès qu'au moins une de ses cases l'est.
 */
object PortesDuPoste {

    /**
     * Les sept PORTES du poste, chacune avec le mot qui la nomme.
     */
    enum class Porte(val mot: String) {
        VENTES("Ventes"),
        CREDITS("Crédits"),
        CLIENTS("Clients"),
        STOCK("Stock"),
        CAISSE("Ma caisse"),
        ARTICLES("Articles"),
        ANALYSE("Ce que ça rapporte"),
    }

    /**
     * La porte du droit. Une porte peut avoir plusieurs cases ; chaque droit en a une, et une seule.
     */
    fun porteDe(d: Droit): Porte = when (d) {
        // The when has no else, so a new Droit won't compile until it gets a porte here. This
        // keeps every droit in exactly one porte.
        Droit.VENDRE, Droit.REMISE, Droit.ANNULER -> Porte.VENTES
        Droit.CREDIT, Droit.VOIR_CREDITS -> Porte.CREDITS
        Droit.VOIR_NUMEROS, Droit.GERER_CLIENT -> Porte.CLIENTS
        Droit.VOIR_STOCK, Droit.CORRIGER -> Porte.STOCK
        Droit.SORTIE_CAISSE, Droit.CLOTURE -> Porte.CAISSE
        Droit.GERER_ARTICLE -> Porte.ARTICLES
        Droit.VOIR_ANALYSE -> Porte.ANALYSE
    }

    /** Les cases d'une porte, dans l'ordre du catalogue. */
    fun casesDe(p: Porte): List<Droit> = Droit.entries.filter { porteDe(it) == p }

    /** L'état d'une porte selon l'ensemble des droits d'un poste. */
    data class EtatPorte(val porte: Porte, val ouvertes: Int, val toutes: Int) {
        /**
         * One case is enough to open the porte, so a partly held porte still shows as open.
         */
        val ouverte: Boolean get() = ouvertes > 0

        /** "2 sur 3" quand une porte n'est qu'entrebâillée, sinon rien. */
        val enPartie: String? get() = if (toutes > 1 && ouvertes in 1 until toutes) "$ouvertes sur $toutes" else null
    }

    /** L'état de chaque porte selon les droits du poste. */
    fun etats(droits: Set<Droit>): List<EtatPorte> = Porte.entries.map { p ->
        val cases = casesDe(p)
        // With Prereglage.CAISSIER, VENTES counts 1 of its 3 cases (VENDRE) and enPartie gives "1
        // sur 3".
        EtatPorte(p, ouvertes = cases.count { it in droits }, toutes = cases.size)
    }

    /** Les portes OUVERTES d'un poste, dans l'ordre stable des portes. */
    fun ouvertes(droits: Set<Droit>): List<Porte> =
        etats(droits).filter { it.ouverte }.map { it.porte }

    /** "Ventes · Crédits" — les noms des portes ouvertes. */
    fun nomsOuvertes(droits: Set<Droit>): String = ouvertes(droits).joinToString(" · ") { it.mot }

    /** Les portes OUVERTES du poste, sans la caisse. */
    fun journee(droits: Set<Droit>): List<Porte> =
        ouvertes(droits).filter { it != Porte.CAISSE }

    /** Les libellés des droits tenus dans une porte, séparés par « · ». */
    fun phrase(porte: Porte, droits: Set<Droit>): String =
        casesDe(porte).filter { it in droits }.joinToString(" · ") { LibellesDroits.libelle(it) }

    /**
     * Le nom de la caisse d'après un prénom : « Caisse de … » ou « Caisse d'… », et « Ma caisse »
     * quand le prénom est vide.
     */
    fun caisseDe(prenom: String): String {
        val nom = prenom.trim()
        // This must come before seElide, which calls first() and would throw on an empty name.
        if (nom.isEmpty()) return "Ma caisse"
        return if (seElide(nom)) "Caisse d'$nom" else "Caisse de $nom"
    }

    /**
     * Le prénom précédé de « que » ou de « qu' », selon qu'il s'élide ou non.
     */
    fun queDevant(prenom: String): String {
        val nom = prenom.trim()
        // isNotEmpty guards seElide's first(). A blank name gives "que " with nothing after it.
        return if (nom.isNotEmpty() && seElide(nom)) "qu'$nom" else "que $nom"
    }

    /** [nom] commence-t-il par une voyelle, un h, ou un y qui n'est pas suivi d'une voyelle ? */
    private fun seElide(nom: String): Boolean {
        val tete = nom.first().lowercaseChar()
        // A lone "y", or a "y" before a consonant, elides. A "y" before a vowel keeps "de" and
        // "que".
        if (tete == 'y') return nom.getOrNull(1)?.lowercaseChar()?.let { it !in VOYELLES } ?: true
        return tete in VOYELLES || tete == 'h'
    }

    /**
     * 'y' is listed so that "yy" counts as "y" before a vowel. 'h' is not here because seElide
     * tests it on its own.
     */
    private const val VOYELLES = "aàâäeéèêëiîïoôöuùûüyœæ"
}
