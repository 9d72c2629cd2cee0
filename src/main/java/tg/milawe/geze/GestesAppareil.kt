package tg.milawe.geze

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.ImprimanteConnue
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.TableauRapport

/**
 * Les gestes et effets de l'appareil dont la réalité dépend de la plateforme.
 */
class GestesAppareil(
    val demanderNotifications: () -> Unit,
    val restaurer: () -> Unit,
    val choisirDossierSauvegarde: () -> Unit,
    val enregistrerSauvegarde: () -> Unit,
    val exporterCsv: () -> Unit,
    val exporterXlsx: () -> Unit,
    val enregistrerPdf: () -> Unit,
    val relancer: (String) -> Unit,
    val partagerTicket: (String) -> Unit,
    val prevenirLePatron: (String) -> Unit = {},
    val activerLectureSms: () -> Unit,
    val activerPrevenirSms: () -> Unit = {},
    val bluetoothAutorise: Boolean,
    val demanderBluetooth: () -> Unit,
    val imprimantesVues: List<ImprimanteConnue>,
    val relireImprimantes: () -> Unit = {},
    // Facultatif : null quand il n'y a pas de réglages Bluetooth à ouvrir.
    val ouvrirReglagesBluetooth: (() -> Unit)? = null,
    val envoyerWhatsApp: (numero: String, texte: String) -> Unit,
    // Facultatif : null quand l'envoi du reçu par WhatsApp n'est pas proposé.
    val envoyerRecuWhatsApp: ((numero: String, format: RecuPdf.FormatRecu, couleur: Boolean) -> Unit)? = null,
    val envoyerSms: (numero: String, texte: String) -> Unit,
    val appeler: (numero: String) -> Unit,
    val partagerCsv: () -> Unit,
    val partagerXlsx: () -> Unit,
    val partagerRecherche: () -> Unit,
    val partagerXlsxRecherche: (Set<ColonneExport>) -> Unit,
    val partagerRapport: (TableauRapport) -> Unit,
    val partagerRapportExcel: (TableauRapport) -> Unit,
    val partagerRapportPdf: (TableauRapport) -> Unit,
    val partagerSauvegarde: () -> Unit,
    val partagerRecu: (RecuPdf.FormatRecu, couleur: Boolean) -> Unit,
    val partagerPdfComplet: () -> Unit,
    val partagerPdfCompte: (nom: String) -> Unit,
    val partagerPdfRecherche: () -> Unit,
    val demanderEmpreinte: (enAcces: () -> Unit) -> Unit,
    val lancerChoixContact: (surChoix: (nom: String, numero: String) -> Unit) -> Unit,
    val scannerCode: (surCode: (String) -> Unit) -> Unit,
    val identiteGoogle: (String, (String?) -> Unit) -> Unit,
    val imprimerParLeTelephone: (PageDoc, cle: String) -> Unit,
    val horlogeMonotone: () -> Long,
    val RetourArriere: @Composable (visible: Boolean, au: () -> Unit) -> Unit,
    val ProtegerEcran: @Composable (Boolean) -> Unit,
    val IconesBarres: @Composable (clair: Boolean, rouleau: Boolean) -> Unit,
    val FondsBarres: @Composable (filet: Color, celebration: Color) -> Unit,
)
