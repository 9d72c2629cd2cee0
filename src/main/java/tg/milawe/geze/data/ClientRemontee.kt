/*
 * A client for the shop server that sends every request as an HTTP POST with a JSON body to base
 * followed by a path, except clientGoogle, which does its own GET. Each public call builds its
 * body and hands poster three lambdas. A 200 reply is parsed and mapped to the call's success
 * type, a 4xx reply becomes a refusal carrying the code and the server's "erreur" text, and
 * anything else becomes a Panne-like result. The constructor values are shared by all calls: jeton
 * feeds the Authorization header and poste feeds several bodies. modele and corpsNouveautes are
 * lambdas that are called again on each request that uses them, so they always give current
 * values.
 */
package tg.milawe.geze.data

import java.net.HttpURLConnection
import java.net.URI
import java.nio.charset.StandardCharsets

import tg.milawe.geze.depots.AccuseRecu
import tg.milawe.geze.depots.ClientDistant
import tg.milawe.geze.depots.CloudConnu
import tg.milawe.geze.depots.CompteGoogle
import tg.milawe.geze.depots.OrigineSession
import tg.milawe.geze.depots.ResultatAppairage
import tg.milawe.geze.depots.ResultatCloud
import tg.milawe.geze.depots.ResultatCompte
import tg.milawe.geze.depots.ResultatComptesGoogle
import tg.milawe.geze.depots.ResultatDedans
import tg.milawe.geze.depots.ResultatDemande
import tg.milawe.geze.depots.ResultatDemandeLicence
import tg.milawe.geze.depots.ResultatDescente
import tg.milawe.geze.depots.ResultatEnvoi
import tg.milawe.geze.depots.ResultatEquipe
import tg.milawe.geze.depots.ResultatInvitation
import tg.milawe.geze.depots.ResultatLien
import tg.milawe.geze.depots.ResultatMonCompte
import tg.milawe.geze.depots.ResultatNouveautes
import tg.milawe.geze.depots.ResultatNouvelles
import tg.milawe.geze.depots.ResultatRestauration
import tg.milawe.geze.depots.ResultatSessionsWeb
import tg.milawe.geze.depots.ResultatSonde
import tg.milawe.geze.depots.ResultatSuppression
import tg.milawe.geze.depots.SessionWeb
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.AnnonceMaj
import tg.milawe.geze.domain.BanniereServeur
import tg.milawe.geze.domain.CarnetEnLigne
import tg.milawe.geze.domain.DemandeLicenceEnCours
import tg.milawe.geze.domain.EspaceDuCompte
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.Forfait
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.JsonTableau
import tg.milawe.geze.domain.LotRemontee
import tg.milawe.geze.domain.Module
import tg.milawe.geze.domain.Nouveautes
import tg.milawe.geze.domain.Recuperable
import tg.milawe.geze.domain.ReponseDemande
import tg.milawe.geze.domain.TelephoneEspace
import tg.milawe.geze.domain.UniteLicence

/**
 * Client HTTP du serveur : chaque appel est un POST JSON vers `base + chemin`, authentifié
 * par le jeton d'appareil quand il y en a un.
 */
