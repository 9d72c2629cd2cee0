package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import tg.milawe.geze.domain.Equipe.PorteDuPoste
import tg.milawe.geze.ui.CodeOubliePoste
import tg.milawe.geze.ui.EtatSuivi
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.EcranComptoirFerme
import tg.milawe.geze.ui.composants.FeuilleCodeOublie
import tg.milawe.geze.ui.composants.FeuillePriseDePoste
import tg.milawe.geze.ui.ecrans.EcranArriveePoste
import tg.milawe.geze.ui.ecrans.EcranBienvenuePoste
import tg.milawe.geze.ui.ecrans.EcranChoisirSonCode
import tg.milawe.geze.ui.ecrans.EcranPourQui
import tg.milawe.geze.ui.ecrans.FeuilleCodeOubliePoste

/**
 * Le poste d'une personne : l'écran d'arrivée tant qu'aucun titulaire n'est connu (ou à la porte
 * d'arrivée), puis la bienvenue du titulaire, puis le choix de son code.
 */
@Composable
fun PosteDUnePersonneNav(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    porte: PorteDuPoste,
) {
    // Sans patron connu dans l'équipe, les écrans parlent de « votre patron ».
    val prenom = vm.prenomDuPatron.collectAsState().value ?: "votre patron"
    val titulaire by vm.titulaireFiche.collectAsState()
    val suivi by vm.suivi.collectAsState()
    val nomBoutique by vm.nomBoutique.collectAsState()
    var refusCode by remember { mutableStateOf<String?>(null) }
    // Saved, so the welcome is not shown again after recreation; refusCode above is not saved and
    // is lost.
    var bienvenueVue by rememberSaveable { mutableStateOf(false) }

    when {
        porte == PorteDuPoste.ARRIVEE || titulaire == null ->
            EcranArriveePoste(prenom, suivi.enCours, refusCode, surScanner = {
                gestes.scannerCode { contenu -> refusCode = vm.rescannerMaPlace(contenu) }
            })
        // Reached only when titulaire is not null, which the first branch guarantees for the !!
        // below.
        !bienvenueVue ->
            EcranBienvenuePoste(
                titulaire!!.nom, prenom, nomBoutique, vm.prefixePoste, titulaire!!.droits,
            ) { bienvenueVue = true }
        else ->
            EcranChoisirSonCode(prenom) { nombre -> vm.choisirMonCode(nombre) }
    }
}

/**
 * L'écran « pour qui ? » : met à jour les droits de l'équipe, ouvre ou ferme une place. Il ne porte
 * aucun état propre : l'équipe, l'invitation et le nom de la boutique viennent du modèle.
 */
@Composable
fun PourQuiNav(vm: GezeViewModel, surRetour: () -> Unit) {
    val equipe by vm.equipe.collectAsState()
    val invitation by vm.invitation.collectAsState()
    val nomBoutique by vm.nomBoutique.collectAsState()

    EcranPourQui(
        nomBoutique = nomBoutique,
        equipe = equipe,
        inviteEnCours = invitation,
        onActerDroits = vm::majDroits,
        onPlacer = { pour -> vm.ouvrirUnePlace(pour) },
        onPlacerInvite = vm::ouvrirUnePlacePourQuelquUnDeNouveau,
        onLiberer = vm::fermerLaPlace,
        onRetour = surRetour,
    )
}

/**
 * La feuille « code oublié ? » : rescanner son propre code, ou se tourner vers le superviseur. Après un
 * scan accepté, elle attend que le suivi tranche, puis se ferme ou affiche le refus.
 */
