package tg.milawe.geze.depots

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Le logo prêt pour le papier thermique : les octets à imprimer et l'aperçu
 * écran.
 */
class LogoThermique(val octets: ByteArray, val apercu: ImageBitmap)
