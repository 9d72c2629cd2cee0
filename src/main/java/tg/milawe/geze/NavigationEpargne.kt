package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import tg.milawe.geze.domain.Ecart
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.ReponseVersement
import tg.milawe.geze.ui.ResultatReprise
import tg.milawe.geze.ui.composants.choisirUneImage
import tg.milawe.geze.ui.ecrans.EcranCreerObjectif
import tg.milawe.geze.ui.ecrans.EcranFeteObjectif
import tg.milawe.geze.ui.ecrans.EcranFicheObjectif
import tg.milawe.geze.ui.ecrans.EcranMettreDeCote
import tg.milawe.geze.ui.ecrans.EcranMonEpargne
import tg.milawe.geze.ui.ecrans.EcranReprendre
import tg.milawe.geze.ui.ecrans.EcranRetard

/**
 * Les écrans de l'épargne, montés selon l'écran demandé.
 *
 * Les actions propres à l'hôte (notifications, partage, navigation et retours) viennent du
 * [GestesEpargne].
 *
 * @param ecran   l'écran à monter.
 * @param surMessage le petit message en bas d'écran.
 * @param lancerChoixContact l'ouvreur du répertoire ; le rappel reçoit le nom et le numéro
 *   du contact choisi.
 * @param envoyerWhatsApp l'envoi d'un message WhatsApp à un numéro.
 */
