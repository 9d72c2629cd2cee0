/*
 * Connects the Compose UI to the Android system. MainActivity turns launch intents into a few
 * state flows. AppGeze reads those flows and clears them through the callbacks it is given.
 * gestesAndroid builds the single GestesAppareil of device actions handed to AppGeze. Each
 * remember helper wraps one system facility (document picker, share sheet, WhatsApp, SMS, dialer,
 * biometric prompt, permission request) in a remembered lambda. Helpers that wait for an activity
 * result store the pending callback just before launching, then take and clear it in the result
 * handler. Failures are caught with runCatching and reported as a short text through surMessage,
 * which MainActivity shows as a Toast.
 */
package tg.milawe.geze

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.io.OutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tg.milawe.geze.data.IdentiteGoogle
import tg.milawe.geze.data.ImpressionDocument
import tg.milawe.geze.data.RaccourcisAndroid
import tg.milawe.geze.data.RapportPdf
import tg.milawe.geze.data.SecoursGoogle
import tg.milawe.geze.data.TableauPdf
import tg.milawe.geze.domain.Bilans
import tg.milawe.geze.domain.ColonneExport
import tg.milawe.geze.domain.EnvoiWhatsApp
import tg.milawe.geze.domain.ExportCsv
import tg.milawe.geze.domain.PageDoc
import tg.milawe.geze.domain.RecuPdf
import tg.milawe.geze.domain.RythmeBilan
import tg.milawe.geze.domain.TableauRapport
import tg.milawe.geze.domain.TypeOperation
import tg.milawe.geze.travail.NotificationSms
import tg.milawe.geze.travail.RappelsEpargne
import tg.milawe.geze.ui.GezeViewModel
import tg.milawe.geze.ui.composants.LocalNouveauteVue
import tg.milawe.geze.ui.formatMontant

/**
 * Keeps one pending request per kind in a MutableStateFlow. The UI receives each one as a value
 * plus a reset lambda, and the reset is what marks the request as handled. Because the flows are
 * instance fields, a recreated activity starts with every request at its default.
 */
class MainActivity : FragmentActivity() {

    /**
     * Operation type asked for by a launcher shortcut, null when none is pending.
     */
    private val raccourci = MutableStateFlow<TypeOperation?>(null)
    /**
     * Report rhythm asked for by the intent, null when none is pending.
     */
    private val bilan = MutableStateFlow<RythmeBilan?>(null)
    /**
     * True while an A_RANGER request waits for the UI; only AppGeze's reset callback sets it back
     * to false.
     */
    private val aRanger = MutableStateFlow(false)
    /**
     * Pending savings request, built by epargneDemandee.
     */
    private val epargne = MutableStateFlow<DemandeEpargne?>(null)
    /**
     * True while a SAUVEGARDE_EN_LIGNE request waits for the UI.
     */
    private val sauvegardeEnLigne = MutableStateFlow(false)

    /** Le rythme de bilan demandé par l'intent, ou null. */
    private fun bilanDemande(intent: Intent): RythmeBilan? =
        Bilans.rythmePour(intent.action, intent.getStringExtra("rythme"))

    /** La demande d'épargne portée par l'intent, ou null. */
    private fun epargneDemandee(intent: Intent): DemandeEpargne? {
        // Any other action yields null. onNewIntent relies on this to keep an earlier savings
        // request in place.
        if (intent.action != "tg.milawe.geze.EPARGNE") return null
        // Ferme la notification d'épargne.
        NotificationManagerCompat.from(this).cancel(RappelsEpargne.ID)
        // A missing or unknown "quoi" extra falls back to LISTE. For example, "fiche" gives FICHE
        // and "autre" gives LISTE.
        val quoi = when (intent.getStringExtra("quoi")) {
            "verser" -> QuoiEpargne.VERSER
            "fiche" -> QuoiEpargne.FICHE
            else -> QuoiEpargne.LISTE
        }
        // The "objectif" extra may be absent, in which case the target stays null.
        return DemandeEpargne(
            quoi,
            intent.getStringExtra("objectif"),
        )
    }

    /**
     * Reads the launch intent into the flows, then hands the flows and the device actions to
     * AppGeze.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // appGraph is read once here and passed to the view-model factory below.
        val graphe = appGraph
        // Publie les raccourcis de saisie.
        RaccourcisAndroid.publier(this)
        // On ne consomme ces demandes qu'au lancement, pas à la recréation
        // de l'activité.
        if (savedInstanceState == null) {
            // Ouverture lancée depuis un raccourci
            raccourci.value = RaccourcisAndroid.typeDemande(intent)
            // When the intent carries no report request, this yields null, so the flow simply
            // stays empty.
            bilan.value = bilanDemande(intent)
            // Only this exact action sets the flag; every other launch leaves it false.
            aRanger.value = intent.action == "tg.milawe.geze.A_RANGER"
            // Besides building the request, this cancels the savings notification when the action
            // matches.
            epargne.value = epargneDemandee(intent)
            // Same action check as in onNewIntent, so a launch and a re-delivery behave alike.
            sauvegardeEnLigne.value =
                intent.action == "tg.milawe.geze.SAUVEGARDE_EN_LIGNE"
        }

        // Everything below is recomposed from the flows collected here, so setting a flow from
        // onNewIntent updates the screen.
        setContent {
            // viewModel() returns the same GezeViewModel for this activity across recompositions
            // and configuration changes, so state survives rotation.
            val model: GezeViewModel = viewModel(factory = FabriqueViewModel(graphe))
            // Any composable below can read LocalNouveauteVue and invoke it to reach
            // model.nouveauteVue().
            CompositionLocalProvider(LocalNouveauteVue provides { model.nouveauteVue() }) {
                // Every UI message goes through this lambda, so callers need not care which thread
                // they run on.
                val afficherMessage: (String) -> Unit = { message ->
                    // Le message se montre sur le fil principal, d'où qu'il vienne (la fin d'une impression).
                    runOnUiThread {
                        // The Toast is tied to the activity, which is captured by the lambda.
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                    }
                }
                // Arguments are positional and must follow AppGeze's parameter order. Each request
                // is passed as its current value followed by the lambda that resets it.
                AppGeze(
                    model,
                    raccourci.collectAsState().value,
                    { raccourci.value = null },
                    bilan.collectAsState().value,
                    { bilan.value = null },
                    aRanger.collectAsState().value,
                    { aRanger.value = false },
                    epargne.collectAsState().value,
                    { epargne.value = null },
                    sauvegardeEnLigne.collectAsState().value,
                    { sauvegardeEnLigne.value = false },
                    afficherMessage,
                    gestesAndroid(model, afficherMessage)
                )
            }
        }
    }

    // Nouvelle demande alors que l'activité est déjà ouverte.
    override fun onNewIntent(intent: Intent) {
        // Calling super first keeps FragmentActivity's own handling of the new intent intact.
        super.onNewIntent(intent)
        // Keeps getIntent() on the newest request.
        setIntent(intent)
        // Shortcut and report requests are overwritten even with null, so an intent without a
        // shortcut clears one still pending.
        raccourci.value = RaccourcisAndroid.typeDemande(intent)
        // A new intent without a report request empties any report request still waiting.
        bilan.value = bilanDemande(intent)
        // Flags only go from false to true here; clearing them is left to the UI callbacks.
        if (intent.action == "tg.milawe.geze.A_RANGER") aRanger.value = true
        // A null result leaves the previous savings request untouched. A matching action still
        // cancels the savings notification.
        epargneDemandee(intent)?.let { epargne.value = it }
        if (intent.action == "tg.milawe.geze.SAUVEGARDE_EN_LIGNE") {
            // Set only on the matching action, so unrelated intents never cancel a pending online
            // save.
            sauvegardeEnLigne.value = true
        }
    }

    // Geze à l'écran : les notifications de SMS sont effacées.
    override fun onStart() {
        // gezeALEcran stays true from onStart to onStop, that is, while the activity is visible.
        super.onStart()
        // The flag is raised before the SMS notifications are cleared.
        NotificationSms.gezeALEcran = true
        // Clears SMS notifications already shown, now that the screen is visible.
        NotificationSms.effacer(this)
    }

    /**
     * Mirror of onStart; lowering the flag ends the visible period.
     */
    override fun onStop() {
        // The flag is lowered before super.onStop, so it is already false while the activity
        // stops.
        NotificationSms.gezeALEcran = false
        super.onStop()
    }
}


