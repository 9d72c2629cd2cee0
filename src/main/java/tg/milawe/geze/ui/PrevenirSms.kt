package tg.milawe.geze.ui

import kotlinx.coroutines.delay

import tg.milawe.geze.domain.FluxSms
import tg.milawe.geze.domain.NatureSms

/** Notification des SMS d'argent à ranger. */
object PrevenirSms {

    /**
     * Faut-il prévenir pour ce SMS ? Seulement s'il vient d'un expéditeur d'argent,
     * que la lecture et l'alerte sont actives, et que Gézé n'est pas à l'écran.
     */
    fun doitPrevenir(
        expediteur: String,
        lectureActive: Boolean,
        prevenirActif: Boolean,
        gezeALEcran: Boolean,
    ): Boolean =
        FluxSms.expediteurDArgent(expediteur) && lectureActive && prevenirActif && !gezeALEcran

    /** Un titre + un corps + le texte verrouillé (tout écran). */
    data class Texte(val titre: String, val corps: String, val verrouille: String)

    /**
     * Texte de la notification pour les SMS à ranger, d'après le plus récent.
     * Null = rien à ranger, pas de notif.
     */
    fun texte(aRanger: List<FluxSms.SuggestionSms>, montant: (Long) -> String): Texte? {
        if (aRanger.isEmpty()) return null
        /**
         * The most recent by recuLe wins. Ties are broken by idSms so the choice stays the same
         * between calls.
         */
        val sms = aRanger.maxWith(compareBy({ it.recuLe }, { it.idSms }))
        val proposition = sms.proposition
        val resume = libelle(proposition.nature) + " · " + montant(proposition.montantFrancs)
        val compte = if (aRanger.size == 1) "1 opération à ranger"
        else "${aRanger.size} opérations à ranger"
        val verrouille = "Gézé · $compte"
        if (aRanger.size == 1) {
            // Fallback order is the contact name, then the number, then the SMS sender.
            val qui = proposition.correspondantNom ?: proposition.correspondantNumero ?: sms.expediteur
            return Texte(resume, "$qui · Toucher pour ranger", verrouille)
        }
        return Texte(compte, "Dernière : $resume", verrouille)
    }

    fun libelle(nature: NatureSms): String = when (nature) {
        NatureSms.ENTREE -> "Argent reçu"
        NatureSms.SORTIE -> "Argent envoyé ou payé"
        NatureSms.RETRAIT -> "Retrait en espèces"
        NatureSms.DEPOT -> "Dépôt sur le compte"
        NatureSms.SOLDE -> ""
    }

    /**
     * Cherche, du plus récent au plus ancien, le message de ce corps (espaces de bord
     * ignorés) : au plus [essais] lectures espacées de [pas] ms. Null si rien trouvé.
     */
    suspend fun attendre(
        lire: () -> List<FluxSms.MessageBrut>,
        corps: String,
        essais: Int,
        pas: Long,
    ): FluxSms.MessageBrut? {
        val cible = corps.trim()
        repeat(essais) { i ->
            lire().lastOrNull { it.corps.trim() == cible }?.let { return it }
            // There is no wait after the final read. If essais ≤ 0, nothing is read and the result
            // is null.
            if (i < essais - 1) delay(pas)
        }
        return null
    }
}
