/*
 * Bridges GezeViewModel state and GestesAppareil device actions to three screen composables:
 * account and licence, onboarding, and online backup. Each function collects view-model flows as
 * Compose state, passes them positionally to its screen, and turns the screen's callbacks into
 * view-model calls. Google actions follow one pattern: they run only when compteLicence.clientId
 * is non-null. debuterConnexionGoogle is called first, and gestes.identiteGoogle asks for an
 * identity. A null identity ends in annulerConnexionGoogle. Where avecLeJetonGoogle is used, it
 * gets the interactive identity request as a lambda and a last lambda that takes a jeton directly.
 */
package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import tg.milawe.geze.domain.RoleAppareil
import tg.milawe.geze.ui.AccueilGoogle
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.ecrans.EcranMonCompte
import tg.milawe.geze.ui.ecrans.EcranSauvegardeEnLigne
import tg.milawe.geze.ui.ecrans.EcranOnboarding

/** Mon compte : licence, activité, compte Google. */
@Composable
fun EcranLicenceNav(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    surMessage: (String) -> Unit,
    surRetour: () -> Unit,
    surEcrans: () -> Unit = {},
) {
    // Each collected flow triggers recomposition when it changes, so the screen always receives
    // current values.
    val licence by vm.licence.collectAsState()
    val essai by vm.essai.collectAsState()
    val compteLicence by vm.compteLicence.collectAsState()
    val activite by vm.activite.collectAsState()
    val suivi by vm.suivi.collectAsState()
    val compte by vm.monCompte.collectAsState()
    val nomProfil by vm.nomProfil.collectAsState()
    // Rechargé à chaque ouverture de l'écran.
    LaunchedEffect(Unit) { vm.chargerMonCompte() }
    // Le compte Google de la licence aussi : son identifiant client, et le compte déjà connecté.
    LaunchedEffect(Unit) { vm.ouvrirCompteLicence() }
    EcranMonCompte(
        licence,
        vm.numeroAppareil,
        essai,
        suivi,
        compteLicence,
        compte,
        vm.estUneCaisse(),
        nomProfil,
        vm.maintenantPourLEcran(),
        { code ->
            val etaitActif = activite
            // etaitActif is captured before activation because activerLicence may change the
            // activity. The check then reads vm.activite.value directly, since the collected
            // activite would still hold the old value inside this lambda.
            val resultat = vm.activerLicence(code)
            // Une licence activée peut changer l'activité : on le signale.
            if (resultat is tg.milawe.geze.domain.LectureCode.Bon && vm.activite.value != etaitActif) {
                surMessage("Gézé passe en ${vm.activite.value.nom}.")
            }
            // The read result goes back to the screen so it can show whether the code was
            // accepted.
            resultat
        },
        surRetour,
        {
            // Without a Google client identifier this button does nothing.
            val idGoogle = compteLicence.clientId
            if (idGoogle != null) {
                vm.debuterConnexionGoogle()
                gestes.identiteGoogle(idGoogle) { identite ->
                    if (identite != null) vm.connecterCompte(identite)
                    else vm.annulerConnexionGoogle()
                }
            }
        },
        { modules, unite, nombre ->
            vm.demanderMaLicence(modules, unite, nombre)
        },
        { vm.deconnecterCompte() },
        {
            val idGoogle = compteLicence.clientId
            if (idGoogle != null) {
                // Both branches pass true as the second argument to connecterCompte, so the token
                // path and the interactive path end in the same call.
                vm.avecLeJetonGoogle(
                    idGoogle,
                    {
                        gestes.identiteGoogle(idGoogle) { identite ->
                            if (identite != null) vm.connecterCompte(identite, true)
                            else vm.annulerConnexionGoogle()
                        }
                    },
                ) { jeton -> vm.connecterCompte(jeton, true) }
            }
        },
        { boutique ->
            val idGoogle = compteLicence.clientId
            if (idGoogle != null) {
                // Same two-path shape as the reconnection above, but it ends in
                // recupererMesDonnees for the chosen boutique.
                vm.avecLeJetonGoogle(
                    idGoogle,
                    {
                        gestes.identiteGoogle(idGoogle) { identite ->
                            if (identite != null) vm.recupererMesDonnees(identite, boutique)
                            else vm.annulerConnexionGoogle()
                        }
                    },
                ) { jeton -> vm.recupererMesDonnees(jeton, boutique) }
            }
        },
        { code -> vm.libererPlace(code) },
        { vm.demanderTelephoneDePlus() },
        surEcrans,
        {
            // The prefilled message carries the device number, so a reply can be tied to this
            // device.
            gestes.envoyerWhatsApp(
                "22800000000",
                "Bonjour Gézé, je vous écris depuis Mon compte. " +
                    "Mon numéro d'appareil : ${vm.numeroAppareil}.",
            )
        },
        {
            val idGoogle = compteLicence.clientId
            // Unlike the other Google actions, a missing client identifier here shows a message
            // instead of silently doing nothing.
            if (idGoogle == null) {
                vm.direCompteLicence(
                    "La connexion à Google n'est pas joignable pour le moment : rien n'a été supprimé. " +
                        "Réessayez avec du réseau, ou écrivez à contact@boutique.example.",
                )
            } else {
                vm.debuterConnexionGoogle()
                gestes.identiteGoogle(idGoogle) { identite ->
                    if (identite != null) vm.supprimerCompte(identite)
                    else vm.annulerConnexionGoogle()
                }
            }
        },
    )
}