/** Type MIME d'un classeur Excel. */
const val MIME_XLSX =
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

/** Demande la permission de notifier (Android 13 et plus). */
@Composable
fun rappelDemandeNotifications(surMessage: (String) -> Unit): () -> Unit {
    // The branch depends only on the SDK level, so the same remember calls happen on every
    // recomposition. Below Android 13 the returned action does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return remember { { } }
    // The context is captured by the returned lambda to check the permission at call time.
    val contexte = LocalContext.current
    // Only a refusal produces a message; a grant stays silent.
    val surResultat =
        remember(surMessage) {
            { accorde: Boolean ->
                if (!accorde) {
                    surMessage(
                        "Rappels notés. Android bloque les notifications de Gézé — à autoriser dans les réglages du téléphone.",
                    )
                }
            }
        }
    // The launcher is registered on every composition of this helper, so the helper must be called
    // unconditionally.
    val lanceur =
        androidx.activity.compose.rememberLauncherForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
            surResultat,
        )
    // The permission request is launched only when POST_NOTIFICATIONS is not already granted. If
    // it is, calling the returned lambda does nothing.
    return remember(contexte, lanceur) {
        {
            if (ContextCompat.checkSelfPermission(
                    contexte,
                    android.Manifest.permission.POST_NOTIFICATIONS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                lanceur.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}

/**
 * Demande le déverrouillage du téléphone avant de lancer l'action.
 */
@Composable
fun rememberDemandeVerrou(): (() -> Unit) -> Unit {
    // The biometric prompt needs a FragmentActivity, which the cast checks for.
    val activite = LocalActivity.current as? FragmentActivity
    // Without a FragmentActivity, the returned function drops the action without running it.
    if (activite == null) return remember { { _: () -> Unit -> } }

    // Main-thread executor, so the success callback runs on the UI thread.
    val executeur = remember(activite) { ContextCompat.getMainExecutor(activite) }
    // L'action à lancer une fois le déverrouillage réussi.
    val enAttente = remember { mutableStateOf<(() -> Unit)?>(null) }
    // Built once per activity. Only onAuthenticationSucceeded is overridden, so errors and failed
    // attempts run nothing.
    val invite =
        remember(activite) {
            BiometricPrompt(
                activite,
                executeur,
                object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(
                        resultat: BiometricPrompt.AuthenticationResult,
                    ) {
                        // The action is taken and cleared before it runs, so a second success
                        // cannot run it again.
                        val action = enAttente.value
                        enAttente.value = null
                        action?.invoke()
                    }
                },
            )
        }
    // Built once, since nothing in it depends on composition values.
    val parametres =
        remember {
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("Gézé")
                .setSubtitle("Déverrouillez pour voir vos comptes")
                // Le PIN ou le schéma du téléphone est accepté aussi.
                .apply {
                    // On Android 11 and later, weak biometrics and the device credential are
                    // allowed together.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        setAllowedAuthenticators(
                            BiometricManager.Authenticators.BIOMETRIC_WEAK or
                                BiometricManager.Authenticators.DEVICE_CREDENTIAL,
                        )
                    } else {
                        // Older versions only have the deprecated switch for accepting the PIN,
                        // pattern or password.
                        @Suppress("DEPRECATION")
                        setDeviceCredentialAllowed(true)
                    }
                }
                .build()
        }
    // The returned lambda decides at each call whether a prompt is needed.
    return remember(activite, invite, parametres) {
        { sur_succes: () -> Unit ->
            val capacite = BiometricManager.from(activite)
            // True for any canAuthenticate status other than BIOMETRIC_SUCCESS for weak
            // biometrics.
            val sans_garde =
                capacite.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) !=
                    BiometricManager.BIOMETRIC_SUCCESS
            // Sans biométrie ni écran verrouillé, l'invite n'a rien à proposer :
            // l'action passe directement.
            val pas_de_verrou =
                sans_garde &&
                    !runCatching {
                        // If KeyguardManager is missing or throws, the device is treated as having
                        // no screen lock.
                        activite.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true
                    }.getOrDefault(false)
            // With no usable biometrics and no lock, the action runs at once. With either one
            // present, the prompt is shown first.
            if (pas_de_verrou) {
                sur_succes()
            } else {
                // One slot only: a new call before success replaces the waiting action.
                enAttente.value = sur_succes
                // Une erreur de `authenticate` est ignorée.
                runCatching { invite.authenticate(parametres) }
            }
        }
    }
}

/**
 * Enregistre un fichier là où le patron le choisit, par le sélecteur de documents d'Android.
 */
