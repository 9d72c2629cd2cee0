package tg.milawe.geze.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tg.milawe.geze.depots.Graphe
import tg.milawe.geze.depots.fond
import tg.milawe.geze.domain.CodesOperateur
import tg.milawe.geze.domain.Droit
import tg.milawe.geze.domain.Equipe
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.domain.maintenant

class GezeViewModel(internal val graph: Graphe) : ViewModel() {

    // ---------- Profil ----------
    private val _photoProfil = MutableStateFlow<ImageBitmap?>(graph.profil.lirePhoto())

    private val _nomProfil = MutableStateFlow(graph.profil.lireNom())

    // L'enregistrement de la photo se fait hors du thread principal.
    fun definirPhotoProfil(uri: String) {
        viewModelScope.launch(fond) {
            _photoProfil.value = graph.profil.enregistrerPhoto(uri)
        }
    }

    fun effacerPhotoProfil() {
        graph.profil.effacerPhoto()
        _photoProfil.value = null
    }

    fun definirNomProfil(nom: String) {
        graph.profil.ecrireNom(nom)
        // The flow holds the trimmed name, so spaces at either end never show.
        _nomProfil.value = nom.trim()
    }

    // Sur l'appareil du patron seulement : si Equipe désigne un patron à
    // rétablir, il reçoit tous les droits. Les erreurs sont ignorées.
    private suspend fun retablirLePatron() {
        runCatching {
            if (graph.activite.lireRole() != RoleAppareil.PATRON) return@runCatching
            // Null means there is no patron to restore, and nothing is written.
            val patron = Equipe.patronARetablir(graph.operateurs.observerTous().first()) ?: return@runCatching
            graph.operateurs.modifier(
                patron.copy(droits = Droit.entries.toSet(), dernierAcces = maintenant())
            )
        }
    }

    // ---------- Code d'accès ----------
    /** Dérive code → sel → hash et ne garde que ces deux derniers. */
    fun poserCode(operateurId: String, code: String): Boolean {
        // Poser le code d'un autre change ce qu'il donne accès : réservé
        // à qui a la liste entière des droits.
        if (!droits.value.containsAll(Droit.entries.toSet())) return false
        val op = equipe.value.firstOrNull { it.id == operateurId } ?: return false
        if (!Equipe.peutPoserUnCode(op) || !Equipe.codeValide(code)) return false
        // A new salt every time, so the same code gives a different hash.
        val sel = CodesOperateur.genererSel()
        // The count is saved with the hash, so the same count can be used when checking the code.
        val iterations = 10000
        // Taken once before the launch, so dernierAcces records when the code was accepted, not
        // when the write ran. This local also hides the maintenant() function below.
        val maintenant = maintenant()
        viewModelScope.launch {
            graph.operateurs.modifier(op.copy(
                codeHash = CodesOperateur.hacher(code, sel, iterations),
                codeSel = sel,
                codeIterations = iterations,
                dernierAcces = maintenant,
            ))
        }
        // True means the code was accepted and the write was started. The write may not have
        // finished yet.
        return true
    }

    private companion object
}
