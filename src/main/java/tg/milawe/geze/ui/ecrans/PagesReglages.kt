package tg.milawe.geze.ui.ecrans

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import tg.milawe.geze.ui.composants.BlocAlertes
import tg.milawe.geze.ui.composants.BlocImprimante
import tg.milawe.geze.ui.composants.BlocLectureSms
import tg.milawe.geze.ui.composants.BlocSignalVente
import tg.milawe.geze.ui.composants.BlocTicket
import tg.milawe.geze.ui.composants.BlocVerrouillage
import tg.milawe.geze.ui.composants.IlAlertes
import tg.milawe.geze.ui.composants.IlImprimanteGrande
import tg.milawe.geze.ui.composants.IlLectureSms
import tg.milawe.geze.ui.composants.IlSignalVente
import tg.milawe.geze.ui.composants.IlTicket
import tg.milawe.geze.ui.composants.IlVerrouillage
import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.domain.LogoTicket
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.ui.LectureSmsEtat
import tg.milawe.geze.ui.composants.PageReglage

// Illustrations shown on the settings pages, each drawn into the given modifier.
internal val ILLUSTRATIONS_REGLAGES: List<@Composable (Modifier) -> Unit> = listOf(
    @Composable { m: Modifier -> IlTicket(m) },
    @Composable { m: Modifier -> IlImprimanteGrande(m) },
    @Composable { m: Modifier -> IlSignalVente(m) },
    @Composable { m: Modifier -> IlVerrouillage(m) },
    @Composable { m: Modifier -> IlLectureSms(m) },
    @Composable { m: Modifier -> IlAlertes(m) },
)

/** ----- Sous-écran « Ticket » — en-tête, lieu, textes et logo du ticket. ----- */
@Composable
fun EcranTicket(
    nomBoutique: String, lieu: String, sousTitreTicket: String, piedTicket: String,
    logoBoutique: Boolean,
    surChoisirLogo: (String) -> Unit,
    surNomBoutique: (String) -> Unit, surLieu: (String) -> Unit,
    surSousTitreTicket: (String) -> Unit, surPiedTicket: (String) -> Unit,
    surEffacerLogo: () -> Unit, surRetour: () -> Unit,
    logoImprime: Boolean = false, surLogoImprime: (Boolean) -> Unit = {},
    tailleLogo: LogoTicket.Taille = LogoTicket.Taille.MOYEN,
    surTailleLogo: (LogoTicket.Taille) -> Unit = {},
) {
    PageReglage(
        titre = "Ticket",
        illustration = ILLUSTRATIONS_REGLAGES[0],
        surRetour = surRetour,
        etat = if (nomBoutique.isBlank()) "Sans en-tête" else nomBoutique,
        etatAppuye = nomBoutique.isNotBlank(),
    ) {
        // The logo print flag and size have defaults, so callers that do not handle them get no
        // logo printing at medium size.
        BlocTicket(
            nomBoutique = nomBoutique, lieu = lieu,
            sousTitreTicket = sousTitreTicket, piedTicket = piedTicket,
            surChoisirLogo = surChoisirLogo,
            logoBoutique = logoBoutique,
            surNomBoutique = surNomBoutique, surLieu = surLieu,
            surSousTitreTicket = surSousTitreTicket,
            surPiedTicket = surPiedTicket, surEffacerLogo = surEffacerLogo,
            logoImprime = logoImprime, surLogoImprime = surLogoImprime,
            tailleLogo = tailleLogo, surTailleLogo = surTailleLogo,
        )
    }
}

/** ----- Sous-écran « Imprimante » — Bluetooth + papier + test. ----- */
@Composable
fun EcranImprimante(
    bluetoothAutorise: Boolean, imprimantes: List<ImprimanteConnue>,
    imprimanteAdresse: String?, imprimanteNom: String, largeurPapierMm: Int,
    surAutoriserBluetooth: () -> Unit,
    surChoisirImprimante: (ImprimanteConnue) -> Unit,
    surOublierImprimante: () -> Unit, surTesterImprimante: () -> Unit,
    surLargeurPapier: (Int) -> Unit, surRetour: () -> Unit,
    surActualiser: () -> Unit = {}, surAssocier: (() -> Unit)? = null,
) {
    PageReglage(
        titre = "Imprimante",
        illustration = ILLUSTRATIONS_REGLAGES[1],
        surRetour = surRetour,
        etat = if (imprimanteNom.isBlank()) "Aucune imprimante choisie" else imprimanteNom,
        etatAppuye = imprimanteNom.isNotBlank(),
    ) {
        // surAssocier is passed on unchanged, even when null. surActualiser defaults to doing
        // nothing.
        BlocImprimante(
            bluetoothAutorise = bluetoothAutorise, imprimantes = imprimantes,
            imprimanteAdresse = imprimanteAdresse, imprimanteNom = imprimanteNom,
            largeurPapierMm = largeurPapierMm,
            surAutoriserBluetooth = surAutoriserBluetooth,
            surChoisirImprimante = surChoisirImprimante,
            surOublierImprimante = surOublierImprimante,
            surTesterImprimante = surTesterImprimante,
            surLargeurPapier = surLargeurPapier,
            surActualiser = surActualiser, surAssocier = surAssocier,
        )
    }
}

