package tg.milawe.geze.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlin.math.ceil
import tg.milawe.geze.DessinDocument
import tg.milawe.geze.depots.BoutiqueDepot
import tg.milawe.geze.depots.DessinDepot
import tg.milawe.geze.depots.LogoThermique
import tg.milawe.geze.domain.EscPos
import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.Vignette

/**
 * Rend une page (reçu, ticket) en image sur papier blanc, et en raster ESC/POS pour
 * l'imprimante thermique. Le logo vient de la boutique ; les QR n'ont pas d'image ici.
 */
class DessinPage(private val boutique: BoutiqueDepot) : DessinDepot {

    /** Les images des vignettes : le logo de la boutique, s'il y en a un. */
    fun vignettes(): (Vignette) -> Bitmap? = { quoi ->
        if (quoi == Vignette.LOGO) boutique.chargerLogo()?.asAndroidBitmap() else null
    }

    override fun enBitmap(page: PageDoc, largeurCible: Int, hauteurMax: Int): ImageBitmap =
        dessiner(page, largeurCible, hauteurMax).asImageBitmap()

    private fun dessiner(page: PageDoc, largeur: Int, hauteurMax: Int): Bitmap {
        val k = largeur / page.largeur
        val hauteur = ceil(page.hauteur * k).toInt().coerceIn(1, hauteurMax)
        val image = Bitmap.createBitmap(largeur, hauteur, Bitmap.Config.ARGB_8888)
        val toile = Canvas(image)
        toile.drawColor(Color.WHITE)
        toile.scale(k, k)
        DessinDocument.dessiner(toile, page, vignettes())
        return image
    }

    override fun enEscPos(page: PageDoc, largeurMm: Int): ByteArray {
        val image = dessiner(page, EscPos.pointsPour(largeurMm), Int.MAX_VALUE)
        return EscPos.paquetImage(raster(image, 0, image.width))
    }

    override fun enEscPosNoirEtBlanc(page: PageDoc, largeurMm: Int): ByteArray =
        enEscPos(page.enNoirSurBlanc(), largeurMm)

    override fun logoThermique(largeurMm: Int, taille: LogoTicket.Taille): LogoThermique? {
        val logo = boutique.chargerLogo()?.asAndroidBitmap() ?: return null
        val points = EscPos.pointsPour(largeurMm)
        val cadre = LogoTicket.cadre(points, logo.width, logo.height, taille)
        val reduit = Bitmap.createScaledBitmap(logo, cadre.largeur, cadre.hauteur, true)
        val octets = raster(reduit, cadre.gauche, points)
        val encres = encres(reduit)
        val apercu = Bitmap.createBitmap(
            IntArray(encres.size) { if (encres[it]) Color.BLACK else Color.WHITE },
            reduit.width, reduit.height, Bitmap.Config.ARGB_8888,
        )
        return LogoThermique(octets, apercu.asImageBitmap())
    }

    /** La carte d'encre de l'image : un pixel transparent compte comme du papier blanc. */
    private fun encres(image: Bitmap): BooleanArray {
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        for (i in pixels.indices) if ((pixels[i] ushr 24) < 128) pixels[i] = Color.WHITE
        return LogoTicket.encres(pixels, image.width, image.height)
    }

    /** Le raster de [image], posée à [gauche] points dans une ligne de [largeur] points. */
    private fun raster(image: Bitmap, gauche: Int, largeur: Int): ByteArray {
        val encres = encres(image)
        return EscPos.imageRaster(
            { x, y -> x - gauche in 0 until image.width && encres[y * image.width + x - gauche] },
            largeur,
            image.height,
        )
    }
}
