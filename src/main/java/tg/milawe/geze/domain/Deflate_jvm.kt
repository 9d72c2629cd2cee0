package tg.milawe.geze.domain

import java.io.ByteArrayOutputStream
import java.util.zip.Deflater

/**
 * Compresse au format deflate brut (sans l'en-tête zlib), puis :
 * - `null` si l'entrée est vide ou si la compression n'aboutit pas.
 */
internal fun compresserDeflate(donnees: ByteArray): ByteArray? {
    if (donnees.isEmpty()) return null
    val compresseur = Deflater(Deflater.DEFAULT_COMPRESSION, true)
    try {
        compresseur.setInput(donnees)
        compresseur.finish()
        val sortie = ByteArrayOutputStream(donnees.size / 2 + 32)
        val tampon = ByteArray(16 * 1024)
        while (!compresseur.finished()) {
            val ecrits = compresseur.deflate(tampon)
            // Stops if no bytes come out, so the loop cannot spin; the unfinished stream then
            // gives null.
            if (ecrits <= 0) break
            sortie.write(tampon, 0, ecrits)
        }
        return if (compresseur.finished()) sortie.toByteArray() else null
    } finally {
        // Frees the compressor's native memory, even when an exception is thrown.
        compresseur.end()
    }
}
