package tg.milawe.geze.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

import tg.milawe.geze.depots.DossierSauvegardeDepot
import tg.milawe.geze.domain.SauvegardeAuto

/**
 * Implémentation Android du dossier de sauvegarde automatique.
 *
 * On retient un dossier via [ContentResolver.takePersistableUriPermission] : l'accès survit au
 * redémarrage du téléphone.
 *
 * Tout ce qui parle au système de fichiers reste protégé : une erreur ne fait jamais planter
 * l'application, elle se traduit par une valeur par défaut ou un message.
 */
class DossierSauvegarde(context: Context) : DossierSauvegardeDepot {
    /**
     * Application context, so holding this object never keeps an activity alive.
     */
    private val app = context.applicationContext

    /**
     * Retient le dossier choisi, puis dit si la rétention a réussi.
     */
    override fun retenir(uriTexte: String): Boolean = runCatching {
        val uri = Uri.parse(uriTexte)
        // Both read and write are requested because the folder is later listed and written to; a
        // refused grant throws and yields false.
        app.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        true
    }.getOrDefault(false)

    /**
     * Nom lisible du dossier choisi, ou null s'il est introuvable.
     *
     * À défaut du nom affiché du document « arbre », on se rabat sur la partie de son identifiant
     * située après « : », si elle n'est ni vide ni trop longue.
     */
    override fun nomLisible(uri: String): String? = runCatching {
        val arbre = Uri.parse(uri)
        val doc = DocumentsContract.buildDocumentUriUsingTree(
            arbre, DocumentsContract.getTreeDocumentId(arbre),
        )
        app.contentResolver.query(
            doc, arrayOf(DocumentsContract.Document.COLUMN_DISPLAY_NAME), null, null, null,
        )?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?.takeIf { it.isNotBlank() }
            ?: DocumentsContract.getTreeDocumentId(arbre)
                .substringAfter(':').takeIf { it.isNotBlank() && it.length < 60 }
    }.getOrNull()

    /** Vrai si le dossier est distant. */
    override fun estDistant(uri: String): Boolean = runCatching {
        // A missing authority is passed on as an empty string.
        SauvegardeAuto.estDossierDistant(Uri.parse(uri).authority.orEmpty())
    }.getOrDefault(false)

    /**
     * Écrit le fichier dans le dossier retenu. Renvoie un motif lisible pour l'utilisateur, ou null si
     * tout s'est bien passé.
     */
    override fun ecrire(uriDossier: String, nom: String, texte: String): String? {
        val dossier = runCatching { Uri.parse(uriDossier) }.getOrNull()
            ?: return "Le dossier choisi n'est plus lisible."
        val resolver = app.contentResolver
        val document = runCatching {
            DocumentsContract.buildDocumentUriUsingTree(dossier, DocumentsContract.getTreeDocumentId(dossier))
        }.getOrNull() ?: return "Le dossier choisi n'est plus lisible."

        // Reuse a document that already has this name, so repeated backups overwrite it instead of
        // adding a second file.
        val cible = runCatching {
            uriDe(dossier, nom)
                ?: DocumentsContract.createDocument(resolver, document, "application/json", nom)
        }.getOrNull()
            ?: return "Gézé n'a pas pu écrire dans ce dossier. Il a peut-être été supprimé ou déplacé."

        return runCatching {
            // "wt" truncates first, so a shorter text leaves no tail of the previous content. A
            // null stream is turned into an error so it also produces a message.
            resolver.openOutputStream(cible, "wt")?.use { it.write(texte.toByteArray()) }
                ?: error("flux indisponible")
        }.exceptionOrNull()?.let { "L'écriture a échoué : ${it.message ?: "cause inconnue"}." }
    }

    /** Supprime les sauvegardes à purger et renvoie leur nombre. Best-effort : rien ne doit jamais planter. */
    override fun purger(uriDossier: String): Int {
        val dossier = runCatching { Uri.parse(uriDossier) }.getOrNull() ?: return 0
        val fichiers = lister(dossier)
        val aEffacer = SauvegardeAuto.aPurger(fichiers.keys.toList())
        var nb = 0
        for (nom in aEffacer) {
            val uri = fichiers[nom] ?: continue
            // Each deletion is guarded on its own: one failure does not stop the others, and only
            // confirmed deletions are counted.
            if (runCatching { DocumentsContract.deleteDocument(app.contentResolver, uri) }.getOrDefault(false)) {
                nb++
            }
        }
        return nb
    }

    private fun uriDe(dossier: Uri, nom: String): Uri? = lister(dossier)[nom]

    private fun lister(dossier: Uri): Map<String, Uri> = runCatching {
        val deplier = DocumentsContract.buildChildDocumentsUriUsingTree(
            dossier, DocumentsContract.getTreeDocumentId(dossier),
        )
        val resultat = mutableMapOf<String, Uri>()
        app.contentResolver.query(
            deplier,
            arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME),
            null, null, null,
        )?.use { cur ->
            while (cur.moveToNext()) {
                val id = cur.getString(0)
                // Rows without a display name are skipped; when names repeat, the last row wins.
                val nom = cur.getString(1) ?: continue
                resultat[nom] = DocumentsContract.buildDocumentUriUsingTree(dossier, id)
            }
        }
        resultat
    }.getOrElse { emptyMap() }
}
