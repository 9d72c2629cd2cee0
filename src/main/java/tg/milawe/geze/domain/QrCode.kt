package tg.milawe.geze.domain

import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

/**
 * L'encodeur QR de Gézé : le texte (UTF-8) devient la matrice de modules que dessinent l'écran
 * ([QrSvg], l'invitation) et l'imprimante ([EscPos.qrEnPoints]). Correction d'erreur M.
 * Un texte trop long pour un QR lève une exception.
 */
object QrCode {

    /** Les modules d'un QR, carré de [taille] de côté, sans marge calme. */
    class Matrice(val taille: Int, private val noirs: BooleanArray) {
        /** Le module (x, y) est-il foncé ? */
        fun module(x: Int, y: Int): Boolean = noirs[y * taille + x]
    }

    fun encoder(texte: String): Matrice {
        val m = Encoder.encode(texte, ErrorCorrectionLevel.M, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")).matrix
        return Matrice(m.width, BooleanArray(m.width * m.width) { m.get(it % m.width, it / m.width).toInt() == 1 })
    }
}