@Composable
fun rememberEnregistrerFichier(
    mime: String,
    surMessage: (String) -> Unit,
): (String, (OutputStream) -> Unit) -> Unit {
    // The context supplies the contentResolver used to open the chosen document.
    val contexte = LocalContext.current
    // Holds the writer between launch and result. A second save launched before the first returns
    // replaces the first writer.
    val en_attente = remember { mutableStateOf<((OutputStream) -> Unit)?>(null) }
    val surDocument =
        remember(contexte, surMessage) {
            { uri: Uri? ->
                val ecrire = en_attente.value
                // Cleared first, so a later result cannot reuse this writer.
                en_attente.value = null
                // A null uri means the picker was cancelled; no message is shown then.
                if (uri != null && ecrire != null) {
                    // use closes the stream after the writer returns, even if the writer throws. A
                    // null stream is turned into an error, so it is reported as a failure.
                    val ecrit = runCatching {
                        contexte.contentResolver.openOutputStream(uri)?.use(ecrire)
                            ?: error("flux indisponible")
                    }
                    // Any exception, from opening the stream or from the writer, gives the failure
                    // text.
                    surMessage(
                        if (ecrit.isSuccess) "Enregistré dans votre téléphone"
                        else "L'enregistrement a échoué. Réessayez à un autre endroit.",
                    )
                }
            }
        }
    // The MIME type is fixed when the launcher is created, so each file type needs its own call to
    // this helper.
    val lanceur =
        rememberLauncherForActivityResult(
            ActivityResultContracts.CreateDocument(mime),
            surDocument,
        )
    // The returned lambda takes the suggested file name and the function that writes its bytes.
    return remember(lanceur) {
        { nom: String, ecrire: (OutputStream) -> Unit ->
            en_attente.value = ecrire
            // The name is only a suggestion shown in the picker; the user may change it.
            lanceur.launch(nom)
        }
    }
}

/**
 * Écrit le CSV dans le flux, encodé par [ExportCsv.enOctets].
 */
fun ecrireCsv(
    flux: OutputStream,
    contenu: String,
) {
    // The content is turned into bytes by ExportCsv.enOctets and written in a single call; the
    // caller closes the stream.
    flux.write(ExportCsv.enOctets(contenu))
}

/**
 * Partage un fichier (CSV, XLSX, PDF, PNG ou JSON) par la fiche de partage d'Android.
 */
@Composable
fun rememberPartagerCsv(surMessage: (String) -> Unit): (String, (OutputStream) -> Unit) -> Unit {
    // The cache directory under this context is where shared files are written.
    val contexte = LocalContext.current
    return remember(surMessage, contexte) {
        { nomFichier: String, ecrire: (OutputStream) -> Unit ->
            val tenté =
                runCatching {
                    // Emptying the exports folder before each share means it only ever holds the
                    // file of the latest share.
                    val dossier = java.io.File(contexte.cacheDir, "exports")
                    dossier.deleteRecursively()
                    dossier.mkdirs()
                    // The file keeps the caller's name, and that name decides the MIME type below.
                    val fichier = java.io.File(dossier, nomFichier)
                    // use closes the file stream once the writer returns.
                    fichier.outputStream().use(ecrire)
                    // The authority, packageName followed by ".fichiers", must match a
                    // FileProvider declared by the app, and that provider must expose the cache
                    // exports folder.
                    val uri =
                        androidx.core.content.FileProvider.getUriForFile(
                            contexte,
                            "${contexte.packageName}.fichiers",
                            fichier,
                        )
                    val intention =
                        android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                            // The type comes from the extension. For example, "rapport.xlsx" gives
                            // the spreadsheet type, and any unlisted extension, such as ".txt", is
                            // sent as text/csv.
                            type =
                                when {
                                    nomFichier.endsWith(".pdf") -> "application/pdf"
                                    nomFichier.endsWith(".png") -> "image/png"
                                    nomFichier.endsWith(".json") -> "application/json"
                                    nomFichier.endsWith(".xlsx") ->
                                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                                    else -> "text/csv"
                                }
                            // The receiving app gets the content URI, never a file path.
                            putExtra(android.content.Intent.EXTRA_STREAM, uri)
                            putExtra(android.content.Intent.EXTRA_SUBJECT, "Mes opérations Gézé")
                            // Without the read grant, the chosen app could not open the
                            // FileProvider URI.
                            addFlags(
                                android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION,
                            )
                        }
                    // The chooser is always shown, even if a default app exists for the type.
                    contexte.startActivity(
                        android.content.Intent.createChooser(intention, "Envoyer mes opérations"),
                    )
                }
            // Any exception, from writing the file to finding no app, gives this one message.
            if (tenté.isFailure) surMessage("Le partage n'a pas pu s'ouvrir.")
        }
    }
}

/** Partage le texte d'un ticket. */
@Composable
fun rememberPartagerTicket(surMessage: (String) -> Unit): (String) -> Unit =
    rememberPartagerTexte(
        titre = "Envoyer le ticket…",
        echec = "Aucune application pour envoyer le ticket.",
        surMessage = surMessage,
    )

@Composable
fun rememberPartagerTexte(
    titre: String,
    echec: String,
    surMessage: (String) -> Unit,
): (String) -> Unit {
    // titre, echec and surMessage are keys, so a caller passing new texts gets a fresh lambda.
    val contexte = LocalContext.current
    // Shared by the ticket, reminder and notice actions, which differ only in their titles and
    // failure texts.
    return remember(contexte, titre, surMessage, echec) {
        { texte: String ->
            val tenté =
                runCatching {
                    val intention =
                        android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(android.content.Intent.EXTRA_TEXT, texte)
                        }
                    contexte.startActivity(
                        android.content.Intent.createChooser(intention, titre),
                    )
                }
            // The failure text is the caller's, so each use can explain what could not be sent.
            if (tenté.isFailure) surMessage(echec)
        }
    }
}

/**
 * Ouvre la discussion WhatsApp du numéro, avec le texte pré-rempli.
 */
@Composable
fun rememberEnvoyerWhatsApp(surMessage: (String) -> Unit): (String, String) -> Unit {
    // The context starts the view intent.
    val contexte = LocalContext.current
    return remember(surMessage, contexte) {
        { numero: String, texte: String ->
            val adresse = "https://wa.me/$numero?text=${Uri.encode(texte)}"
            // Uri.encode escapes the text, so spaces, accents and line breaks survive as a query
            // parameter. The number is inserted as given.
            val tenté =
                runCatching {
                    // A plain view intent on a web link; the system decides whether an app or the
                    // browser handles it.
                    contexte.startActivity(
                        android.content.Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(adresse),
                        )
                    )
                }
            // Reached only when no activity can handle the link or starting it throws.
            if (tenté.isFailure) surMessage("Impossible d'ouvrir WhatsApp.")
        }
    }
}