@Composable
internal fun EcransEpargne(
    ecran: Ecran,
    vm: GezeViewModel,
    gestes: GestesEpargne,
    surMessage: (String) -> Unit,
    lancerChoixContact: (resultat: (nom: String, numero: String) -> Unit) -> Unit,
    envoyerWhatsApp: (numero: String, message: String) -> Unit,
) {
    // Navigation always goes through allerA. The back targets are stored in gestes before each
    // screen change, so that the following screen can read them.
    val allerA = gestes.allerA
    // Each collectAsState recomposes this function when its flow changes. The objectif lookup
    // below is then redone, so a deleted or unknown goal becomes null on the next pass.
    val epargneEtat by vm.epargne.collectAsState()
    val photosEpargne by vm.photosEpargne.collectAsState()
    val brouillon by vm.brouillonObjectif.collectAsState()
    val objectifOuvertId by vm.objectifOuvert.collectAsState()
    // Le prénom pour la carte-fête.
    val nomProfil by vm.nomProfil.collectAsState()
    // Le résultat du dernier versement, montré sur l'écran de versement.
    var versement by remember { mutableStateOf<ReponseVersement?>(null) }
    // Le résultat du dernier « j'ai repris », montré sur l'écran de reprise.
    var reprise by remember { mutableStateOf<ResultatReprise?>(null) }

    // Le choix d'une photo pour le brouillon de l'objectif.
    val choisirImage = choisirUneImage { uri -> vm.photoDuBrouillon(uri, surMessage) }

    // L'objectif ouvert (null s'il n'y en a pas ou s'il n'existe plus).
    val objectif = epargneEtat.fiches.find { it.objectif.id == objectifOuvertId }

    // The key is Unit, so the refresh runs once while EcransEpargne stays in composition. It does
    // not run again on every change of ecran.
    LaunchedEffect(Unit) { vm.rafraichirEpargne() }

    // Actions partagées par plusieurs écrans. La fiche ouverte depuis la liste y revient.
    val ouvrirFiche: (objectifId: String) -> Unit = { id ->
        vm.ouvrirObjectif(id); gestes.surRetourFiche(Ecran.EPARGNE); allerA(Ecran.EPARGNE_FICHE)
    }
    // Le versement retient l'écran d'où il a été ouvert.
    val ouvrirVerser: (objectifId: String, retour: Ecran) -> Unit = { id, depuis ->
        vm.ouvrirObjectif(id); versement = null; gestes.surRetourVerser(depuis); allerA(Ecran.EPARGNE_VERSER)
    }
    // La création part d'un brouillon neuf et revient à la liste.
    val nouvelObjectif: () -> Unit = {
        vm.nouvelObjectif(); gestes.surRetourCreer(Ecran.EPARGNE); allerA(Ecran.EPARGNE_CREER)
    }

    // Several branches redirect from inside a LaunchedEffect rather than calling allerA directly.
    // A screen change must not run as a side effect of composition.
    when (ecran) {
        Ecran.EPARGNE -> EcranMonEpargne(
            etat = epargneEtat,
            photos = photosEpargne,
            surRetour = { allerA(Ecran.ACCUEIL) },
            surNouvel = nouvelObjectif,
            surOuvrir = ouvrirFiche,
            // Verser directement depuis la liste.
            surMettreDeCote = { id -> ouvrirVerser(id, Ecran.EPARGNE) },
        )
        // The back target of the fiche is taken from retourCreer(), so the fiche returns where
        // creation was started.
        Ecran.EPARGNE_CREER -> EcranCreerObjectif(
            brouillon = brouillon,
            aujourdhui = epargneEtat.aujourdhui,
            devise = epargneEtat.devise,
            photo = brouillon.photo?.let { photosEpargne[it] },
            surModifier = vm::modifierBrouillon,
            surAjouterPhoto = choisirImage,
            surRetirerPhoto = vm::retirerPhotoDuBrouillon,
            surCreer = {
                // Un rappel demande d'abord la permission des notifications.
                if (brouillon.rappel) gestes.demanderNotifications()
                vm.creerObjectif(surMessage) { gestes.surRetourFiche(gestes.retourCreer()); allerA(Ecran.EPARGNE_FICHE) }
            },
            surRetour = { allerA(gestes.retourCreer()) },
            retourArriere = gestes.retourArriere,
        )
        // This screen mounts nothing of its own. It redirects once to the creation screen.
        Ecran.EPARGNE_CHOISIR -> LaunchedEffect(Unit) { allerA(Ecran.EPARGNE_CREER) }
        Ecran.EPARGNE_FICHE -> {
            // A null goal, whether never opened or already deleted, sends the user back to where
            // the fiche was opened. The effect is dropped as soon as the goal is found again.
            if (objectif == null) {
                LaunchedEffect(Unit) { allerA(gestes.retourFiche()) }
            } else {
                // On delete, the screen is left before the refresh can make the goal null. The
                // null branch above then never has to redirect.
                EcranFicheObjectif(
                    fiche = objectif,
                    aujourdhui = epargneEtat.aujourdhui,
                    devise = epargneEtat.devise,
                    photo = objectif.objectif.photo?.let { photosEpargne[it] },
                    surRetour = { allerA(gestes.retourFiche()) },
                    // Le versement ouvert depuis la fiche y revient.
                    surMettreDeCote = { ouvrirVerser(objectif.objectif.id, Ecran.EPARGNE_FICHE) },
                    // « J'ai repris » : l'écran de reprise s'ouvre sans ancien résultat.
                    surReprendre = {
                        reprise = null
                        allerA(Ecran.EPARGNE_REPRENDRE)
                    },
                    surFete = { allerA(Ecran.EPARGNE_FETE) },
                    // Supprime l'objectif, le dit, et revient d'où la fiche a été ouverte.
                    surSupprimer = {
                        vm.supprimerObjectif(objectif.objectif.id)
                        surMessage("«\u00a0${objectif.objectif.nom}\u00a0» est supprimé.")
                        allerA(gestes.retourFiche())
                    },
                    surRetard = { allerA(Ecran.EPARGNE_RETARD) },
                )
            }
        }
        Ecran.EPARGNE_VERSER -> {
            if (objectif == null) {
                LaunchedEffect(Unit) { allerA(Ecran.EPARGNE) }
            } else {
                // Reaching the goal clears the stored result. If the user comes back to this
                // screen, no stale result is shown.
                EcranMettreDeCote(
                    fiche = objectif,
                    aujourdhui = epargneEtat.aujourdhui,
                    devise = epargneEtat.devise,
                    photo = objectif.objectif.photo?.let { photosEpargne[it] },
                    // Le dernier versement, seulement s'il concerne cet objectif.
                    reponse = versement?.takeIf { it.objectifId == objectif.objectif.id },
                    surVerser = { pesee ->
                        vm.verserEpargne(
                            objectif.objectif.id, pesee, surMessage
                        ) { resultat ->
                            // Objectif atteint : la fête prend l'écran.
                            if (resultat.ecart == Ecart.Atteint) { versement = null; allerA(Ecran.EPARGNE_FETE) }
                            else versement = resultat
                        }
                    },
                    // Baisser les versements prévus.
                    surBaisser = { pesee -> vm.baisserVersements(objectif.objectif.id, pesee) },
                    surRetour = {
                        versement = null
                        // Retour à l'écran d'où le versement a été ouvert.
                        allerA(gestes.retourVerser())
                    },
                )
            }
        }
        Ecran.EPARGNE_REPRENDRE -> {
            if (objectif == null) {
                LaunchedEffect(Unit) { allerA(Ecran.EPARGNE) }
            } else {
                // The stored result is only shown for this goal, as on the deposit screen.
                // surPrevenirTemoin is null when the witness has no number.
                EcranReprendre(
                    fiche = objectif,
                    aujourdhui = epargneEtat.aujourdhui,
                    devise = epargneEtat.devise,
                    photo = objectif.objectif.photo?.let { photosEpargne[it] },
                    resultat = reprise?.takeIf { it.objectifId == objectif.objectif.id },
                    // Le résultat reste affiché pour rédiger la relance.
                    surReprendre = { poids -> vm.reprendreEpargne(objectif.objectif.id, poids, surMessage) { reprise = it } },
                    // La relance au témoin par WhatsApp, s'il a un numéro.
                    surPrevenirTemoin = objectif.objectif.temoinNumero?.let { numero ->
                        { message -> envoyerWhatsApp(numero, message) }
                    },
                    surRetour = { reprise = null; allerA(Ecran.EPARGNE_FICHE) },
                )
            }
        }
        Ecran.EPARGNE_FETE -> {
            if (objectif == null) {
                LaunchedEffect(Unit) { allerA(Ecran.EPARGNE) }
            } else {
                // The celebration screen needs the goal. Without it, it falls back to the list.
                EcranFeteObjectif(
                    fiche = objectif,
                    devise = epargneEtat.devise,
                    // Le prénom vient du profil.
                    prenom = nomProfil,
                    surPartager = gestes.partager,
                    surRetour = { allerA(Ecran.EPARGNE) },
                )
            }
        }
        Ecran.EPARGNE_RETARD -> {
            // The retard value is kept in a local, so the null check carries over to the
            // EcranRetard call.
            val retard = objectif?.retard
            // Both checks are needed: the goal can exist with no retard, and that case also
            // returns to the fiche.
            if (objectif == null || retard == null) {
                // Pas de retard ou plus d'objectif : retour à la fiche.
                LaunchedEffect(Unit) { allerA(Ecran.EPARGNE_FICHE) }
            } else {
                EcranRetard(
                    fiche = objectif,
                    retard = retard,
                    aujourdhui = epargneEtat.aujourdhui,
                    devise = epargneEtat.devise,
                    photo = objectif.objectif.photo?.let { photosEpargne[it] },
                    // Rattraper le retard, puis retour à la fiche.
                    surRattraper = {
                        vm.rattraperEpargne(objectif.objectif.id) { message ->
                            surMessage(message)
                            // Navigation waits for the view model callback, so the message is
                            // shown before leaving.
                            allerA(Ecran.EPARGNE_FICHE)
                        }
                    },
                    // Repousser l'échéance, puis retour à la fiche.
                    surRepousser = {
                        vm.repousserEpargne(objectif.objectif.id) { message ->
                            surMessage(message)
                            allerA(Ecran.EPARGNE_FICHE)
                        }
                    },
                    surRetour = { allerA(Ecran.EPARGNE_FICHE) },
                )
            }
        }
        else -> Unit
    }
}
