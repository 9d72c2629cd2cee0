package tg.milawe.geze.data

import android.media.AudioManager
import android.media.ToneGenerator
import tg.milawe.geze.depots.SonConfirmationDepot
import tg.milawe.geze.depots.SonDepot

/** Les bips de la surface de confirmation, joués seulement quand le son de vente est actif. */
class SignalSonore(private val reglage: SonDepot) : SonConfirmationDepot {

    // Sans sortie audio disponible, pas de générateur : les bips se taisent.
    private val generateur by lazy { runCatching { ToneGenerator(AudioManager.STREAM_NOTIFICATION, VOLUME) }.getOrNull() }

    private fun jouer(ton: Int, dureeMs: Int) {
        if (reglage.lireSon()) generateur?.startTone(ton, dureeMs)
    }

    override fun touche() = jouer(ToneGenerator.TONE_PROP_BEEP, 40)
    override fun refus() = jouer(ToneGenerator.TONE_PROP_NACK, 200)
    override fun confirmer() = jouer(ToneGenerator.TONE_PROP_ACK, 150)
    override fun lecture() = jouer(ToneGenerator.TONE_PROP_BEEP2, 120)

    private companion object {
        const val VOLUME = 80
    }
}
