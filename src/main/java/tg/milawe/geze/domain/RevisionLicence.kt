package tg.milawe.geze.domain

/**
 * Décide quand relever le compteur de révisions de la licence vue.
 */
object RevisionLicence {

    /** Un rafraîchissement est-il attendu ? `vue` absent ne le déclenche pas. */
    fun doitRendre(vue: Int?, serveur: Int): Boolean =
        vue != null && serveur > vue

    /**
     * Le compteur vu à retenir après un rafraîchissement qui a renvoyé
     * [serveur] : [serveur] si le code a été reçu ou si un rafraîchissement
     * était attendu, sinon [vue].
     */
    fun aRetenir(vue: Int?, serveur: Int, codeRecu: Boolean): Int? =
        if (codeRecu || doitRendre(vue, serveur)) serveur else vue
}