/**
 * Partage un reçu (PDF ou PNG) directement dans WhatsApp ou WhatsApp Business,
 * sur la discussion du numéro.
 */
@Composable
fun rememberEnvoyerFichierWhatsApp(surMessage: (String) -> Unit): (String, String, (OutputStream) -> Unit) -> Unit {
    // The context provides the cache directory, the package manager and startActivity.
    val contexte = LocalContext.current
    return remember(surMessage, contexte) {
        { numero: String, nomFichier: String, ecrire: (OutputStream) -> Unit ->
            val tenté =
                runCatching {
                    // Same cache exports folder as rememberPartagerCsv. Either call empties it and
                    // leaves only its own file.
                    val dossier = java.io.File(contexte.cacheDir, "exports")
                    dossier.deleteRecursively()
                    dossier.mkdirs()
                    val fichier = java.io.File(dossier, nomFichier)
                    // The file is fully written and closed before any intent points at it.
                    fichier.outputStream().use(ecrire)
                    // Same FileProvider authority as the generic share, so both rely on one
                    // provider declaration.
                    val uri = androidx.core.content.FileProvider.getUriForFile(
                        contexte,
                        "${contexte.packageName}.fichiers",
                        fichier,
                    )
                    // Local builder, so the same file can be sent with or without a target
                    // package. Only names ending in ".png" get image/png; everything else is sent
                    // as PDF.
                    fun intention(jid: String?, paquet: String?) =
                        android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                            type = if (nomFichier.endsWith(".png")) "image/png" else "application/pdf"
                            putExtra(android.content.Intent.EXTRA_STREAM, uri)
                            // The URI is also put in ClipData, so the read grant covers it when
                            // the intent is handed over.
                            clipData = android.content.ClipData.newRawUri("", uri)
                            // The "jid" extra carries EnvoiWhatsApp.discussion's value and is
                            // added only when that value is non-null.
                            jid?.let { putExtra("jid", it) }
                            // Without a package, the intent can be handled by any app that accepts
                            // the type.
                            paquet?.let { setPackage(it) }
                            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    val jid = EnvoiWhatsApp.discussion(numero)
                    // Keeps the WhatsApp packages whose info the package manager can read. A
                    // lookup that throws counts as not installed.
                    val applis = listOf("com.whatsapp", "com.whatsapp.w4b").filter {
                        runCatching { contexte.packageManager.getPackageInfo(it, 0) }.isSuccess
                    }.toSet()
                    // Repli : la fiche de partage d'Android.
                    val repli = android.content.Intent.createChooser(
                        intention(jid, null),
                        "Envoyer le reçu",
                    )
                    // The choice depends on which packages were found. One package opens that app
                    // directly, both open a chooser offering the two apps, and none opens the
                    // generic share sheet.
                    when (val c = EnvoiWhatsApp.cible(applis)) {
                        is EnvoiWhatsApp.Cible.Une -> {
                            try {
                                // If the targeted app refuses the intent, the generic share sheet
                                // opens instead.
                                contexte.startActivity(intention(jid, c.paquet))
                            } catch (_: android.content.ActivityNotFoundException) {
                                contexte.startActivity(repli)
                            }
                        }
                        // The chooser offers the regular package, and EXTRA_INITIAL_INTENTS adds
                        // the Business package as an extra choice.
                        EnvoiWhatsApp.Cible.LesDeux -> contexte.startActivity(
                            android.content.Intent.createChooser(intention(jid, "com.whatsapp"), "Envoyer avec")
                                .putExtra(
                                    android.content.Intent.EXTRA_INITIAL_INTENTS,
                                    arrayOf<android.os.Parcelable>(intention(jid, "com.whatsapp.w4b")),
                                ),
                        )
                        // With neither app found, the generic share sheet still carries the jid
                        // extra.
                        EnvoiWhatsApp.Cible.Aucune -> contexte.startActivity(repli)
                    }
                }
            // Only errors not caught above reach here, such as a failed write or a failed chooser
            // start.
            if (tenté.isFailure) surMessage("Impossible d'ouvrir WhatsApp.")
        }
    }
}

/** Ouvre l'appli SMS avec le numéro et le texte pré-remplis. Pas d'envoi direct. */
@Composable
fun rememberEnvoyerSms(surMessage: (String) -> Unit): (String, String) -> Unit {
    // The context starts the SMS intent.
    val contexte = LocalContext.current
    return remember(surMessage, contexte) {
        { numero: String, texte: String ->
            val tenté =
                runCatching {
                    // A blank number opens a message with no recipient; otherwise a "+" is
                    // prefixed. For example, "12345" becomes "smsto:+12345".
                    val adresse = if (numero.isBlank()) "smsto:" else "smsto:+$numero"
                    val intention =
                        android.content.Intent(
                            android.content.Intent.ACTION_SENDTO,
                            Uri.parse(adresse),
                        ).apply {
                            // "sms_body" is the extra messaging apps read for the pre-filled text.
                            putExtra("sms_body", texte)
                        }
                    // ACTION_SENDTO only opens the composer; the user still presses send.
                    contexte.startActivity(intention)
                }
            if (tenté.isFailure) surMessage("Aucune application pour envoyer un SMS.")
        }
    }
}

/** Ouvre l'appli téléphone. Pas d'appel direct. */
@Composable
fun rememberAppeler(surMessage: (String) -> Unit): (String) -> Unit {
    // The context starts the dial intent.
    val contexte = LocalContext.current
    return remember(surMessage, contexte) {
        { numero: String ->
            val tenté =
                runCatching {
                    contexte.startActivity(
                        android.content.Intent(android.content.Intent.ACTION_DIAL).apply {
                            // Whitespace is removed before building the URI. For example, "90 12
                            // 34" becomes "tel:901234".
                            data = Uri.parse("tel:${numero.filterNot { it.isWhitespace() }}")
                        }
                    )
                }
            // Reached when no dialer app handles ACTION_DIAL.
            if (tenté.isFailure) surMessage("Aucune application pour téléphoner.")
        }
    }
}

