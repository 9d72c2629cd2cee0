package tg.milawe.geze.depots

import androidx.compose.ui.graphics.ImageBitmap
import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.domain.PageDoc

/** Contrat du rendu d'une page. */
interface DessinDepot {
    /**
     * ESC/POS bytes for the page at a paper width of largeurMm millimetres. enEscPosNoirEtBlanc
     * returns exactly these bytes unless an implementation overrides it.
     */
    fun enEscPos(page: PageDoc, largeurMm: Int): ByteArray

    /** Bitmap de la page, à la largeur cible et limité en hauteur. */
    fun enBitmap(page: PageDoc, largeurCible: Int, hauteurMax: Int): ImageBitmap

    /** Octets ESC/POS noir et blanc pour [page] ; par défaut, ceux de [enEscPos]. */
    fun enEscPosNoirEtBlanc(page: PageDoc, largeurMm: Int): ByteArray = enEscPos(page, largeurMm)

    /** Logo thermique si la plate-forme en fournit un, sinon null (par défaut). */
    fun logoThermique(largeurMm: Int, taille: LogoTicket.Taille): LogoThermique? = null
}
