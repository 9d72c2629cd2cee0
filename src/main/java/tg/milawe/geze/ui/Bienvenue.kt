package tg.milawe.geze.ui

import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Recuperable
import tg.milawe.geze.domain.RoleAppareil

/**
 * L'accueil de première ouverture.
 *
 * Les contrôles de saisie y sont purs, donc testables sans Compose :
 *
 *  - **le segment des réglages** ([reglages]) : les questions posées l'une après l'autre,
 *    selon le rôle de l'appareil et la présence de Google.
 *  - **le prénom** ([nomPropre], [peutAvancer]) : le seul champ de texte de l'accueil.
 */
object Bienvenue {

    /**
     * Les réglages proposés à l'appareil choisi. Un poste ne se voit pas demander de nom ;
     * l'étape Google ne s'ajoute que si [google] est vrai.
     */
    fun reglages(role: RoleAppareil, google: Boolean = false): List<ReglageAccueil> = when {
        // POSTE is tested first, so the google flag is ignored for it. The list order is the order
        // in which the questions are asked.
        role == RoleAppareil.POSTE -> listOf(ReglageAccueil.ROLE, ReglageAccueil.MODULE, ReglageAccueil.DEVISE)
        google -> listOf(
            ReglageAccueil.ROLE, ReglageAccueil.GOOGLE, ReglageAccueil.NOM,
            ReglageAccueil.MODULE, ReglageAccueil.DEVISE,
        )
        else -> listOf(ReglageAccueil.ROLE, ReglageAccueil.NOM, ReglageAccueil.MODULE, ReglageAccueil.DEVISE)
    }

    /** Longueur au-delà de laquelle un « prénom » n'en est plus un : c'est une phrase. */
    const val NOM_MAX = 40

    /**
     * Nettoie un prénom saisi : rogne les espaces, replie les espaces intérieurs et
     * tronque à [NOM_MAX] caractères.
     *
     * `null` si rien n'en reste.
     */
    fun nomPropre(tape: String): String? {
        // take can stop on a space, so the second trim drops it. Input of only whitespace ends up
        // empty and gives null.
        val propre = tape.trim().replace(Regex("\\s+"), " ").take(NOM_MAX).trim()
        return propre.ifEmpty { null }
    }

    /**
     * Peut-on valider le réglage affiché ? Le prénom demande un nom propre non vide,
     * l'étape Google suit [googleTranche] ; les autres passent toujours.
     */
    fun peutAvancer(reglage: ReglageAccueil?, nomTape: String, googleTranche: Boolean = true): Boolean =
        when (reglage) {
            // A name of only spaces gives null from nomPropre, so this step cannot be passed.
            ReglageAccueil.NOM -> nomPropre(nomTape) != null
            ReglageAccueil.GOOGLE -> googleTranche
            else -> true
        }

    /**
     * Le prénom tel qu'il entre dans l'écran. Ce que l'utilisateur avait **déjà** tapé
     * prime ; à défaut, le nom du compte Google, nettoyé par [nomPropre].
     */
    fun nomDeDepart(dejaTape: String, nomGoogle: String?): String =
        dejaTape.ifEmpty { nomGoogle?.let { nomPropre(it) } ?: "" }

    /** Ce qu'on promet sur le prénom, selon que le compte Google est relié ou non. */
    fun promesseNom(relieAGoogle: Boolean): String = if (relieAGoogle) {
        "Pris de votre compte Google : vous pouvez le changer. " +
            "Il reste sur ce téléphone, comme votre photo."
    } else {
        "Votre nom et votre photo restent sur ce téléphone : Gézé ne les envoie à personne."
    }

    /**
     * L'étape Google à montrer, vu ce que le téléphone a récupéré, le choix « plus tard »
     * de l'utilisateur et l'état du carnet.
     */
    fun etapeGoogle(google: AccueilGoogle?, plusTard: Boolean, carnetNeuf: Boolean): EtapeGoogle = when {
        // Déjà récupéré : rien de plus à demander.
        google != null && google.recupere -> EtapeGoogle.REVENU
        // Aucune information Google disponible.
        google == null -> if (plusTard) EtapeGoogle.PLUS_TARD else EtapeGoogle.HORS_LIGNE
        // Compte relié : selon qu'il a des espaces à récupérer et que le carnet est neuf.
        google.email != null -> when {
            // With an email and nothing recuperable, RELIE wins whatever carnetNeuf says.
            google.recuperables.isEmpty() -> EtapeGoogle.RELIE
            carnetNeuf -> EtapeGoogle.NEUF
            else -> EtapeGoogle.RETROUVE
        }
        // plusTard counts only here and when google is null. A recovered or linked account
        // overrides it.
        plusTard -> EtapeGoogle.PLUS_TARD
        else -> EtapeGoogle.QUESTION
    }

    /**
     * Le sceau d'un espace : sa catégorie, suivie de son nom en majuscules s'il en a un.
     */
    fun sceauDe(espace: Recuperable): String {
        // As an expression, this when must cover every Activite, so a new value fails to compile
        // until it gets a category.
        val categorie = when (espace.activite) {
            Activite.PERSONNEL -> "CARNET"
            Activite.BOUTIQUE -> "BOUTIQUE"
            Activite.PARKING -> "PARKING"
        }
        val nom = espace.nom.trim()
        // A blank nom leaves the category alone; " ma boutique " gives "BOUTIQUE · MA BOUTIQUE".
        return if (nom.isEmpty()) categorie else "$categorie · ${nom.uppercase()}"
    }

    /**
     * Le bilan d'un retour : le nombre de comptes et, s'il y en a, d'opérations présents
     * sur le téléphone.
     */
    fun texteRevenu(comptes: Int, operations: Int): String {
        // nombre(1234567) gives "1 234 567", with non-breaking spaces between the groups.
        val nComptes = nombre(comptes)
        val debutComptes = "$nComptes compte${if (comptes > 1) "s" else ""}"
        // With no operations, only the accounts are counted and the verb agrees with them. Zero
        // and one stay singular.
        if (operations == 0) {
            return "$debutComptes ${if (comptes > 1) "sont" else "est"} sur ce téléphone."
        }
        return "$debutComptes et ${nombre(operations)} " +
            "opération${if (operations <= 1) "" else "s"} sont sur ce téléphone."
    }

    /** Chiffres groupés par trois, séparés par une espace insécable. */
    private fun nombre(n: Int): String =
        n.toString().reversed().chunked(3).joinToString("\u00a0").reversed()
}