/** « Relancer par… » ouvre le partage texte : WhatsApp, SMS, n'importe quelle appli. */
@Composable
fun rememberRelancer(surMessage: (String) -> Unit): (String) -> Unit =
    rememberPartagerTexte(
        titre = "Relancer par…",
        echec = "Aucune application pour envoyer le message.",
        surMessage = surMessage,
    )

/**
 * Lets the user pick a backup file and passes its text to the view model for restoring.
 */
@Composable
fun rememberRestaurer(
    vm: GezeViewModel,
    surMessage: (String) -> Unit,
): () -> Unit {
    // The context supplies the contentResolver used to read the chosen file.
    val ctx = LocalContext.current
    val lanceur =
        androidx.activity.compose.rememberLauncherForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.OpenDocument(),
        ) { uri: Uri? ->
            if (uri != null) {
                // The whole file is read into memory and decoded as UTF-8.
                val texte =
                    runCatching {
                        // A null stream or any read error ends as null here.
                        ctx.contentResolver.openInputStream(uri)?.use {
                            it.readBytes().decodeToString()
                        }
                    }.getOrNull()
                // An unreadable, missing or blank file stops here, before the view model is
                // called.
                if (texte.isNullOrBlank()) {
                    surMessage("Impossible de lire ce fichier.")
                } else {
                    // The view model receives the raw text and reports its outcome through
                    // surMessage.
                    vm.restaurer(texte, true, surMessage)
                }
            }
        }
    return remember(lanceur) {
        {
            // Several types are accepted, since backup files may be labelled differently by the
            // storage provider.
            lanceur.launch(arrayOf("application/json", "text/plain", "application/octet-stream"))
        }
    }
}

/**
 * Le patron choisit le dossier où Gézé portera ses sauvegardes.
 */
@Composable
fun rememberChoisirDossierSauvegarde(
    vm: GezeViewModel,
    surMessage: (String) -> Unit,
): () -> Unit {
    // The context reaches appGraph, whose dossierSauvegarde keeps the chosen folder.
    val ctx = LocalContext.current
    val lanceur =
        androidx.activity.compose.rememberLauncherForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.OpenDocumentTree(),
        ) { uri: Uri? ->
            if (uri != null) {
                // Le dossier n'est retenu que si l'accès a pu être gardé.
                if (ctx.appGraph.dossierSauvegarde.retenir(uri.toString())) {
                    // The view model is told only after retenir has returned true.
                    vm.dossierSauvegardeChoisi(uri.toString())
                } else {
                    surMessage(
                        "Gézé n'a pas pu garder l'accès à ce dossier. Essayez-en un autre.",
                    )
                }
            }
        }
    // Passing null opens the tree picker with no starting folder.
    return remember(lanceur) { { lanceur.launch(null) } }
}

/**
 * Builds every device action the UI uses and returns them bundled in one GestesAppareil. Launchers
 * are registered during composition, so this must be called unconditionally from the activity's
 * content.
 */
