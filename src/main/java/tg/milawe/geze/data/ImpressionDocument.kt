/*
 * Hands a PageDoc to the system print framework. imprimer gets the PrintManager and gives it an
 * Adaptateur. The system then calls onLayout and afterwards onWrite on that adapter. onLayout
 * declares a one-page document, and onWrite draws that page as a PDF through DessinDocument.enPdf
 * into the file descriptor the system supplies. Photos are fetched only while writing, through the
 * images callback, whose default returns null for every Vignette.
 */
package tg.milawe.geze.data

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import java.io.FileOutputStream
import tg.milawe.geze.DessinDocument
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.Vignette

/**
 * Envoie un [PageDoc] à la gestion d’impression du système : l’aperçu, le
 * choix de l’imprimante et la mise en page restent ceux du système.
 */
object ImpressionDocument {

    /** [images] fournit les photos de la page ; absent, aucune image n’est fournie. */
    fun imprimer(
        contexte: Context,
        page: PageDoc,
        nom: String,
        images: (Vignette) -> Bitmap? = { null },
    ) {
        // If the service is missing or is not a PrintManager, the call returns quietly, with no
        // job and no signal to the caller.
        val gestionnaire = contexte.getSystemService(Context.PRINT_SERVICE) as? PrintManager
            ?: return
        // Null attributes leave the initial settings to the system's defaults.
        gestionnaire.print(nom, Adaptateur(page, nom, images), null)
    }

    private class Adaptateur(
        private val page: PageDoc,
        private val nom: String,
        private val images: (Vignette) -> Bitmap?,
    ) : PrintDocumentAdapter() {

        /**
         * Layout always reports the content as changed (true), so the system asks for a new write
         * after each layout.
         */
        override fun onLayout(
            ancien: PrintAttributes?,
            nouveau: PrintAttributes?,
            signal: CancellationSignal?,
            retour: LayoutResultCallback,
            extras: Bundle?,
        ) {
            // Cancellation is checked only here, before layout is reported; onWrite ignores its
            // signal.
            if (signal?.isCanceled == true) {
                retour.onLayoutCancelled()
                return
            }
            // Une seule page.
            retour.onLayoutFinished(
                PrintDocumentInfo.Builder(nom)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(1)
                    .build(),
                true,
            )
        }

        override fun onWrite(
            pages: Array<out PageRange>?,
            destination: ParcelFileDescriptor,
            signal: CancellationSignal?,
            retour: WriteResultCallback,
        ) {
            try {
                // use closes the stream before success is reported, so everything written is
                // flushed first.
                FileOutputStream(destination.fileDescriptor).use { flux ->
                    DessinDocument.enPdf(flux, page, images)
                }
                // ALL_PAGES is returned whatever ranges were asked for, since the document has
                // exactly one page.
                retour.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            } catch (e: Exception) {
                // Any failure while drawing or writing ends the job; the message may be null.
                retour.onWriteFailed(e.message)
            }
        }
    }
}
