package tg.milawe.geze.ui.ecrans

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import tg.milawe.geze.ui.SeparerMilliers

/**
 * Sépare les milliers d'un montant et ajoute le symbole de la devise à la suite : `12 000 F`.
 *
 * Ce n'est qu'un **affichage** : le texte saisi reste inchangé.
 */
class MilliersEtDevise(private val symbole: String) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val milliers = SeparerMilliers.filter(text)
        // With empty input, the grouped text is returned bare, so an empty field shows no
        // separator or currency symbol.
        if (text.isEmpty()) return milliers
        // Espace fine insécable entre le montant et le symbole.
        val separe = "\u202f"
        // Length of the grouped amount before the suffix. Any transformed offset from here onward
        // falls in the separator or symbol.
        val dejaLa = milliers.text.length
        return TransformedText(
            milliers.text + AnnotatedString("$separe$symbole"),
            object : OffsetMapping {
                // Original offsets never reach the suffix, so the grouping mapping alone covers
                // them.
                override fun originalToTransformed(offset: Int): Int =
                    milliers.offsetMapping.originalToTransformed(offset)

                // Toute position dans le symbole renvoie à la fin du texte saisi.
                override fun transformedToOriginal(offset: Int): Int = when {
                    // If grouping turns five digits into six characters, dejaLa is 6. With a
                    // one-character symbol, offsets 6 to 8 all map back to 5.
                    offset >= dejaLa -> text.length
                    else -> milliers.offsetMapping.transformedToOriginal(offset)
                }
            },
        )
    }
}