@Composable
fun CodeOubliePosteNav(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    surFermer: () -> Unit,
) {
    // Sans patron connu dans l'équipe, les écrans parlent de « votre patron ».
    val prenom = vm.prenomDuPatron.collectAsState().value ?: "votre patron"
    val titulaire by vm.titulaireFiche.collectAsState()
    var refusCode by remember { mutableStateOf<String?>(null) }
    var attenteDecision by rememberSaveable { mutableStateOf(false) }
    // Le suivi au moment du scan accepté : point de départ pour juger la suite.
    val suiviAvant = remember { mutableStateOf<EtatSuivi?>(null) }
    // The effect and onDispose outlive recompositions, so they read the latest surFermer through
    // this state rather than the one from the first composition.
    val fermer by rememberUpdatedState(surFermer)

    // Après un scan accepté, attend la première suite qui ne soit pas « attendre ».
    LaunchedEffect(attenteDecision) {
        if (!attenteDecision) return@LaunchedEffect
        // suiviAvant is not saved across recreation, while attenteDecision is, so after recreation
        // the current suivi becomes the starting point.
        val départ = suiviAvant.value ?: vm.suivi.value
        // The wait suspends until a new suivi value gives a verdict other than Attendre; setting
        // attenteDecision to false restarts the effect, which then returns at once.
        val verdict = vm.suivi.map { CodeOubliePoste.suite(départ, it) }
            .first { it != CodeOubliePoste.Suite.Attendre }
        attenteDecision = false
        suiviAvant.value = null
        when (verdict) {
            CodeOubliePoste.Suite.Fermer -> fermer()
            is CodeOubliePoste.Suite.Refus -> refusCode = verdict.phrase
            // Unreachable because of the filter above; it only makes the when exhaustive.
            CodeOubliePoste.Suite.Attendre -> Unit
        }
    }

    // Quitter la feuille, quelle qu'en soit la raison, appelle aussi la fermeture.
    DisposableEffect(Unit) { onDispose { fermer() } }

    FeuilleCodeOubliePoste(
        prenom = titulaire?.nom ?: "vous",
        patron = prenom,
        refus = refusCode,
        verification = attenteDecision,
        surScanner = {
            gestes.scannerCode { texte ->
                refusCode = vm.rescannerMaPlace(texte)
                // A null answer from rescannerMaPlace means the scan was accepted; the suivi at
                // that moment is kept so the effect judges only later changes.
                if (refusCode == null) {
                    suiviAvant.value = vm.suivi.value
                    attenteDecision = true
                }
            }
        },
        surFermer = surFermer,
    )
}

/**
 * Le comptoir fermé : personne ne vend avant d'avoir pris le poste avec son code. Le code du
 * patron oublié se remplace avec le code de licence de cet appareil ; celui d'une personne, par le QR de sa place.
 */
@Composable
fun ComptoirFermeNav(vm: GezeViewModel, gestes: GestesAppareil) {
    val equipe by vm.equipe.collectAsState()
    val porte by vm.porteDuPoste.collectAsState()
    var prise by remember { mutableStateOf(false) }
    var oubli by remember { mutableStateOf(false) }
    EcranComptoirFerme({ prise = true }, { oubli = true })
    if (prise) FeuillePriseDePoste(equipe, { prise = false }, { id, code -> vm.prendrePoste(id, code).ok })
    // Sur le téléphone d'une personne, le code oublié est le sien : un nouveau QR de sa place le remplace.
    if (oubli && porte == PorteDuPoste.SON_CODE) CodeOubliePosteNav(vm, gestes) { oubli = false }
    else if (oubli) FeuilleCodeOublie(vm.numeroAppareil, { oubli = false }) { code, nouveau ->
        when (vm.reinitialiserCodePatron(code, nouveau)) {
            null -> null
            GezeViewModel.RefusReinit.CODE_MAL_FORME -> "Le nouveau code doit avoir quatre chiffres."
            GezeViewModel.RefusReinit.AUCUN_PATRON -> "Personne n'a tous les droits : il n'y a pas de code patron à remplacer."
            GezeViewModel.RefusReinit.CODE_D_UN_AUTRE_APPAREIL -> "Ce code est fait pour un autre téléphone. Vérifiez le numéro donné."
            GezeViewModel.RefusReinit.LICENCE_REFUSEE -> "Ce code de licence n'est pas valable."
        }
    }
}