/** ----- Sous-écran « Signal de vente » — bip + vibration. ----- */
@Composable
fun EcranSignalVente(
    sonVente: Boolean, vibrationVente: Boolean,
    surSonVente: (Boolean) -> Unit, surVibrationVente: (Boolean) -> Unit,
    surRetour: () -> Unit,
) {
    PageReglage(
        titre = "Signal de vente",
        illustration = ILLUSTRATIONS_REGLAGES[2],
        surRetour = surRetour,
        etat = when {
            // The combined case must come first, or "Bip seul" would also catch sound plus
            // vibration.
            sonVente && vibrationVente -> "Bip et vibration"
            sonVente -> "Bip seul"
            vibrationVente -> "Vibration seule"
            else -> "Aucun signal"
        },
        etatAppuye = sonVente || vibrationVente,
    ) {
        BlocSignalVente(sonVente, vibrationVente, surSonVente, surVibrationVente)
    }
}

/** ----- Sous-écran « Verrouillage » — verrou et protection des montants. ----- */
@Composable
fun EcranVerrouillage(
    verrouActif: Boolean, verrouDisponible: Boolean,
    masquerMontants: Boolean, verrouMontants: Boolean, capturesBloquees: Boolean,
    surVerrou: (Boolean) -> Unit, surMasquerMontants: (Boolean) -> Unit,
    surVerrouMontants: (Boolean) -> Unit, surRetour: () -> Unit,
) {
    PageReglage(
        titre = "Verrouillage",
        illustration = ILLUSTRATIONS_REGLAGES[3],
        surRetour = surRetour,
        etat = buildList {
            // Each enabled toggle adds one placeholder so that only the list size matters.
            // capturesBloquees and verrouDisponible are not counted, so with verrouActif and
            // masquerMontants on the label reads "2 protections activées".
            if (verrouActif) add(null)
            if (masquerMontants) add(null)
            if (verrouMontants) add(null)
        }.let { p ->
            when (p.size) {
                // Zero, one and several get their own wording so the French singular and plural
                // stay correct, for example "3 protections activées".
                0 -> "Aucune protection activée"
                1 -> "1 protection activée"
                else -> "${p.size} protections activées"
            }
        },
        etatAppuye = verrouActif || masquerMontants || verrouMontants,
    ) {
        BlocVerrouillage(
            verrouActif = verrouActif, verrouDisponible = verrouDisponible,
            masquerMontants = masquerMontants, verrouMontants = verrouMontants,
            capturesBloquees = capturesBloquees,
            surVerrou = surVerrou,
            surMasquerMontants = surMasquerMontants,
            surVerrouMontants = surVerrouMontants,
        )
    }
}

/** ----- Sous-écran « Lecture des SMS » — activation et état de la lecture. ----- */
@Composable
fun EcranLectureSms(
    lectureSms: LectureSmsEtat,
    surActiverLectureSms: (Boolean) -> Unit,
    surActiverPrevenirSms: (Boolean) -> Unit = {},
    surRetour: () -> Unit,
) {
    // The order matters: a switched-off reading shows "Éteinte" even when Android has refused
    // permission. Suggestions are only counted once the reading is both active and authorised,
    // which is also the condition for etatExiste.
    val intitule = when {
        !lectureSms.actif -> "Éteinte"
        !lectureSms.autorisee -> "Bloquée par Android"
        lectureSms.suggestions.isEmpty() -> "Allumée · rien à ranger"
        lectureSms.suggestions.size == 1 -> "1 opération à ranger"
        else -> "${lectureSms.suggestions.size} opérations à ranger"
    }
    PageReglage(
        titre = "Lecture des SMS",
        illustration = ILLUSTRATIONS_REGLAGES[4],
        surRetour = surRetour,
        etat = intitule, etatAppuye = lectureSms.actif && lectureSms.autorisee,
    ) {
        BlocLectureSms(lectureSms, surActiverLectureSms, surActiverPrevenirSms)
    }
}

/** ----- Sous-écran « Alertes » — les bilans. -----
 * À l'entrée, affiche l'état global (X bilans activés). */
@Composable
fun EcranAlertes(
    bilansActifs: Set<RythmeBilan>,
    chiffresDansLaNotification: Boolean,
    surBilan: (RythmeBilan, Boolean) -> Unit,
    surRetour: () -> Unit,
) {
    PageReglage(
        titre = "Alertes",
        illustration = ILLUSTRATIONS_REGLAGES[5],
        surRetour = surRetour,
        etat = when (bilansActifs.size) {
            0 -> "Aucun bilan activé"
            1 -> "1 bilan activé"
            else -> "${bilansActifs.size} bilans activés"
        },
        etatAppuye = bilansActifs.isNotEmpty(),
    ) {
        BlocAlertes(bilansActifs, chiffresDansLaNotification, surBilan)
    }
}
