/*
 * Replaces the native side of Android's PdfDocument, keeping documents in a static map and pages
 * as bitmaps. Unlike the platform, which writes vector drawing commands, this stub writes each
 * page as one flate-compressed RGB image. Text in the output therefore cannot be selected or
 * extracted, and alpha is dropped.
 */
package tg.milawe.geze.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.DeflaterOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in, for the tests, of the platform's PDF writer (Skia's PDF back-end), which Robolectric does not have:
 * the app draws each page on a raster canvas of the page's size (a pixel a point), and each page is written as a
 * PDF page holding that image. Needs `@GraphicsMode(NATIVE)` and `@Config(shadows = [PdfNatif::class])`.
 */
@Implements(PdfDocument::class)
class PdfNatif {

    private class Document {
        val pages = mutableListOf<Bitmap>()
        var enCours: Bitmap? = null
    }

    companion object {
        private val documents = mutableMapOf<Long, Document>()
        private var dernier = 0L

        @JvmStatic
        @Implementation
        fun nativeStartPage(doc: Long, largeur: Int, hauteur: Int, g: Int, h: Int, d: Int, b: Int): Long {
            val image = Bitmap.createBitmap(largeur, hauteur, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            synchronized(documents) { documents.getValue(doc).enCours = image }
            val pointeur = Bitmap::class.java.getMethod("getNativeInstance").invoke(image)
            val raster = Canvas::class.java.getDeclaredMethod("nInitRaster", Long::class.javaPrimitiveType)
            return raster.apply { isAccessible = true }.invoke(null, pointeur) as Long
        }
    }

    @Implementation
    fun nativeCreateDocument(): Long = synchronized(documents) { (++dernier).also { documents[it] = Document() } }

    @Implementation
    fun nativeFinishPage(doc: Long) = synchronized(documents) {
        documents.getValue(doc).run { enCours?.let { pages += it }; enCours = null }
    }

    @Implementation
    fun nativeClose(doc: Long) {
        synchronized(documents) { documents.remove(doc) }
    }

    @Implementation
    fun nativeWriteTo(doc: Long, flux: OutputStream, morceau: ByteArray) {
        val pages = synchronized(documents) { documents.getValue(doc).pages.toList() }
        val sortie = ByteArrayOutputStream()
        val positions = mutableListOf<Int>()
        fun objet(corps: String, donnees: ByteArray? = null) {
            positions += sortie.size()
            sortie.write("${positions.size} 0 obj\n$corps\n".toByteArray(Charsets.ISO_8859_1))
            if (donnees != null) sortie.write(donnees + "\nendstream".toByteArray(Charsets.ISO_8859_1))
            sortie.write("\nendobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        sortie.write("%PDF-1.4\n".toByteArray(Charsets.ISO_8859_1))
        objet("<< /Type /Catalog /Pages 2 0 R >>")
        objet("<< /Type /Pages /Count ${pages.size} /Kids [${pages.indices.joinToString(" ") { "${3 + 3 * it} 0 R" }}] >>")
        pages.forEachIndexed { i, image ->
            val (l, h) = image.width to image.height
            val n = 3 + 3 * i
            objet("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $l $h] /Resources << /XObject << /Im ${n + 2} 0 R >> >> /Contents ${n + 1} 0 R >>")
            val dessin = "q $l 0 0 $h 0 0 cm /Im Do Q".toByteArray(Charsets.ISO_8859_1)
            objet("<< /Length ${dessin.size} >>\nstream", dessin)
            val rvb = ByteArrayOutputStream()
            DeflaterOutputStream(rvb).use { z ->
                val points = IntArray(l * h).also { image.getPixels(it, 0, l, 0, 0, l, h) }
                for (p in points) { z.write(p shr 16 and 0xFF); z.write(p shr 8 and 0xFF); z.write(p and 0xFF) }
            }
            val octets = rvb.toByteArray()
            objet("<< /Type /XObject /Subtype /Image /Width $l /Height $h /ColorSpace /DeviceRGB /BitsPerComponent 8 " +
                "/Filter /FlateDecode /Length ${octets.size} >>\nstream", octets)
        }
        val xref = sortie.size()
        val table = StringBuilder("xref\n0 ${positions.size + 1}\n0000000000 65535 f \n")
        positions.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${positions.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        sortie.write(table.toString().toByteArray(Charsets.ISO_8859_1))
        flux.write(sortie.toByteArray())
    }
}
