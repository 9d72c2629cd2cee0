package tg.milawe.geze.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.domain.Caisse
import tg.milawe.geze.domain.CleLicence
import tg.milawe.geze.domain.CodeActivation
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.LectureCode
import tg.milawe.geze.domain.Operateur
import tg.milawe.geze.domain.maintenant
import tg.milawe.geze.domain.nouvelId

class GezeViewModel(
    private val graphe: Graphe,
    val numeroAppareil: String,
) : ViewModel() {

    /**
     * Annule l'ouverture de la caisse courante. Refuse, en le signalant,
     * si le fond n'est plus corrigible.
     */
    fun annulerOuvertureCaisse() {
        val s = serviceCaisse.value ?: return
        // Past that point, cancelling is refused and no write happens.
        if (!Caisse.fondCorrigible(s, operations.value, maintenant())) {
            signalerRefus()
            return
        }
        viewModelScope.launch { graphe.servicesCaisse.ecrire(Caisse.annulerOuverture(s, maintenant())) }
    }

    /** Pose le montant compté du tiroir, pour calculer attendu vs réel. */
    fun poserComptage(montant: Long) {
        val s = serviceCaisse.value ?: return
        _caisseComptee.value = montant
        val opsActuelles = operations.value
        // The expected amount covers only operations on this account from opening until now, so it
        // is recomputed on every count.
        _caisseAttendue.value = Caisse.attendu(
            s.fondOuverture, opsActuelles,
            compteId = s.compteId,
            aPartirDe = s.ouvertLe,
            jusqua = maintenant(),
        )
    }

    fun effacerComptage() {
        _caisseComptee.value  = null
        _caisseAttendue.value = null
    }

    /**
     * Clôture la caisse courante avec le montant compté, puis efface le
     * comptage et quitte le poste.
     */
    fun cloturerLaCaisse() {
        val s      = serviceCaisse.value ?: return
        // Without a prior poserComptage, nothing happens and nothing is signalled.
        val compte = _caisseComptee.value ?: return
        val cloture = Caisse.cloturer(
            ouvert          = s,
            montantCompte   = compte,
            ventes          = operations.value,
            instant         = maintenant(),
        )
        // The count is cleared and the post left only after the closing write returns. If the
        // write fails, the count stays.
        viewModelScope.launch {
            graphe.servicesCaisse.ecrire(cloture)
            effacerComptage()
            quitterPoste()
        }
    }

    /** Identifiant du service et montant compté en attente de passation. */
    private var passationEnAttente: Pair<String, Long>? = null

    fun demanderPassation() {
        val s = serviceCaisse.value ?: return
        val montant = _caisseComptee.value ?: return
        passationEnAttente = s.id to montant
    }

    fun annulerPassation() { passationEnAttente = null }

    /**
     * Crée un opérateur. `false` si l'équipe est complète, si le nom est
     * déjà pris ou si le code n'est pas valide ; `true` sinon.
     */
    fun creerOperateur(nom: String, code: String, droits: Set<Droit>): Boolean {
        val liste = equipe.value
        if (!Equipe.peutAjouter(liste)) return false
        if (Equipe.nomDejaPris(nom, liste)) return false
        if (!Equipe.codeValide(code)) return false
        val now = maintenant()
        // Each operator gets its own salt. The iteration count is stored beside the hash so
        // verification can repeat the same 10000 rounds.
        val sel = CodesOperateur.genererSel()
        viewModelScope.launch {
            graphe.operateurs.ajouter(Operateur(
                nouvelId(),
                nom.trim(),
                CodesOperateur.hacher(code, sel, 10000),
                sel,
                10000,
                droits,
                now,
                now,
            ))
        }
        // `true` means the checks passed. The write is still pending in the coroutine.
        return true
    }

    /**
     * Réinitialise le code du patron (le premier opérateur qui a tous les
     * droits), après lecture du code de licence pour cet appareil.
     * Renvoie `null` en cas de succès, sinon la raison du refus.
     */
    fun reinitialiserCodePatron(codeLicence: String, nouveauCode: String): RefusReinit? {
        if (!Equipe.codeValide(nouveauCode)) return RefusReinit.CODE_MAL_FORME
        // The patron is the first operator in team order who holds all rights.
        val patron = equipe.value.firstOrNull { Equipe.aTousLesDroits(it) }
            ?: return RefusReinit.AUCUN_PATRON
        // The trimmed code is checked against this device's number and every known licence key.
        val preuve = CodeActivation.lire(
            codeLicence.trim(), numeroAppareil, CleLicence.toutes(),
        )
        // Only LectureCode.Bon lets the reset proceed. A key mismatch maps to
        // CODE_D_UN_AUTRE_APPAREIL, and every other outcome maps to LICENCE_REFUSEE.
        when (preuve) {
            is LectureCode.Bon -> Unit
            is LectureCode.Mauvais -> return when (preuve.refus) {
                // Code de licence émis pour un autre appareil.
                LectureCode.Refus.CLE_DIFFERENTE ->
                    RefusReinit.CODE_D_UN_AUTRE_APPAREIL
                else -> RefusReinit.LICENCE_REFUSEE
            }
            else -> return RefusReinit.LICENCE_REFUSEE
        }
        // A fresh salt is drawn instead of reusing the old one, so the same new code never
        // reproduces the previous hash.
        val sel = CodesOperateur.genererSel()
        viewModelScope.launch {
            graphe.operateurs.modifier(patron.copy(
                hash         = CodesOperateur.hacher(nouveauCode, sel, 10000),
                sel          = sel,
                iterations   = 10000,
                // `droits` inchangés par `copy` : seul le code change.
                modifieLe    = maintenant(),
            ))
        }
        return null
    }

    /** Raison du refus de [reinitialiserCodePatron]. */
    enum class RefusReinit {
        CODE_MAL_FORME, AUCUN_PATRON, LICENCE_REFUSEE,
        /** Le code de licence concerne un autre appareil. */
        CODE_D_UN_AUTRE_APPAREIL,
    }

    fun majDroits(operateurId: String, droits: Set<Droit>) {
        // An unknown id is ignored silently.
        val actuel = equipe.value.firstOrNull { it.id == operateurId } ?: return
        viewModelScope.launch {
            graphe.operateurs.modifier(actuel.copy(
                droits    = droits,
                modifieLe = maintenant(),
            ))
        }
    }

    /**
     * Renomme un opérateur ; son `id` et son code restent inchangés.
     * `false` si le nom est vide, si l'opérateur est introuvable ou si le
     * nom est déjà porté par un autre ; `true` sinon, y compris si le nom
     * est inchangé.
     */
    fun renommerOperateur(operateurId: String, nom: String): Boolean {
        val propre = nom.trim()
        if (propre.isEmpty()) return false
        val liste  = equipe.value
        val actuel = liste.firstOrNull { it.id == operateurId } ?: return false
        // The operator's own id is excluded, so keeping the current name is not a conflict.
        if (Equipe.nomDejaPris(propre, liste, exclure = operateurId)) return false
        // An unchanged name succeeds without writing, so modifieLe is left as it was.
        if (propre == actuel.nom) return true
        viewModelScope.launch {
            graphe.operateurs.modifier(actuel.copy(
                nom       = propre,
                modifieLe = maintenant(),
        ))
        }
        return true
    }

}
