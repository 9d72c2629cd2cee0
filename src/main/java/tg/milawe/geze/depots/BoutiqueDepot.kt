/*
 * Reads and writes the shop and receipt customisation as matching pairs. Several pairs have
 * default bodies that return a fixed value and discard writes.
 */
package tg.milawe.geze.depots

import androidx.compose.ui.graphics.ImageBitmap

// Personnalisation de la boutique et du reçu.
interface BoutiqueDepot {
    fun lireNom(): String
    fun ecrireNom(nom: String)
    fun lireNomParking(): String
    fun ecrireNomParking(nom: String)
    fun lireLieu(): String
    fun ecrireLieu(lieu: String)
    fun lirePied(): String
    fun ecrirePied(pied: String)

    fun lireFormatRecu(): String?
    fun ecrireFormatRecu(nom: String)

    /**
     * By default colour, WhatsApp sending and logo size read null, and their writers do nothing;
     * an implementation must override both sides to keep a value.
     */
    fun lireCouleurRecu(): String? = null
    fun ecrireCouleurRecu(nom: String?) {}

    fun lireEnvoiWhatsApp(): String? = null
    fun ecrireEnvoiWhatsApp(nom: String) {}

    /**
     * Defaults to false with a writer that does nothing.
     */
    fun lireLogoImprime(): Boolean = false
    fun ecrireLogoImprime(oui: Boolean) {}

    fun lireTailleLogo(): String? = null
    fun ecrireTailleLogo(nom: String) {}

    fun lireSousTitre(): String
    fun ecrireSousTitre(texte: String)

    // enregistrerLogo prend l'URI d'une image et dit si l'écriture a réussi.
    fun aUnLogo(): Boolean
    fun chargerLogo(): ImageBitmap?
    fun enregistrerLogo(uri: String): Boolean
    fun effacerLogo()
}