@Composable
internal fun gestesAndroid(
    vm: GezeViewModel,
    surMessage: (String) -> Unit,
): GestesAppareil {
    // On versions before Android 13 this is a no-op.
    val surNotifications = rappelDemandeNotifications(surMessage)
    // One save launcher per MIME type, because CreateDocument fixes its type at creation.
    val enregistrerCsv = rememberEnregistrerFichier("text/csv", surMessage)
    val enregistrerXlsx = rememberEnregistrerFichier(MIME_XLSX, surMessage)
    val enregistrerPdf = rememberEnregistrerFichier("application/pdf", surMessage)
    val enregistrerJson = rememberEnregistrerFichier("application/json", surMessage)
    // Opens the document picker and hands the backup text to the view model.
    val restaurer = rememberRestaurer(vm, surMessage)
    // Opens the folder picker for automatic backups.
    val choisirDossierSauvegarde = rememberChoisirDossierSauvegarde(vm, surMessage)
    // Saves the backup through the JSON document picker, encoded as UTF-8.
    val enregistrerSauvegarde =
        remember(enregistrerJson, vm) {
            {
                // File name and content are both asked of the view model when the action runs, not
                // when it is remembered.
                enregistrerJson(vm.nomFichierSauvegarde()) { flux ->
                    flux.write(vm.genererSauvegarde().toByteArray(Charsets.UTF_8))
                }
                Unit
            }
        }
    // Saves the CSV through the picker; ecrireCsv does the encoding.
    val exporterCsv =
        remember(enregistrerCsv, vm) {
            { enregistrerCsv(vm.nomFichierCsv()) { flux -> ecrireCsv(flux, vm.genererCsv()) } }
        }
    // The view model returns the workbook as bytes, written as is.
    val exporterXlsx =
        remember(enregistrerXlsx, vm) {
            { enregistrerXlsx(vm.nomFichierXlsx()) { flux -> flux.write(vm.genererXlsx()) } }
        }
    // The full report is rendered straight into the chosen document.
    val exporterPdf =
        remember(enregistrerPdf, vm) {
            {
                // Amounts are formatted with the currency current at write time.
                enregistrerPdf(vm.nomFichierPdf()) { flux ->
                    RapportPdf.ecrire(flux, vm.rapportComplet()) { centimes ->
                        formatMontant(centimes, vm.deviseCourante())
                    }
                }
            }
        }
    // Reminder text goes through the generic text share.
    val relancer = rememberRelancer(surMessage)
    // Ticket text goes through the generic text share.
    val partagerTicket = rememberPartagerTicket(surMessage)
    // Same text share, with its own chooser title for notices.
    val partagerTexte =
        rememberPartagerTexte(
            titre = "Prévenir le patron…",
            echec = "Aucune application pour envoyer le message.",
            surMessage = surMessage,
        )
    // The context backs the permission checks, Bluetooth settings, contacts query and scanner
    // below.
    val contexte = LocalContext.current
    // Checks one permission at call time, so results always reflect the current grants.
    val permissionAccordee =
        remember(contexte) {
            { permission: String ->
                ContextCompat.checkSelfPermission(contexte, permission) ==
                    PackageManager.PERMISSION_GRANTED
            }
        }
    // Built once: RECEIVE_SMS always, and POST_NOTIFICATIONS only on Android 13 and later.
    val permissionsNotifications =
        remember {
            buildList {
                add(android.Manifest.permission.RECEIVE_SMS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    add(android.Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    // READ_SMS est demandé avec les autres permissions qui manquent.
    val lanceurLecture =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) {
            // Only READ_SMS decides; a refusal of the other permissions still turns reading on.
            if (permissionAccordee(android.Manifest.permission.READ_SMS)) {
                // Reading is switched on here only after the system has granted READ_SMS.
                vm.activerLectureSms(true)
            } else {
                // With READ_SMS refused, reading stays off and the user is told where to change
                // it.
                surMessage(
                    "Android a refusé la lecture des SMS — rien n'est allumé. " +
                        "Changeable dans les réglages du téléphone.",
                )
            }
        }
    // Requests only what is still missing, or switches reading on at once if nothing is.
    val surAutoriserLectureSms =
        remember(permissionsNotifications, permissionAccordee, vm, lanceurLecture) {
            {
                // For example, on Android 12 with nothing granted, this yields READ_SMS and
                // RECEIVE_SMS.
                val manquantes =
                    (listOf(android.Manifest.permission.READ_SMS) + permissionsNotifications)
                        .filterNot(permissionAccordee)
                // With nothing missing, no system dialog is shown.
                if (manquantes.isEmpty()) {
                    vm.activerLectureSms(true)
                } else {
                    // Only missing permissions are sent, so the dialog never asks for one already
                    // granted.
                    lanceurLecture.launch(manquantes.toTypedArray())
                }
            }
        }
    // Result of the permission request for SMS alerts; the individual answers are not read.
    val lanceurSurveillance =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { _ ->
            // La surveillance s'allume ; le patron est prévenu si une permission manque.
            vm.activerPrevenirSms(true)
            // The warning appears if any permission of the set is still missing.
            if (!permissionsNotifications.all(permissionAccordee)) {
                surMessage("Android a refusé : pas de notification Gézé fermé.")
            }
        }
    // Same flow as reading, without READ_SMS.
    val surAutoriserPrevenirSms =
        remember(permissionsNotifications, permissionAccordee, vm, lanceurSurveillance) {
            {
                // Computed at call time from the current grants.
                val manquantes = permissionsNotifications.filterNot(permissionAccordee)
                // With nothing missing, alerts turn on without a dialog.
                if (manquantes.isEmpty()) {
                    vm.activerPrevenirSms(true)
                } else {
                    // Only the missing permissions are requested.
                    lanceurSurveillance.launch(manquantes.toTypedArray())
                }
            }
        }
    // La liste des imprimantes appairées se relit quand l'autorisation change
    // ou quand elle est redemandée.
    val bluetoothAutorise =
        remember { mutableStateOf(vm.bluetoothAutorise()) }
    // A counter whose only use is as a remember key; bumping it forces a new read of the paired
    // printers.
    val rafraichissement = remember { mutableStateOf(0) }
    // Recomputed when the permission flag or the counter changes, so a request with an unchanged
    // answer still rereads the list.
    val appairees =
        remember(bluetoothAutorise.value, rafraichissement.value) { vm.imprimantesAppairees() }
    // Result of the BLUETOOTH_CONNECT request.
    val lanceurBluetooth =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { accorde ->
            bluetoothAutorise.value = accorde
            // The counter is bumped even on refusal, so the list reflects the current state.
            rafraichissement.value = rafraichissement.value + 1
            // A refusal is reported; the printer list is still reread.
            if (!accorde) {
                surMessage("Sans le Bluetooth, Gézé ne peut pas parler à l'imprimante.")
            }
        }
    // Asks for Bluetooth access or grants it locally, depending on the Android version.
    val surAutoriserBluetooth =
        remember(lanceurBluetooth) {
            {
                // BLUETOOTH_CONNECT exists from Android 12 (S) on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    lanceurBluetooth.launch(android.Manifest.permission.BLUETOOTH_CONNECT)
                } else {
                    // Avant Android 12, aucune permission n'est à demander.
                    bluetoothAutorise.value = true
                    // The counter is bumped so the list is read now that access is assumed.
                    rafraichissement.value = rafraichissement.value + 1
                }
            }
        }
    // Opens the system Bluetooth settings, with a text fallback.
    val enReglagesBluetooth =
        remember(contexte, surMessage) {
            {
                val tenu =
                    runCatching {
                        contexte.startActivity(
                            android.content.Intent(
                                android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
                            ),
                        )
                    }
                // If the settings screen cannot open, the user is told where to go.
                if (tenu.isFailure) {
                    surMessage("Ouvrez le Bluetooth dans les réglages du téléphone.")
                }
            }
        }
    // Opens a WhatsApp chat with pre-filled text.
    val envoyerWhatsApp = rememberEnvoyerWhatsApp(surMessage)
    // Opens the SMS composer.
    val envoyerSms = rememberEnvoyerSms(surMessage)
    // Opens the dialer.
    val appeler = rememberAppeler(surMessage)
    // The generic share below backs every share action that follows.
    val partager = rememberPartagerCsv(surMessage)
    // Shares the full CSV through the share sheet.
    val partagerCsv =
        remember(partager, vm) {
            { partager(vm.nomFichierCsv()) { flux -> ecrireCsv(flux, vm.genererCsv()) } }
        }
    // Shares the full workbook through the share sheet.
    val partagerXlsx =
        remember(partager, vm) {
            { partager(vm.nomFichierXlsx()) { flux -> flux.write(vm.genererXlsx()) } }
        }
    // Shares the CSV of the current search.
    val partagerCsvRecherche =
        remember(partager, vm) {
            { -> partager(vm.nomFichierRecherche()) { flux -> ecrireCsv(flux, vm.genererCsvRecherche()) } }
        }
    // Shares the CSV of one report table.
    val partagerCsvRapport =
        remember(partager, vm) {
            { tab: TableauRapport ->
                partager(vm.nomFichierRapport(tab)) { flux -> ecrireCsv(flux, vm.genererCsvRapport(tab)) }
            }
        }
    // Shares the workbook of one report table.
    val partagerXlsxRapport =
        remember(partager, vm) {
            { tab: TableauRapport ->
                partager(vm.nomFichierXlsxRapport(tab)) { flux -> flux.write(vm.genererXlsxRapport(tab)) }
            }
        }
    // The PDF header values are read once per call, before the file is written.
    val partagerPdfRapport =
        remember(vm, partager) {
            { tab: TableauRapport ->
                val entete = vm.contexteRapportPdf()
                // The report's table is rendered with that header; amounts follow the current
                // currency.
                partager(vm.nomFichierPdfRapport(tab)) { flux ->
                    TableauPdf.ecrire(flux, tab, entete.periode, entete.editeLe, entete.emetteur, entete.signataire) { centimes ->
                        formatMontant(centimes, vm.deviseCourante())
                    }
                }
            }
        }
    // Same backup content as enregistrerSauvegarde, but sent through the share sheet instead of
    // the document picker.
    val sauvegarder =
        remember(partager, vm) {
            { partager(vm.nomFichierSauvegarde()) { flux -> flux.write(vm.genererSauvegarde().toByteArray(Charsets.UTF_8)) } }
        }
    val envoyerFichierWhatsApp = rememberEnvoyerFichierWhatsApp(surMessage)
    // Sends the ticket's receipt to a number, as an image or a PDF.
    val envoyerRecuWhatsApp =
        remember(vm, envoyerFichierWhatsApp, contexte) {
            { numero: String, format: RecuPdf.FormatRecu, versImage: Boolean ->
                val document = vm.recuDuTicket(format)
                // Without a receipt, nothing happens and no message is shown.
                if (document != null) {
                    // The file name depends only on the format, image or PDF.
                    envoyerFichierWhatsApp(numero, vm.nomFichierRecu(versImage)) { flux ->
                        if (versImage) {
                            // Thumbnails come from appGraph when the receipt is drawn.
                            DessinDocument.enImage(flux, document, contexte.appGraph.vignettes())
                        } else {
                            // The PDF branch draws the same receipt document with the same
                            // thumbnails.
                            DessinDocument.enPdf(flux, document, contexte.appGraph.vignettes())
                        }
                    }
                }
            }
        }
    // Same receipt rendering as above, sent through the generic share sheet.
    val partagerRecu =
        remember(vm, partager, contexte) {
            { format: RecuPdf.FormatRecu, versImage: Boolean ->
                val document = vm.recuDuTicket(format)
                // With no receipt, nothing is shared and no message is shown.
                if (document != null) {
                    // The file name follows the chosen format.
                    partager(vm.nomFichierRecu(versImage)) { flux ->
                        if (versImage) {
                            DessinDocument.enImage(flux, document, contexte.appGraph.vignettes())
                        } else {
                            DessinDocument.enPdf(flux, document, contexte.appGraph.vignettes())
                        }
                    }
                }
            }
        }
    // Shares the full report PDF.
    val partagerPdf =
        remember(partager, vm) {
            {
                // The full report is rendered into the share file.
                partager(vm.nomFichierPdf()) { flux ->
                    RapportPdf.ecrire(flux, vm.rapportComplet()) { centimes ->
                        formatMontant(centimes, vm.deviseCourante())
                    }
                }
            }
        }
    // Header values come from contexteRapportPdfTout; the table is the account's, looked up by id.
    val exporterPdfCompte =
        remember(vm, partager) {
            { id: String ->
                val entete = vm.contexteRapportPdfTout()
                // The file name is built from the account id.
                partager(vm.nomFichierPdfCompte(id)) { flux ->
                    TableauPdf.ecrire(flux, vm.tableauDuCompte(id), entete.periode, entete.editeLe, entete.emetteur, entete.signataire) { centimes ->
                        formatMontant(centimes, vm.deviseCourante())
                    }
                }
            }
        }
    // Uses the same file name as the full report PDF, but with the search report as content.
    val exporterPdfRecherche =
        remember(partager, vm) {
            {
                // Only the search result is rendered here.
                partager(vm.nomFichierPdf()) { flux ->
                    RapportPdf.ecrire(flux, vm.rapportRecherche()) { centimes ->
                        formatMontant(centimes, vm.deviseCourante())
                    }
                }
            }
        }
    // Le contact choisi remplit le nom et le numéro.
    val contactEnAttente = remember { mutableStateOf<((String, String) -> Unit)?>(null) }
    // Result of the contact picker.
    val lanceurContact =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { resultat: ActivityResult ->
            val remplir = contactEnAttente.value
            // The callback is cleared before use, so a later result cannot fill the form again.
            contactEnAttente.value = null
            // data is the URI of the picked phone row; it may be null.
            val donnee = resultat.data?.data
            // Nothing is filled if the picker was cancelled, returned no URI or had no waiting
            // callback.
            if (resultat.resultCode == Activity.RESULT_OK && donnee != null && remplir != null) {
                // Query errors are swallowed; the form simply stays unchanged.
                runCatching {
                    // Only the name and number columns are asked for.
                    contexte.contentResolver.query(
                        donnee,
                        arrayOf(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ),
                        null,
                        null,
                        null,
                    )?.use { curseur ->
                        if (curseur.moveToFirst()) {
                            // Indexes 0 and 1 follow the projection order above. Null columns
                            // become empty strings.
                            remplir(curseur.getString(0) ?: "", curseur.getString(1) ?: "")
                        }
                    }
                }
            }
        }
    // Stores the filling callback, then opens the contact picker.
    val choisirContact =
        remember(lanceurContact, surMessage) {
            { remplir: (String, String) -> Unit ->
                contactEnAttente.value = remplir
                val ouvert =
                    runCatching {
                        // Picks from phone rows rather than contacts, so the result carries one
                        // number.
                        lanceurContact.launch(
                            Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                        )
                    }
                // If no app can handle the pick, the waiting callback is dropped and the user is
                // told.
                if (ouvert.exceptionOrNull() != null) {
                    contactEnAttente.value = null
                    surMessage("Aucune application de contacts sur ce téléphone")
                }
            }
        }
    // Each call starts a fresh Google Play services code scan with auto-zoom.
    val accessCamera: ((String) -> Unit) -> Unit =
        remember(contexte, surMessage) {
            { surCode ->
                val options =
                    GmsBarcodeScannerOptions.Builder()
                        .enableAutoZoom()
                        .build()
                // The scan runs outside the app; its result arrives through the listeners below.
                val scan = GmsBarcodeScanning.getClient(contexte, options).startScan()
                // A code without a raw value is ignored. Otherwise the confirmation sound plays
                // before the value is passed on.
                scan.addOnSuccessListener { code ->
                    code.rawValue?.let {
                        contexte.appGraph.sonConfirmation.lecture()
                        surCode(it)
                    }
                }
                // Any failure gets one message suggesting manual entry.
                scan.addOnFailureListener {
                    surMessage(
                        "Le scan n'est pas disponible — vérifiez que les services Google " +
                            "Play sont à jour. Le code peut se taper à la main.",
                    )
                }
            }
        }
    // Biometric or lock check guarding sensitive screens.
    val verrou = rememberDemandeVerrou()
    // Scope for the suspending identity request below; it is cancelled when this composition
    // leaves.
    val scope = rememberCoroutineScope()
    // Le rappel en attente du jeton Google, et le passage par la voie de secours.
    val identiteEnCours = remember { mutableStateOf<((String?) -> Unit)?>(null) }
    // Once set, every later identity call in this composition goes straight to the fallback
    // activity.
    val secoursGoogle = remember { mutableStateOf(false) }
    // Result of the fallback identity activity.
    val lanceurGoogle =
        rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { resultat: ActivityResult ->
            val surJeton = identiteEnCours.value
            // The callback is cleared before the result is read, so it runs at most once per
            // launch.
            identiteEnCours.value = null
            // Each outcome ends with one call to the callback, which gets a token or null.
            // Failures also pass a reason to the view model.
            when (val lu = SecoursGoogle.lire(resultat.data)) {
                is IdentiteGoogle.Resultat.Jeton -> surJeton?.invoke(lu.idToken)
                IdentiteGoogle.Resultat.Annule -> surJeton?.invoke(null)
                is IdentiteGoogle.Resultat.Echec -> {
                    vm.direIdentiteGoogle(lu.motif)
                    surJeton?.invoke(null)
                }
                // With no answer on either path, the view model gets a fixed text and the callback
                // gets null.
                IdentiteGoogle.Resultat.SansReponse -> {
                    vm.direIdentiteGoogle(
                        "Google n'a pas répondu, ni par la voie habituelle ni par l'autre. Redémarrez le téléphone ou mettez à jour les services Google Play, puis réessayez.",
                    )
                    surJeton?.invoke(null)
                }
            }
        }
    // Returns the Google ID token, or null, to the callback.
    val identiteGoogle: (String, (String?) -> Unit) -> Unit =
        remember(lanceurGoogle, contexte, scope, vm) {
            { clientId, surJeton ->
                val ouvrir = {
                    identiteEnCours.value = surJeton
                    lanceurGoogle.launch(SecoursGoogle.intention(contexte, clientId))
                }
                // The fallback is used directly once the usual path has failed to answer.
                if (secoursGoogle.value) {
                    ouvrir()
                } else {
                    // The suspending request runs in the composition scope.
                    scope.launch {
                        // La voie habituelle d'abord ; sans réponse, la voie de secours.
                        when (val lu = IdentiteGoogle.demander(contexte, clientId)) {
                            is IdentiteGoogle.Resultat.Jeton -> surJeton(lu.idToken)
                            IdentiteGoogle.Resultat.Annule -> surJeton(null)
                            is IdentiteGoogle.Resultat.Echec -> {
                                vm.direIdentiteGoogle(lu.motif)
                                surJeton(null)
                            }
                            IdentiteGoogle.Resultat.SansReponse -> {
                                // Marking the fallback before launching skips the slow path on
                                // later calls.
                                secoursGoogle.value = true
                                ouvrir()
                            }
                        }
                    }
                }
            }
        }
    // The window is reached through this view's context.
    val vueSysteme = LocalView.current
    // Forces a new read of the paired printers.
    val rafraichirImprimantes =
        remember { { rafraichissement.value = rafraichissement.value + 1 } }
    // Exports the search with the chosen columns as a workbook.
    val partagerExcelRecherche =
        remember(partager, vm) {
            { colonnes: Set<ColonneExport> ->
                partager(vm.nomFichierXlsxRecherche()) { flux ->
                    flux.write(vm.genererXlsxRecherche(colonnes))
                }
            }
        }
    // Prints a page through ImpressionDocument, with appGraph's thumbnails.
    val imprimer: (PageDoc, String) -> Unit =
        remember(contexte) {
            { page, nom ->
                ImpressionDocument.imprimer(contexte, page, nom, contexte.appGraph.vignettes())
            }
        }
    // Exposes BackHandler, so the UI can intercept back while actif is true.
    val retour: @Composable (Boolean, () -> Unit) -> Unit = { actif, surRetour ->
        BackHandler(actif, surRetour)
    }
    // The effect re-runs only when actif changes. FLAG_SECURE on the window blocks screenshots.
    val effetActif: @Composable (Boolean) -> Unit = { actif ->
        LaunchedEffect(actif) {
            definirSecurite(vueSysteme, actif)
        }
    }
    val effetClair: @Composable (Boolean, Boolean) -> Unit = { hautClair, basClair ->
        LaunchedEffect(hautClair, basClair) {
            // If the view's context is not an Activity, the effect does nothing.
            val fenetre = (vueSysteme.context as? Activity)?.window ?: return@LaunchedEffect
            WindowCompat.getInsetsController(fenetre, vueSysteme).run {
                // Light status bars mean dark icons, for a light background behind them.
                isAppearanceLightStatusBars = hautClair
                // Same rule for the navigation bar, set independently.
                isAppearanceLightNavigationBars = basClair
            }
        }
    }
    val effetCouleurs: @Composable (Color, Color) -> Unit = { haut, bas ->
        LaunchedEffect(haut, bas) {
            val fenetre = (vueSysteme.context as? Activity)?.window ?: return@LaunchedEffect
            // Colours are applied again only when one of the two keys changes.
            fenetre.statusBarColor = haut.toArgb()
            fenetre.navigationBarColor = bas.toArgb()
        }
    }
    // Positional arguments must follow GestesAppareil's parameter order. bluetoothAutorise is
    // passed by value, so the bundle is rebuilt when it changes. SystemClock::elapsedRealtime is
    // passed as the clock function.
    return GestesAppareil(
        surNotifications,
        restaurer,
        choisirDossierSauvegarde,
        enregistrerSauvegarde,
        exporterCsv,
        exporterXlsx,
        exporterPdf,
        relancer,
        partagerTicket,
        partagerTexte,
        surAutoriserLectureSms,
        surAutoriserPrevenirSms,
        bluetoothAutorise.value,
        surAutoriserBluetooth,
        appairees,
        rafraichirImprimantes,
        enReglagesBluetooth,
        envoyerWhatsApp,
        envoyerRecuWhatsApp,
        envoyerSms,
        appeler,
        partagerCsv,
        partagerXlsx,
        partagerCsvRecherche,
        partagerExcelRecherche,
        partagerCsvRapport,
        partagerXlsxRapport,
        partagerPdfRapport,
        sauvegarder,
        partagerRecu,
        partagerPdf,
        exporterPdfCompte,
        exporterPdfRecherche,
        verrou,
        choisirContact,
        accessCamera,
        identiteGoogle,
        imprimer,
        SystemClock::elapsedRealtime,
        retour,
        effetActif,
        effetClair,
        effetCouleurs,
    )
}