/** L'accueil : pose le nom, le rôle, l'activité, la devise et la photo de la boutique. */
@Composable
fun EcranOnboardingNav(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    retenu: Boolean,
    surRetenir: (Boolean) -> Unit,
    surEntrer: () -> Unit,
) {
    val photo by vm.photoProfil.collectAsState()
    val compteLicence by vm.compteLicence.collectAsState()
    val nomGoogle by vm.nomGoogle.collectAsState()
    val ceQuiEstRevenu by vm.ceQuiEstRevenu.collectAsState()
    // compte and compteLicence refer to the same state value. The effect keys read from compte,
    // while its body reads compteLicence.
    val compte = compteLicence
    // L'identifiant client Google, lu à l'ouverture de l'accueil comme à celle du compte.
    LaunchedEffect(Unit) { vm.ouvrirCompteLicence() }
    // The effect reruns whenever retenu, enCours or confirmation changes. For example, with retenu
    // true, enCours turning false and confirmation still null, surRetenir(false) is called.
    LaunchedEffect(retenu, compte.enCours, compte.confirmation) {
        // Connexion finie sans confirmation : on ne retient plus.
        if (retenu && !compteLicence.enCours && compteLicence.confirmation == null) surRetenir(false)
    }
    // L'accueil Google n'apparaît qu'avec un identifiant client Google.
    val accueilGoogle = compte.clientId?.let {
        // The result is null when clientId is null. Its last argument is true only while retenu
        // holds and a confirmation is pending.
        AccueilGoogle(
            compte.enCours,
            compte.compte.email,
            nomGoogle,
            compte.compte.recuperables,
            compte.message,
            retenu && compte.confirmation != null,
        )
    }
    EcranOnboarding(
        photo,
        vm::definirPhotoProfil,
        accueilGoogle,
        {
            val idGoogle = compteLicence.clientId
            if (idGoogle != null) {
                vm.debuterConnexionGoogle()
                gestes.identiteGoogle(idGoogle) { identite ->
                    if (identite != null) vm.connecterCompte(identite)
                    else vm.annulerConnexionGoogle()
                }
            }
        },
        { depuis ->
            val idGoogle = compteLicence.clientId
            if (idGoogle != null) {
                // The role is set to PATRON and retenu to true before recovery begins. If the
                // connection then finishes without a confirmation, the effect above clears retenu
                // again.
                vm.choisirRole(RoleAppareil.PATRON)
                surRetenir(true)
                vm.avecLeJetonGoogle(
                    idGoogle,
                    {
                        gestes.identiteGoogle(idGoogle) { identite ->
                            if (identite != null) vm.recupererMesDonnees(identite, depuis)
                            else vm.annulerConnexionGoogle()
                        }
                    },
                ) { jeton -> vm.recupererMesDonnees(jeton, depuis) }
            }
        },
        ceQuiEstRevenu,
        surEntrer,
        gestes.RetourArriere,
        { role, activite, devise, identite ->
            identite?.let(vm::definirNomProfil)
            // These settings are applied in this order. The profile name changes only when
            // identite is non-null.
            vm.choisirRole(role)
            vm.choisirActivite(activite)
            vm.choisirDevise(devise)
        },
    )
}

/** La sauvegarde en ligne : installe, ou branche ce téléphone à une caisse. */
@Composable
fun EcranSauvegardeEnLigneNav(
    vm: GezeViewModel,
    gestes: GestesAppareil,
    surRetour: () -> Unit,
) {
    val suivi by vm.suivi.collectAsState()
    val activite by vm.activite.collectAsState()
    val compteLicence by vm.compteLicence.collectAsState()
    // The third argument is true only when the licence account has an email.
    EcranSauvegardeEnLigne(
        suivi,
        activite,
        compteLicence.compte.email != null,
        { adresse, code -> vm.appairerSuivi(adresse, code) },
        { adresse, defi -> vm.rejoindreBoutique(adresse, defi) },
        { adresse, boutique -> vm.demanderBranchement(adresse, boutique) },
        { vm.venirAuxNouvelles() },
        gestes.scannerCode,
        { vm.envoyerSuiviMaintenant() },
        { vm.toutRenvoyerSuivi() },
        { vm.restaurerDepuisServeur() },
        { vm.debrancherSuivi() },
        { aussi -> vm.definirPersonnelAussi(aussi) },
        { vm.arreterSuiviQuandMeme() },
        { vm.activerParLeCompte() },
        { gestes.prevenirLePatron(vm.messagePourLePatron()) },
        surRetour,
    )
}
