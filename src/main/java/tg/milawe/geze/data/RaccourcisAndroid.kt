package tg.milawe.geze.data

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import tg.milawe.geze.MainActivity
import tg.milawe.geze.domain.Raccourcis
import tg.milawe.geze.domain.TypeOperation

/**
 * Publie les raccourcis du lanceur (appui long sur l'icône) pour noter une
 * sortie ou une entrée d'un geste.
 *
 * Chaque raccourci relance l'activité avec l'action NOTER et le type
 * choisi ; [typeDemande] relit cette intention.
 */
object RaccourcisAndroid {

    /** (Re)publie les deux raccourcis « Noter sortie » / « Noter entrée ». */
    fun publier(contexte: Context) {
        // Any publishing failure is dropped silently; the shortcuts are then simply absent.
        runCatching {
            ShortcutManagerCompat.setDynamicShortcuts(
                contexte,
                listOf(
                    raccourci(contexte, TypeOperation.SORTIE, "Noter sortie"),
                    raccourci(contexte, TypeOperation.ENTREE, "Noter entrée"),
                ),
            )
        }
    }

    /** Le type demandé par une intention de raccourci. */
    fun typeDemande(intent: Intent?): TypeOperation? = Raccourcis.typePour(
        intent?.action,
        intent?.getStringExtra("type"),
    )

    private fun raccourci(contexte: Context, type: TypeOperation, libelle: String): ShortcutInfoCompat {
        val intention = Intent(contexte, MainActivity::class.java).apply {
            // typeDemande hands this action and the "type" extra to Raccourcis.typePour, so these
            // keys must match what it expects.
            action = "tg.milawe.geze.action.NOTER"
            putExtra("type", type.name)
        }
        // Stable ids "noter_sortie" and "noter_entree"; setDynamicShortcuts replaces the whole
        // set, so republishing never duplicates.
        return ShortcutInfoCompat.Builder(contexte, "noter_${type.name.lowercase()}")
            .setShortLabel(libelle)
            .setLongLabel(libelle)
            .setIcon(icone(contexte, type))
            .setIntent(intention)
            .build()
    }

    /** Icône adaptative : fond nuit, « + » vert pour une entrée, « − » terre pour une sortie. */
    private fun icone(contexte: Context, type: TypeOperation): IconCompat {
        val densite = contexte.resources.displayMetrics.density
        // At density 2.0 this gives 216 px; below density 1 it stays at 108 px.
        val taille = (108 * densite).toInt().coerceAtLeast(108) // adaptive : 108 dp
        val image = Bitmap.createBitmap(taille, taille, Bitmap.Config.ARGB_8888)
        val quartier = Canvas(image)
        quartier.drawColor(NUIT)
        val centre = taille / 2f
        val bras = taille * 0.13f
        val trait = Paint().apply {
            isAntiAlias = true
            color = if (type == TypeOperation.ENTREE) VERT else TERRE
            strokeWidth = taille * 0.055f
            strokeCap = Paint.Cap.ROUND
        }
        quartier.drawLine(centre - bras, centre, centre + bras, centre, trait) // trait horizontal
        // A sortie keeps only the horizontal stroke, giving a minus sign.
        if (type == TypeOperation.ENTREE) {
            quartier.drawLine(centre, centre - bras, centre, centre + bras, trait) // trait vertical = +
        }
        return IconCompat.createWithAdaptiveBitmap(image)
    }
}
