/*
 * Exercises the weekly automatic backup against a fake folder tree. A small ContentProvider serves
 * a temporary directory as documents, and the test hands its tree URI back as the folder picker's
 * result. It then checks that one JSON copy lands in that directory, that unique work
 * "sauvegarde-auto" is enqueued, and that "Sauvegarder maintenant" rewrites the copy rather than
 * adding one. All provider calls share the companion's racine directory.
 */
package tg.milawe.geze.jobs.equipe

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tg.milawe.geze.data.SauvegardeJson

/** Tâche 141 : la sauvegarde automatique dans un dossier choisi, son rythme, « sauvegarder maintenant ». */
@RunWith(RobolectricTestRunner::class)
class SauvegardeAutoTest : EnBoutique() {

    /** Un dossier du téléphone, tel que le sélecteur de dossiers le rend : un arbre de documents sur un dossier temporaire. */
    class DossierLocal : ContentProvider() {
        override fun onCreate() = true

        /**
         * Serves document creation whatever the method name. It reads the parent URI and display
         * name from extras, creates an empty file of that name in racine, and returns a document
         * URI under the parent tree whose document id is that name. For example, name x.json gives
         * the file racine/x.json and id x.json.
         */
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            val parent = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
            val nom = extras.getString(Document.COLUMN_DISPLAY_NAME)!!
            File(racine, nom).createNewFile()
            return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, nom)) }
        }

        /**
         * A URI ending in "children" lists every file in racine, with id and name both set to the
         * file name. Any other URI answers one row, id "racine" with name "Sauvegardes". Every
         * requested column other than the document id receives the name string.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply {
                val rangees = if (uri.lastPathSegment == "children") racine.listFiles()!!.map { it.name to it.name }
                else listOf("racine" to "Sauvegardes")
                rangees.forEach { (id, nom) -> addRow(projection!!.map { if (it == Document.COLUMN_DOCUMENT_ID) id else nom }) }
            }

        /**
         * The document id maps straight to a file name in racine. The mode string, such as "w" or
         * "rwt", is parsed into ParcelFileDescriptor flags.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(racine, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

        /**
         * The remaining provider operations do nothing and return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            const val AUTORITE = "tg.milawe.geze.test.dossier"
            /**
             * Created once, when the companion is first used, and never emptied. The single()
             * check below counts on no other writer in this JVM.
             */
            val racine: File = Files.createTempDirectory("dossier").toFile()
        }
    }

    @Test
    fun lePatronChoisitUnDossierSonRythmeEtSauvegardeMaintenant() {
        // Registering under AUTORITE before the screen opens lets the returned tree URI resolve to
        // DossierLocal.
        Robolectric.setupContentProvider(DossierLocal::class.java, DossierLocal.AUTORITE)
        passerLAccueil()
        ouvrirReglage("Sauvegarde locale automatique")
        toucher("Chaque semaine")
        toucher("Choisir le dossier")
        regle.waitForIdle()
        val demande = shadowOf(regle.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, demande.intent.action)
        val arbre = DocumentsContract.buildTreeDocumentUri(DossierLocal.AUTORITE, "racine")
        // The tree URI for document id "racine" is returned with RESULT_OK as if the user had
        // picked that folder.
        regle.runOnUiThread { shadowOf(regle.activity).receiveResult(demande.intent, Activity.RESULT_OK, Intent().setData(arbre)) }

        // La première copie part aussitôt, dans le dossier choisi ; le travail de la semaine est armé.
        attendreQue { modele.sauvegardeAuto.value.let { !it.enCours && it.message != null } || ShadowToast.getTextOfLatestToast() != null }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertEquals("C'est fait. Votre carnet est sauvegardé dans le dossier.", modele.sauvegardeAuto.value.message)
        attendre("C'est fait. Votre carnet est sauvegardé dans le dossier.")
        // single() demands exactly one file in the folder.
        val copie = DossierLocal.racine.listFiles()!!.single()
        assertTrue(copie.name.endsWith(".json"))
        assertEquals("Afi", SauvegardeJson.lire(copie.readText())!!.nomProfil)
        val travaux = WorkManager.getInstance(regle.activity).getWorkInfosForUniqueWork("sauvegarde-auto").get()
        assertEquals(WorkInfo.State.ENQUEUED, travaux.single().state)

        // « Sauvegarder maintenant » réécrit la même copie.
        toucher("Sauvegarder maintenant")
        // Success is read from the reussi flag once enCours is false; the file count then shows
        // the same copy was overwritten.
        attendreQue { !modele.sauvegardeAuto.value.enCours && modele.sauvegardeAuto.value.reussi }
        assertEquals(1, DossierLocal.racine.listFiles()!!.size)
    }
}
