package tg.milawe.geze.depots

/**
 * Dossier de sauvegarde.
 */
interface DossierSauvegardeDepot {

    /** Retient l'accès à [uri] ; renvoie true en cas de succès. */
    fun retenir(uri: String): Boolean

    /** Écrit [texte] dans le fichier nommé [nom] dans le dossier [uriDossier].
     *  Renvoie null en cas de succès, sinon le motif de l'échec. */
    fun ecrire(uriDossier: String, nom: String, texte: String): String?

    /** True si l'URI pointe sur un dossier distant. */
    fun estDistant(uri: String): Boolean

    /** Nom lisible du dossier pour l'utilisateur. */
    fun nomLisible(uri: String): String?

    /**
     * Purge le dossier [uriDossier]. Renvoie le nombre de fichiers purgés.
     */
    fun purger(uriDossier: String): Int
}