class ClientRemontee(
    private val base: String,
    private val jeton: String?,
    private val corpsNouveautes: () -> String = { "" },
    /** Le modèle du téléphone, relu à chaque envoi. */
    private val modele: () -> String = { "" },
    /** Le nom du poste, joint à /compte, /brancher et /retrouver quand il est connu. */
    private val poste: String? = null,
) : ClientDistant {

    // Sends the pairing code. jeton, boutiqueId and activite are read with getString and
    // prefixePoste with optString; if reading any of them throws, poster turns the failure into
    // Panne "Accusé illisible".
    override fun appairer(code: String): ResultatAppairage =
        poster(
            "/appairer",
            JsonObjet().put("code", code).toString(),
            { corps ->
                ResultatAppairage.Apparie(
                    corps.getString("jeton"),
                    corps.getString("boutiqueId"),
                    corps.getString("activite"),
                    corps.optString("prefixePoste"),
                )
            },
            { i, motif -> ResultatAppairage.Refuse(i, motif) },
            { detail -> ResultatAppairage.Panne(detail) },
        )

    // The body comes from LotJson.ecrire, with modele() read at this moment. The reply must hold
    // curseurAttendu, rangees and ignorees. cloud is optional, and lireCloud gives null when it is
    // absent or has no soumis key.
    fun envoyer(
        lot: LotRemontee,
        boutiqueId: String,
        quand: Long,
        nomBoutique: String,
        fuseau: String,
        lieu: String,
        nomParking: String,
    ): ResultatEnvoi =
        poster(
            "/remonter",
            LotJson.ecrire(lot, boutiqueId, quand, nomBoutique, fuseau, lieu, nomParking, modele()),
            { corps ->
                ResultatEnvoi.Recu(
                    AccuseRecu(
                        corps.getLong("curseurAttendu"),
                        corps.getInt("rangees"),
                        corps.getInt("ignorees"),
                        corps.optString("prefixePoste"),
                        lireCloud(corps.optJSONObject("cloud")),
                    ),
                )
            },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // Even though only the text is kept, poster still parses the reply first, so a body that is
    // not a JSON object ends in Panne rather than Recue.
    override fun restaurer(): ResultatRestauration =
        poster(
            "/restaurer",
            // Le corps part vide.
            "",
            { corps ->
                // Le JSON est rendu brut, à relire par l'appelant.
                ResultatRestauration.Recue(corps.toString())
            },
            { i, motif -> ResultatRestauration.Refuse(i, motif) },
            { detail -> ResultatRestauration.Panne(detail) },
        )

    // The cursor falls back to the sent value. For example, with depuis=42 and the reply
    // {"rien":true}, the result is Recue(null, 42). With {"curseurDescente":50}, it is Recue(the
    // whole body as text, 50).
    override fun descendre(depuis: Long): ResultatDescente =
        poster(
            "/descendre",
            JsonObjet().put("depuis", depuis).toString(),
            { corps ->
                ResultatDescente.Recue(
                    // `rien` : pas de contenu à rendre.
                    corps.takeIf { !it.optBoolean("rien") }?.toString(),
                    // Sans curseur dans la réponse, on garde `depuis`.
                    corps.optLong("curseurDescente", depuis),
                )
            },
            { i, motif -> ResultatDescente.Refuse(i, motif) },
            { detail -> ResultatDescente.Panne(detail) },
        )

    // The first AccuseRecu slot, which holds curseurAttendu in envoyer, carries the server's
    // debrancheLe value here. The two counts are zero.
    fun debrancher(): ResultatEnvoi =
        poster(
            "/debrancher",
            "",
            { corps ->
                ResultatEnvoi.Recu(AccuseRecu(corps.optLong("debrancheLe"), 0, 0))
            },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // The number of removed entries comes from "retirees" and is placed in the rangees slot. The
    // cursor slot is zero.
    fun effacerLePersonnel(): ResultatEnvoi =
        poster(
            "/effacer-personnel",
            "",
            { corps ->
                ResultatEnvoi.Recu(AccuseRecu(0L, corps.optInt("retirees"), 0))
            },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // boutiqueGardee is true only when the reply holds efface=false. An absent efface defaults to
    // true, so it yields boutiqueGardee=false.
    override fun effacerEnLigne(): ResultatEnvoi =
        poster(
            "/effacer",
            "",
            { corps ->
                // `efface` à false : le serveur n'a rien effacé. `rangees` porte le nombre
                // d'entités retirées.
                ResultatEnvoi.Recu(
                    AccuseRecu(
                        0L,
                        corps.optInt("entites"),
                        0,
                        boutiqueGardee = !corps.optBoolean("efface", true),
                    ),
                )
            },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // Success only reads the optional shop label; the other two lambdas forward refusal and
    // failure unchanged.
    override fun lierNavigateur(defi: String, avecPersonnel: Boolean): ResultatLien =
        poster(
            "/lier",
            JsonObjet().put("defi", defi).put("avecPersonnel", avecPersonnel).toString(),
            { corps -> ResultatLien.Ouvert(corps.optString("boutique")) },
            { i, motif -> ResultatLien.Refuse(i, motif) },
            { detail -> ResultatLien.Panne(detail) },
        )

    // If pour is null or blank, the body is just "{}". The four reply fields are required. defi
    // and secret carry the same names as the body that sonderInvitation posts.
    override fun inviterPoste(pour: String?): ResultatInvitation =
        poster(
            "/inviter-poste",
            // `pour` n'est joint que s'il n'est pas vide ; sinon le corps part sans champ.
            JsonObjet().also { o -> pour?.takeIf { it.isNotBlank() }?.let { o.put("pour", it) } }.toString(),
            { corps ->
                ResultatInvitation.Ouverte(
                    corps.getString("defi"),
                    corps.getString("secret"),
                    corps.getLong("vieMs"),
                    corps.getString("boutiqueId"),
                )
            },
            { i, motif -> ResultatInvitation.Refuse(i, motif) },
            { detail -> ResultatInvitation.Panne(detail) },
        )

    // Refusals and failures both collapse into Muette. The HTTP code is dropped and only the motif
    // or detail text is kept, so callers cannot tell a 4xx from a network error.
    override fun sonderInvitation(defi: String, secret: String): ResultatSonde =
        poster(
            "/sonder-invitation",
            JsonObjet().put("defi", defi).put("secret", secret).toString(),
            { corps ->
                when (corps.optString("etat")) {
                    "attente" -> ResultatSonde.Attente
                    "entre" -> ResultatSonde.Entre(corps.optString("numero"))
                    "plein" -> ResultatSonde.Pleine(corps.optString("motif"))
                    "expire" -> ResultatSonde.Expire
                    // Un état inconnu est traité comme un échec muet.
                    else -> ResultatSonde.Muette("refus")
                }
            },
            { i, motif -> ResultatSonde.Muette(motif) },
            { detail -> ResultatSonde.Muette(detail) },
        )

    // activite travels as the enum name. Unlike appairer, the reply may also carry pour, which is
    // read with optString.
    override fun rejoindre(defi: String, numero: String, activite: Activite): ResultatAppairage =
        poster(
            "/rejoindre",
            JsonObjet().put("defi", defi).put("numero", numero).put("activite", activite.name).toString(),
            { corps ->
                ResultatAppairage.Apparie(
                    corps.getString("jeton"),
                    corps.getString("boutiqueId"),
                    corps.getString("activite"),
                    corps.optString("prefixePoste"),
                    corps.optString("pour"),
                )
            },
            { i, motif -> ResultatAppairage.Refuse(i, motif) },
            { detail -> ResultatAppairage.Panne(detail) },
        )

    // Unlike rejoindre, activite is sent as a raw String here. Only secret is required in the
    // reply; delai and phrase are optional.
    override fun demanderAppairage(numero: String, boutique: String, activite: String): ResultatDemande =
        poster(
            "/demander-appairage",
            JsonObjet()
                .put("numero", numero)
                .put("boutique", boutique)
                .put("activite", activite)
                .toString(),
            { corps ->
                ResultatDemande.Posee(
                    corps.getString("secret"),
                    corps.optString("delai"),
                    corps.optString("phrase"),
                )
            },
            { i, motif -> ResultatDemande.Refuse(i, motif) },
            { detail -> ResultatDemande.Panne(detail) },
        )

    // fenetre is the only body field. The reply is passed back as raw JSON text.
    override fun equipe(fenetre: String): ResultatEquipe =
        poster(
            "/equipe",
            JsonObjet().put("fenetre", fenetre).toString(),
            { corps -> ResultatEquipe.Recue(corps.toString()) },
            { i, motif -> ResultatEquipe.Refuse(i, motif) },
            { detail -> ResultatEquipe.Panne(detail) },
        )

    // This call sends the literal "{}", where the other argument-less calls send an empty body.
    override fun dedans(): ResultatDedans =
        poster(
            "/dedans",
            "{}",
            { corps -> ResultatDedans.Recue(corps.toString()) },
            { i, motif -> ResultatDedans.Refuse(i, motif) },
            { detail -> ResultatDedans.Panne(detail) },
        )

    // Refusals are folded into Panne as text. For example, a 403 with the motif "x" gives
    // Panne("403 — x"), so the code only survives inside the string.
    override fun nouvellesDemande(numero: String, secret: String): ResultatNouvelles =
        poster(
            "/nouvelles-demande",
            JsonObjet().put("numero", numero).put("secret", secret).toString(),
            { corps ->
                // Une demande acceptée porte le même accusé que /rejoindre.
                val etat = ReponseDemande.entries.find { it.name == corps.optString("etat") }
                    ?: ReponseDemande.INCONNUE
                // The pairing fields are read only when etat matches ACCEPTEE exactly. A missing
                // etat, or a name that matches no entry, gives INCONNUE.
                val apparie = if (etat == ReponseDemande.ACCEPTEE) {
                    // An accepted reply that lacks jeton, boutiqueId or activite makes this block
                    // throw, and the whole call becomes Panne instead of Su.
                    ResultatAppairage.Apparie(
                        corps.getString("jeton"),
                        corps.getString("boutiqueId"),
                        corps.getString("activite"),
                        corps.optString("prefixePoste"),
                    )
                } else {
                    // Every state other than ACCEPTEE carries no pairing result.
                    null
                }
                // A blank motif becomes null; phrase is kept even when it is empty.
                ResultatNouvelles.Su(
                    etat = etat,
                    phrase = corps.optString("phrase"),
                    motif = corps.optString("motif").takeIf { it.isNotBlank() },
                    appairage = apparie,
                )
            },
            { i, motif -> ResultatNouvelles.Panne("$i — $motif") },
            { detail -> ResultatNouvelles.Panne(detail) },
        )

    // If corpsNouveautes throws, the exception is swallowed and the request still goes out with an
    // empty body.
    override fun nouveautes(): ResultatNouveautes {
        // Une panne du fournisseur de corps n'empêche pas l'appel : le corps part vide.
        val corps = runCatching { corpsNouveautes() }.getOrDefault("")
        // Every failure path, including a refusal, becomes Muet with a text. A refusal's text is
        // formatted as "code — motif".
        return poster(
            "/nouveautes",
            corps,
            { reponse ->
                ResultatNouveautes.Su(
                    annonce = reponse.optJSONObject("annonce")?.let { o ->
                        AnnonceMaj(
                            versionCode = o.optInt("versionCode"),
                            versionNom = o.optString("versionNom"),
                            lien = o.optString("lien"),
                            note = o.optString("note"),
                        )
                    },
                    bannieres = reponse.optJSONArray("bannieres")?.let { t ->
                        (0 until t.length()).map { i ->
                            val o = t.getJSONObject(i)
                            // Banners keep the server's array order; ordre is copied but nothing
                            // sorts on it here. Each element is read with getJSONObject, so an
                            // element that is not an object makes the whole reply fail. By
                            // contrast, messages that are not objects are simply skipped.
                            BanniereServeur(
                                id = o.optString("id"),
                                urlImage = o.optString("urlImage"),
                                lien = o.optString("lien").takeIf { it.isNotBlank() },
                                ordre = o.optInt("ordre"),
                            )
                        }
                    }.orEmpty(),
                    // Les messages illisibles sont ignorés.
                    messages = reponse.optJSONArray("messages")?.let { t ->
                        (0 until t.length()).mapNotNull { i -> t.optJSONObject(i)?.let(Nouveautes::depuisJson) }
                    }.orEmpty(),
                )
            },
            { i, motif -> ResultatNouveautes.Muet("$i — $motif") },
            { detail -> ResultatNouveautes.Muet(detail) },
        )
    }

    // When the sessions array is absent, the result is an empty list rather than a failure.
    override fun sessionsWeb(): ResultatSessionsWeb =
        poster(
            "/sessions-web",
            "",
            { corps ->
                ResultatSessionsWeb.Vues(
                    corps.optJSONArray("sessions")?.let { t ->
                        (0 until t.length()).map { i ->
                            val o = t.getJSONObject(i)
                            // Une origine inconnue donne null.
                            val origine = when (o.optString("origine")) {
                                "QR" -> OrigineSession.QR
                                "CODE" -> OrigineSession.CODE
                                "GOOGLE" -> OrigineSession.GOOGLE
                                else -> null
                            }
                            // Every element must be an object, because getJSONObject is used.
                            // origine is null for any value other than the three listed ones.
                            SessionWeb(
                                empreinte = o.optString("empreinte"),
                                ouvertLe = o.optLong("ouvertLe"),
                                autresBoutiques = o.optInt("autresBoutiques"),
                                origine = origine,
                            )
                        }
                    }.orEmpty(),
                )
            },
            { i, motif -> ResultatSessionsWeb.Refuse(i, motif) },
            { detail -> ResultatSessionsWeb.Panne(detail) },
        )

    // The body carries either the toutes flag or one fingerprint, never both. The server's
    // "fermees" count goes into the rangees slot.
    override fun fermerSessionWeb(empreinte: String?): ResultatEnvoi =
        poster(
            "/fermer-session",
            // Sans empreinte, toutes les sessions sont fermées.
            if (empreinte == null) JsonObjet().put("toutes", true).toString()
            else JsonObjet().put("empreinte", empreinte).toString(),
            { corps -> ResultatEnvoi.Recu(AccuseRecu(0L, corps.optInt("fermees"), 0)) },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // The Google ID token travels in the body under "jeton", separate from the device token in the
    // header. Any 200 reply counts as success, and its content is ignored.
    override fun rattacherGoogle(idToken: String, avecPersonnel: Boolean): ResultatEnvoi =
        poster(
            "/rattacher-google",
            JsonObjet()
                .put("jeton", idToken)
                .put("avecPersonnel", avecPersonnel)
                .toString(),
            { ResultatEnvoi.Recu(AccuseRecu(0L, 0, 0)) },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // A missing comptes array gives an empty list. Each element must be a JSON object.
    override fun comptesGoogle(): ResultatComptesGoogle =
        poster(
            "/comptes-google",
            "",
            { corps ->
                ResultatComptesGoogle.Vus(
                    corps.optJSONArray("comptes")?.let { t ->
                        (0 until t.length()).map { i ->
                            val o = t.getJSONObject(i)
                            // Missing fields come from the opt readers, so an account entry is
                            // never rejected for lacking sub or email.
                            CompteGoogle(
                                sub = o.optString("sub"),
                                email = o.optString("email"),
                                rattacheLe = o.optLong("rattacheLe"),
                            )
                        }
                    }.orEmpty(),
                )
            },
            { i, motif -> ResultatComptesGoogle.Refuse(i, motif) },
            { detail -> ResultatComptesGoogle.Panne(detail) },
        )

    // Success depends only on the status code; the reply body is not read.
    override fun retirerCompteGoogle(sub: String): ResultatEnvoi =
        poster(
            "/retirer-google",
            JsonObjet().put("sub", sub).toString(),
            { ResultatEnvoi.Recu(AccuseRecu(0L, 0, 0)) },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // This path does not go through poster. It is a GET with no Authorization header, it uses a
    // 15-second read timeout instead of 30, and it reports every failure as null instead of a
    // result type.
    override fun clientGoogle(): String? {
        return try {
            val connexion = (URI.create("$base/api/google-client").toURL().openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10_000
                readTimeout = 15_000
            }
            try {
                // Any status other than 200, including redirects and 4xx, gives null without
                // reading the body.
                if (connexion.responseCode != 200) {
                    null
                } else {
                    val corps = connexion.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    // A reply whose clientId is missing or blank also gives null.
                    JsonObjet(corps).optString("clientId").takeIf { it.isNotBlank() }
                }
            } finally {
                // This runs on every path once the connection exists, including when reading the
                // body throws.
                connexion.disconnect()
            }
        } catch (_: Exception) {
            // This catches an invalid base, a URL whose connection is not an HttpURLConnection,
            // I/O errors and unreadable JSON alike.
            null // tout échec donne null
        }
    }

    // Delegates with activite set to null, so this form never sends the activite key.
    override fun compte(numero: String, idToken: String, deplacer: Boolean): ResultatCompte =
        compte(numero, idToken, deplacer, null)

    // numero, jeton and deplacer are always sent. The reply is parsed by lireCompte.
    override fun compte(numero: String, idToken: String, deplacer: Boolean, activite: Activite?): ResultatCompte {
        val corps = JsonObjet().put("numero", numero).put("jeton", idToken).put("deplacer", deplacer)
        // `activite` et `poste` ne sont joints que s'ils sont connus.
        if (activite != null) corps.put("activite", activite.name)
        // poste is fixed at construction, so every /compte call from this client carries the same
        // value or none.
        if (poste != null) corps.put("poste", poste)
        return poster(
            "/compte",
            corps.toString(),
            { reponse -> lireCompte(reponse) },
            { i, motif -> ResultatCompte.Refuse(i, motif) },
            { detail -> ResultatCompte.Panne(detail) },
        )
    }

    // Blank entries in the boutiques array are dropped, and an absent array gives an empty list.
    override fun supprimerCompte(idToken: String): ResultatSuppression =
        poster(
            "/supprimer-compte",
            JsonObjet().put("jeton", idToken).toString(),
            { corps ->
                ResultatSuppression.Faite(
                    corps.optJSONArray("boutiques")?.let { t ->
                        (0 until t.length()).mapNotNull { i -> t.optString(i).takeIf { it.isNotBlank() } }
                    }.orEmpty(),
                )
            },
            { i, motif -> ResultatSuppression.Refuse(i, motif) },
            { detail -> ResultatSuppression.Panne(detail) },
        )

    // Each field falls back instead of failing. The licence is null when it is a JSON null. The
    // third flag is true only when motif equals "signature-fermee". demande is null when it is
    // null, not an object, or has an unknown unite. Names in rendre that match no Module entry are
    // dropped, and duplicates merge in the Set. Only the cloud state is kept, not the espace text.
    fun lireCompte(corps: JsonObjet): ResultatCompte.Connecte = ResultatCompte.Connecte(
        corps.optString("email"),
        if (corps.isNull("licence")) null else corps.optString("licence"),
        !corps.isNull("motif") && corps.optString("motif") == "signature-fermee",
        if (corps.isNull("demande")) null else corps.optJSONObject("demande")?.let { lireDemande(it) },
        corps.optBoolean("ailleurs", false),
        lireRecuperables(corps),
        corps.optInt("revision", 0),
        corps.optJSONArray("rendre")
            ?.let { t -> (0 until t.length()).mapNotNull { i -> Module.entries.find { it.name == t.optString(i) } }.toSet() }
            ?: emptySet(),
        // Sans objet `cloud` dans la réponse : null.
        lireCloud(corps.optJSONObject("cloud"))?.etat,
        corps.optBoolean("brancher", false),
    )

    // The modules go out as an array of enum names, in the Set's iteration order. nombre is sent
    // as given, with no check here.
    override fun demanderLicence(
        idToken: String,
        modules: Set<Module>,
        unite: UniteLicence,
        nombre: Int,
    ): ResultatDemandeLicence {
        // This call uses the path "/compte/demander", under the same base as the other requests.
        val objet = JsonObjet()
            .put("jeton", idToken)
            .put("modules", JsonTableau().also { t -> modules.forEach { t.put(it.name) } })
            .put("unite", unite.name)
            .put("nombre", nombre)
        return poster(
            "/compte/demander",
            objet.toString(),
            { corps -> ResultatDemandeLicence.Posee(corps.optString("etat")) },
            { i, motif -> ResultatDemandeLicence.Refuse(i, motif) },
            { detail -> ResultatDemandeLicence.Panne(detail) },
        )
    }

    // Like retrouver, this joins poste when it is known. The reply is read like the one from
    // appairer.
    override fun brancher(numero: String, idToken: String, activite: Activite, nom: String): ResultatAppairage {
        val objet = JsonObjet()
            .put("numero", numero)
            .put("jeton", idToken)
            .put("activite", activite.name)
            .put("nom", nom)
        // Le nom du poste, comme pour /compte.
        if (poste != null) objet.put("poste", poste)
        // A missing required field throws inside the lambda and ends as Panne through poster.
        return poster(
            "/brancher",
            objet.toString(),
            // Même accusé que /appairer : jeton + boutiqueId + activité + prefixePoste.
            { corps -> ResultatAppairage.Apparie(corps.getString("jeton"), corps.getString("boutiqueId"), corps.getString("activite"), corps.optString("prefixePoste")) },
            { i, motif -> ResultatAppairage.Refuse(i, motif) },
            { detail -> ResultatAppairage.Panne(detail) },
        )
    }

    // The whole reply object is handed to lireEspaceDuCompte.
    override fun monCompte(): ResultatMonCompte =
        poster(
            "/mon-compte",
            "",
            { corps ->
                ResultatMonCompte.Su(lireEspaceDuCompte(corps))
            },
            { i, motif -> ResultatMonCompte.Refuse(i, motif) },
            { detail -> ResultatMonCompte.Panne(detail) },
        )

    // The count of 1 is set by the client and is not read from the reply.
    override fun libererPlace(numero: String): ResultatEnvoi =
        poster(
            "/liberer-place",
            JsonObjet().put("numero", numero).toString(),
            { ResultatEnvoi.Recu(AccuseRecu(0L, 1, 0)) },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    // As in libererPlace, success gives a fixed count of 1 whatever the reply body holds.
    override fun demanderTelephone(): ResultatEnvoi =
        poster(
            "/demander-telephone",
            "",
            { ResultatEnvoi.Recu(AccuseRecu(0L, 1, 0)) },
            { i, motif -> ResultatEnvoi.Refuse(i, motif) },
            { detail -> ResultatEnvoi.Panne(detail) },
        )

    /** Lit un nombre optionnel : absent ou `null` JSON ⇒ `null`. */
    private fun JsonObjet.optLongOuNull(cle: String): Long? =
        if (has(cle) && !isNull(cle)) optLong(cle) else null

    /** Lit un texte optionnel, rogné : absent, `null` JSON ou vide ⇒ `null`. */
    private fun JsonObjet.optStringOuNull(cle: String): String? =
        if (has(cle) && !isNull(cle)) optString(cle).trim().takeIf { it.isNotEmpty() } else null

    // Builds the account view from the /mon-compte reply. Optional texts and numbers become null
    // instead of empty or zero.
    private fun lireEspaceDuCompte(o: JsonObjet): EspaceDuCompte {
        // Each phone entry must be a JSON object, because getJSONObject is used. An absent array
        // gives an empty list.
        val telephones = o.optJSONArray("telephones")?.let { t ->
            (0 until t.length()).map { i ->
                val te = t.getJSONObject(i)
                // dernierEnvoi stays null when the key is missing or null, so "never sent" can be
                // told apart from 0.
                TelephoneEspace(
                    numero = te.optString("numero"),
                    modele = te.optString("modele"),
                    patron = te.optBoolean("patron"),
                    depuis = te.optLong("depuis"),
                    dernierEnvoi = te.optLongOuNull("dernierEnvoi"),
                    ceTelephone = te.optBoolean("ceTelephone"),
                )
            }
        }.orEmpty()
        // prenom, nom and email are trimmed. For example, "  " gives null and " Ana " gives "Ana".
        return EspaceDuCompte(
            caisse = o.optBoolean("caisse"),
            espace = o.optString("espace"),
            entreLe = o.optLong("entreLe"),
            telephones = telephones,
            // Absent ou `null` : null.
            places = if (o.has("places") && !o.isNull("places")) o.optInt("places") else null,
            prenom = o.optStringOuNull("prenom"),
            nom = o.optStringOuNull("nom"),
            email = o.optStringOuNull("email"),
            demandeTelephone = o.optLongOuNull("demandeTelephone"),
        )
    }

    // A 200 reply can still be a failure here, because the cloud state is mandatory for this call.
    override fun etatCloud(): ResultatCloud =
        poster(
            "/etat-cloud",
            "",
            { corps ->
                val cloud = lireCloud(corps.optJSONObject("cloud"))
                // This covers a missing cloud object and also one without a soumis key, since
                // lireCloud returns null for both.
                if (cloud == null) {
                    ResultatCloud.Panne("Réponse sans état du cloud")
                } else {
                    // envoi defaults to true when it is absent.
                    ResultatCloud.Su(cloud, corps.optBoolean("envoi", true))
                }
            },
            { i, motif -> ResultatCloud.Refuse(i, motif) },
            { detail -> ResultatCloud.Panne(detail) },
        )

    // Unlike brancher, the reply mapping here reads only the three required fields and no
    // prefixePoste.
    override fun retrouver(
        numero: String,
        idToken: String,
        boutique: String,
        activite: Activite,
    ): ResultatAppairage {
        // The chosen shop is sent as "boutique". The poste name is added below when it is known.
        val objet = JsonObjet()
            .put("numero", numero)
            .put("jeton", idToken)
            .put("boutique", boutique)
            .put("activite", activite.name)
        // Le nom du poste, comme pour /compte.
        if (poste != null) objet.put("poste", poste)
        return poster(
            "/retrouver",
            objet.toString(),
            { corps ->
                ResultatAppairage.Apparie(
                    corps.getString("jeton"),
                    corps.getString("boutiqueId"),
                    corps.getString("activite"),
                )
            },
            { i, motif -> ResultatAppairage.Refuse(i, motif) },
            { detail -> ResultatAppairage.Panne(detail) },
        )
    }

    /** Lit l'objet `cloud` des réponses de /remonter, /compte et /etat-cloud ; sans `soumis`, null. */
    private fun lireCloud(o: JsonObjet?): CloudConnu? {
        // The soumis key marks a usable object. For example, {"forfait":"X"} alone yields null.
        if (o == null || !o.has("soumis")) return null
        // A forfait name that matches no Forfait entry gives null, the same as a JSON null. fin is
        // null when absent or null. telephonesEnPlus defaults to 0.
        val etat = EtatCloud(
            soumis = o.optBoolean("soumis", false),
            forfait = if (o.isNull("forfait")) null else Forfait.entries.find { it.name == o.optString("forfait") },
            fin = if (o.isNull("fin") || !o.has("fin")) null else o.optLong("fin"),
            telephonesEnPlus = o.optInt("telephonesEnPlus", 0),
        )
        // `espace` à `null` JSON : chaîne vide.
        val espace = if (o.isNull("espace")) "" else o.optString("espace")
        // The third CloudConnu value is always 0L here; nothing in the reply feeds it.
        return CloudConnu(etat, espace, 0L)
    }

    // Returns null for the whole request when unite is missing or not a UniteLicence name. Unknown
    // module names are dropped, and nombre defaults to 1.
    private fun lireDemande(d: JsonObjet): DemandeLicenceEnCours? {
        val unite = UniteLicence.entries.find { it.name == d.optString("unite") } ?: return null
        val modules = d.optJSONArray("modules")?.let { t ->
            (0 until t.length()).mapNotNull { i -> Module.entries.find { it.name == t.optString(i) } }
        }.orEmpty().toSet()
        // etat is passed through as text without matching it against any list.
        return DemandeLicenceEnCours(d.optString("etat"), modules, unite, d.optInt("nombre", 1))
    }

    // If a recuperables array is present it is used alone, even when it is empty, and boutiques is
    // then ignored. For example, {"recuperables":[],"boutiques":["a"]} gives an empty list.
    private fun lireRecuperables(corps: JsonObjet): List<Recuperable> {
        // Objets complets : identifiant, nom et activité.
        corps.optJSONArray("recuperables")?.let { t ->
            return (0 until t.length()).mapNotNull { i ->
                t.optJSONObject(i)?.let { o ->
                    // Un id `null` JSON ou vide : la boutique est laissée de côté.
                    val id = if (o.isNull("id")) "" else o.optString("id").trim()
                    // Entries that are not objects, or whose trimmed id is empty, are skipped.
                    if (id.isEmpty()) return@let null
                    // The display name comes from CarnetEnLigne.etiquette. It receives null when
                    // nom is a JSON null.
                    Recuperable(
                        id = id,
                        nom = CarnetEnLigne.etiquette(id, if (o.isNull("nom")) null else o.optString("nom")),
                        // Activité inconnue ⇒ BOUTIQUE.
                        activite = Activite.entries.find { it.name == o.optString("activite") }
                            ?: Activite.BOUTIQUE,
                    )
                }
            }
        }
        // Sinon, liste d'identifiants nus, étiquetés ici avec `CarnetEnLigne.etiquette`.
        return corps.optJSONArray("boutiques")?.let { t ->
            (0 until t.length()).map { i -> t.optString(i).trim() }
                .filter { it.isNotEmpty() }
                .map { Recuperable(id = it, nom = CarnetEnLigne.etiquette(it, null)) }
        }.orEmpty()
    }

    // The single send path for every POST call. Parsing problems, network errors and unexpected
    // status codes all reach enPanne, refusals reach enRefus, and only a 200 with a parseable JSON
    // object reaches enSucces.
    private fun <R> poster(
        chemin: String,
        corps: String,
        enSucces: (JsonObjet) -> R,
        enRefus: (Int, String) -> R,
        enPanne: (String) -> R,
    ): R {
        // If opening the connection fails, the method returns before the try below, so there is no
        // connection to disconnect.
        val connexion = try {
            // Casting to HttpURLConnection also fails for a non-HTTP scheme. That failure lands in
            // the same "Adresse invalide" branch.
            val url = URI.create("$base$chemin").toURL().openConnection() as HttpURLConnection
            url.apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 30_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The header is only added when a device token exists; calls made before pairing
                // go out without it.
                if (jeton != null) setRequestProperty("Authorization", "Porteur $jeton")
            }
        } catch (e: Exception) {
            // L'adresse peut être invalide (URI.create lance : espace, caractère interdit).
            return enPanne("Adresse invalide : ${e.message}")
        }
        return try {
            // The body is always written, even when it is empty, which sends zero bytes.
            val octets = corps.toByteArray(StandardCharsets.UTF_8)
            connexion.outputStream.use { it.write(octets) }
            // Reading responseCode is what sends the request and waits for the status line, within
            // the 10-second connect and 30-second read timeouts.
            when (val code = connexion.responseCode) {
                200 -> {
                    // Une réponse illisible devient une panne.
                    val texte = connexion.inputStream.readBytes().toString(StandardCharsets.UTF_8)
                    // Exceptions from the JSON parse and from the caller's lambda are both caught,
                    // and either one becomes a Panne "Accusé illisible".
                    runCatching { enSucces(JsonObjet(texte)) }
                        .getOrElse { enPanne("Accusé illisible : ${it.message}") }
                }
                in 400..499 -> enRefus(code, motifDe(connexion))
                else -> enPanne("Le serveur a répondu $code")
            }
        } catch (e: Exception) {
            // Réseau coupé ou flux interrompu : panne.
            enPanne(e.message ?: e::class.simpleName ?: "panne inconnue")
        } finally {
            connexion.disconnect()
        }
    }

    // Reads the refusal text from the error stream. For example, a 403 reply of {"erreur":"x"}
    // gives "x".
    private fun motifDe(connexion: HttpURLConnection): String {
        // A null error stream, or a failed read, falls back to the default text.
        val texte = runCatching {
            connexion.errorStream?.readBytes()?.toString(StandardCharsets.UTF_8)
        }.getOrNull() ?: return "Refusé sans motif"
        // A body that is not JSON, or that lacks an "erreur" key, also gives "Refusé sans motif".
        return runCatching { JsonObjet(texte).getString("erreur") }.getOrNull() ?: "Refusé sans motif"
    }
}
