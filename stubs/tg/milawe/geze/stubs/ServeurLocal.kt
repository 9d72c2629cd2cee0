// Stand-in (stubs/): the Gézé server, in memory on loopback, for runs and tests on this machine.
package tg.milawe.geze.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import tg.milawe.geze.data.LotJson
import tg.milawe.geze.data.SauvegardeJson
import tg.milawe.geze.domain.Activite
import tg.milawe.geze.domain.Admin
import tg.milawe.geze.domain.Crypto
import tg.milawe.geze.domain.DemandeAppairage
import tg.milawe.geze.domain.Demandes
import tg.milawe.geze.domain.EtatCloud
import tg.milawe.geze.domain.EtatDemande
import tg.milawe.geze.domain.InvitationPoste
import tg.milawe.geze.domain.JetonGoogle
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.JsonTableau
import tg.milawe.geze.domain.LienNavigateur
import tg.milawe.geze.domain.ReponseDemande
import tg.milawe.geze.domain.egalEnTempsConstant

/**
 * Stand-in for the Gézé server (the one HTTP host of data/ClientRemontee, ../shared/HOSTS.md §1), for runs and tests
 * on this machine: the JDK's HttpServer on 127.0.0.1, everything kept in memory, answered from what the phones sent.
 * Pairing requests are decided by hand, as Gézé does ([trancher], or POST /admin/trancher with the code printed at
 * start); browsers open their links with [ouvrirLien]. Licences: /compte, /compte/demander, /appairer and /brancher
 * always refuse, no cloud plan is ever reported, and no licence or pairing code is minted (no private key exists).
 */
class ServeurLocal(port: Int = 0) {

    private class Fiche(val json: JsonObjet, val recuLe: Long, val par: String)

    private class Telephone(val numero: String, val patron: Boolean, val depuis: Long, val jeton: String, val prefixe: String) {
        var modele = ""
        var dernierEnvoi: Long? = null
        var curseur = 0L
    }

    private class Session(val empreinte: String, val ouvertLe: Long, val origine: String)

    private class Boutique(val id: String, var nom: String, val activite: String) {
        var devise = "XOF"
        var demandeTelephone: Long? = null
        var postes = 0
        val genres = LinkedHashMap<String, LinkedHashMap<String, Fiche>>()
        val telephones = LinkedHashMap<String, Telephone>()
        val sessions = mutableListOf<Session>()
        val comptesGoogle = LinkedHashMap<String, JsonObjet>()
    }

    private class Demande(var demande: DemandeAppairage, val secret: String, var boutique: Boutique? = null)

    private class Refus(val code: Int, message: String) : Exception(message)

    private val boutiques = LinkedHashMap<String, Boutique>()
    private val demandes = LinkedHashMap<String, Demande>()
    private val invitations = LinkedHashMap<String, InvitationPoste.Invitation>()
    private val liens = LinkedHashMap<String, LienNavigateur.Lien>()
    private var horloge = 0L

    /** Le code de secours de l'équipe Gézé pour POST /admin/trancher. */
    val codeAdmin: String = hasard(16)

    /** Ce que rend /nouveautes (rien par défaut). */
    var nouveautes = JsonObjet()

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { echange -> synchronized(this@ServeurLocal) { repondre(echange) } }
    }

    val adresse: String get() = "http://127.0.0.1:${http.address.port}"

    fun demarrer(): ServeurLocal = apply { http.start() }

    fun arreter() = http.stop(0)

    /** La décision à la main sur une demande d'appairage : acceptée, elle ouvre la boutique de ce téléphone. */
    @Synchronized
    fun trancher(numero: String, accepter: Boolean, motif: String? = null): Boolean {
        val d = demandes[numero]?.takeIf { it.demande.etat == EtatDemande.EN_ATTENTE } ?: return false
        d.demande = d.demande.copy(
            etat = if (accepter) EtatDemande.ACCEPTEE else EtatDemande.REFUSEE, trancheeLe = maintenant(), motif = motif,
        )
        if (accepter) {
            val b = Boutique("b-" + hasard(10).lowercase(), d.demande.nomBoutique, d.demande.activite.name)
            boutiques[b.id] = b
            d.boutique = b
            placer(b, numero, patron = true)
        }
        return true
    }

    /** Le navigateur (Gézé Web) ouvre un lien et en montre le QR « lien:<defi> ». */
    @Synchronized
    fun ouvrirLien(): LienNavigateur.Lien = LienNavigateur.fabriquer(maintenant()).also { liens[it.defi] = it }

    private fun repondre(e: HttpExchange) {
        val (code, reponse) = try {
            val corps = e.requestBody.readBytes().decodeToString()
            val objet = if (corps.isBlank()) JsonObjet() else runCatching { JsonObjet(corps) }.getOrElse { throw Refus(400, "Corps illisible") }
            200 to traiter(e.requestMethod, e.requestURI.path, corps, objet, e.requestHeaders.getFirst("Authorization"))
        } catch (r: Refus) {
            r.code to JsonObjet().put("erreur", r.message ?: "")
        } catch (x: Exception) {
            500 to JsonObjet().put("erreur", x.toString())
        }
        val octets = reponse.toString().encodeToByteArray()
        e.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        e.sendResponseHeaders(code, octets.size.toLong())
        e.responseBody.use { it.write(octets) }
    }

    private fun traiter(methode: String, chemin: String, brut: String, o: JsonObjet, autorisation: String?): JsonObjet {
        val maintenant = maintenant()
        if (methode == "GET") {
            if (chemin == "/api/google-client") return JsonObjet().put("clientId", GoogleLocal.CLIENT_ID)
            throw Refus(404, "Inconnu")
        }
        when (chemin) {
            "/demander-appairage" -> {
                val numero = o.optString("numero").trim()
                if (!Demandes.peutDemander(numero, o.optString("boutique"))) throw Refus(400, "Numéro et nom de boutique requis")
                val activite = Activite.entries.find { it.name == o.optString("activite") } ?: Activite.BOUTIQUE
                val secret = hasard(32)
                demandes[numero] = Demande(
                    DemandeAppairage(hasard(10), numero, Demandes.nettoyerNom(o.optString("boutique")), activite, EtatDemande.EN_ATTENTE, maintenant),
                    secret,
                )
                return JsonObjet().put("secret", secret).put("delai", Demandes.DELAI_ANNONCE)
                    .put("phrase", Demandes.phrasePourLeClient(ReponseDemande.EN_ATTENTE, null))
            }
            "/nouvelles-demande" -> {
                val d = demandes[o.optString("numero").trim()]
                    ?.takeIf { egalEnTempsConstant(it.secret.encodeToByteArray(), o.optString("secret").encodeToByteArray()) }
                val etat = d?.let { ReponseDemande.valueOf(it.demande.etat.name) } ?: ReponseDemande.INCONNUE
                val r = JsonObjet().put("etat", etat.name).put("phrase", Demandes.phrasePourLeClient(etat, d?.demande?.motif))
                d?.demande?.motif?.let { r.put("motif", it) }
                val b = d?.boutique
                val t = b?.telephones?.get(d?.demande?.numeroAppareil.orEmpty())
                if (etat == ReponseDemande.ACCEPTEE && b != null && t != null) accuse(r, b, t)
                return r
            }
            "/rejoindre" -> {
                val numero = o.optString("numero").trim()
                val inv = invitations[o.optString("defi")]?.takeIf { !it.perime(maintenant) } ?: throw Refus(404, "Invitation inconnue ou périmée")
                val b = boutiques[inv.boutiqueId] ?: throw Refus(404, "Boutique inconnue")
                if (numero in b.telephones) throw Refus(409, "Ce téléphone a déjà sa place dans ${b.nom}.")
                if (b.telephones.size >= EtatCloud().plafond(maintenant)) {
                    invitations[inv.defi] = inv.refuser("Toutes les places de ${b.nom} sont prises.")
                    throw Refus(409, "Toutes les places de ${b.nom} sont prises.")
                }
                invitations[inv.defi] = inv.prendre(numero, maintenant) ?: throw Refus(409, "Cette invitation n'est plus libre.")
                return accuse(JsonObjet(), b, placer(b, numero, patron = false)).put("pour", inv.pour ?: "")
            }
            "/appairer" -> throw Refus(404, "Ce code n'a pas été délivré par ce serveur.")
            "/compte", "/compte/demander" -> throw Refus(403, "Ce serveur ne délivre pas de licence.")
            "/brancher" -> throw Refus(403, "Ce compte n'a pas de sauvegarde en ligne.")
            "/retrouver" -> {
                val sub = identite(o.optString("jeton")).sub
                val b = boutiques[o.optString("boutique")]?.takeIf { sub in it.comptesGoogle }
                    ?: throw Refus(404, "Aucune boutique de ce compte ne porte ce nom.")
                val numero = o.optString("numero").trim()
                val t = b.telephones[numero] ?: placer(b, numero, patron = true)
                return accuse(JsonObjet(), b, t)
            }
            "/supprimer-compte" -> {
                val sub = identite(o.optString("jeton")).sub
                val siennes = boutiques.values.filter { it.comptesGoogle.remove(sub) != null }
                return JsonObjet().put("boutiques", JsonTableau(siennes.map { it.id }))
            }
            "/nouveautes" -> return nouveautes
            "/admin/trancher" -> {
                if (!Admin.estAdmin(null, null, o.optString("code"), codeAdmin)) throw Refus(403, "Réservé à l'équipe Gézé")
                if (!trancher(o.optString("numero"), o.optBoolean("accepter"), o.optString("motif").ifBlank { null })) throw Refus(404, "Aucune demande en attente")
                return JsonObjet()
            }
        }
        // Tout le reste se fait avec le jeton d'un téléphone placé.
        val jeton = autorisation?.removePrefix("Porteur ")?.trim()
        val b = boutiques.values.find { b -> b.telephones.values.any { it.jeton == jeton } } ?: throw Refus(401, "Ce téléphone n'a plus sa place.")
        val tel = b.telephones.values.first { it.jeton == jeton }
        return when (chemin) {
            "/remonter" -> remonter(b, tel, brut, maintenant)
            "/etat-cloud" -> throw Refus(404, "Ce serveur ne tient pas de forfait en ligne.")
            "/inviter-poste" -> {
                val inv = InvitationPoste.fabriquer(b.id, b.activite, maintenant, o.optString("pour").ifBlank { null })
                invitations[inv.defi] = inv
                JsonObjet().put("defi", inv.defi).put("secret", inv.secret).put("vieMs", InvitationPoste.VIE_MS).put("boutiqueId", b.id)
            }
            "/sonder-invitation" -> {
                val inv = invitations[o.optString("defi")]?.takeIf { it.boutiqueId == b.id && !it.perime(maintenant) }
                    ?: return JsonObjet().put("etat", "expire")
                when (val v = inv.sonder(o.optString("secret"), maintenant)) {
                    InvitationPoste.Verdict.Attente -> JsonObjet().put("etat", "attente")
                    is InvitationPoste.Verdict.Entre -> JsonObjet().put("etat", "entre").put("numero", v.numero)
                    InvitationPoste.Verdict.Expire -> JsonObjet().put("etat", "expire")
                    is InvitationPoste.Verdict.Pleine -> JsonObjet().put("etat", "plein").put("motif", v.motif)
                    InvitationPoste.Verdict.Refuse -> throw Refus(403, "Secret refusé")
                }
            }
            "/restaurer" -> document(b, b.genres.mapValues { it.value.values.toList() })
            "/descendre" -> {
                val depuis = o.optLong("depuis")
                val autres = b.genres.mapValues { g -> g.value.values.filter { it.recuLe > depuis && it.par != tel.numero } }
                val dernier = autres.values.flatten().maxOfOrNull { it.recuLe }
                if (dernier == null) JsonObjet().put("rien", true).put("curseurDescente", depuis)
                else document(b, autres).put("curseurDescente", dernier)
            }
            "/effacer" -> JsonObjet().put("efface", true).put("entites", b.genres.values.sumOf { it.size }).also { b.genres.clear() }
            "/effacer-personnel" -> JsonObjet().put("retirees", effacerPersonnel(b))
            "/debrancher" -> JsonObjet().put("debrancheLe", maintenant).also { b.telephones.remove(tel.numero) }
            "/equipe" -> equipe(b, o.optString("fenetre"), maintenant)
            "/dedans" -> JsonObjet()
                .put("typesEngin", JsonTableau(vivants(b, "typesEngin").map { it.json }))
                .put("passages", JsonTableau(vivants(b, "passages").filter { !it.json.has("sortieMillis") }.map { it.json }))
            "/lier" -> {
                val lien = liens[o.optString("defi")] ?: throw Refus(404, "Ce lien est inconnu.")
                val jetonSession = hasard(32)
                liens[lien.defi] = lien.lier(jetonSession, listOf(b.id), maintenant) ?: throw Refus(410, "Ce lien a expiré.")
                b.sessions += Session(hex(Crypto.sha256(jetonSession.encodeToByteArray())).take(16), maintenant, "QR")
                JsonObjet().put("boutique", b.nom)
            }
            "/sessions-web" -> JsonObjet().put("sessions", JsonTableau(b.sessions.map {
                JsonObjet().put("empreinte", it.empreinte).put("ouvertLe", it.ouvertLe).put("autresBoutiques", 0).put("origine", it.origine)
            }))
            "/fermer-session" -> {
                val avant = b.sessions.size
                if (o.optBoolean("toutes")) b.sessions.clear() else b.sessions.removeAll { it.empreinte == o.optString("empreinte") }
                JsonObjet().put("fermees", avant - b.sessions.size)
            }
            "/rattacher-google" -> {
                val id = identite(o.optString("jeton"))
                b.comptesGoogle[id.sub] = JsonObjet().put("sub", id.sub).put("email", id.email).put("rattacheLe", maintenant)
                    .put("prenom", JetonGoogle.prenomEtNom(o.optString("jeton")).first).put("nom", JetonGoogle.prenomEtNom(o.optString("jeton")).second)
                JsonObjet()
            }
            "/comptes-google" -> JsonObjet().put("comptes", JsonTableau(b.comptesGoogle.values.map {
                JsonObjet().put("sub", it.optString("sub")).put("email", it.optString("email")).put("rattacheLe", it.optLong("rattacheLe"))
            }))
            "/retirer-google" -> JsonObjet().also { b.comptesGoogle.remove(o.optString("sub")) ?: throw Refus(404, "Compte inconnu") }
            "/mon-compte" -> {
                val compte = b.comptesGoogle.values.firstOrNull()
                JsonObjet().put("caisse", !tel.patron).put("espace", b.nom).put("entreLe", tel.depuis)
                    .put("telephones", JsonTableau(b.telephones.values.map {
                        JsonObjet().put("numero", it.numero).put("modele", it.modele).put("patron", it.patron).put("depuis", it.depuis)
                            .put("dernierEnvoi", it.dernierEnvoi).put("ceTelephone", it === tel)
                    }))
                    .put("places", EtatCloud().plafond(maintenant)).put("email", compte?.optString("email"))
                    .put("prenom", compte?.optString("prenom")).put("nom", compte?.optString("nom")).put("demandeTelephone", b.demandeTelephone)
            }
            "/liberer-place" -> {
                if (!tel.patron) throw Refus(403, "Seul le patron libère une place.")
                b.telephones.remove(o.optString("numero")) ?: throw Refus(404, "Ce téléphone n'a pas de place ici.")
                JsonObjet()
            }
            "/demander-telephone" -> JsonObjet().also { b.demandeTelephone = maintenant }
            else -> throw Refus(404, "Ce serveur ne connaît pas $chemin")
        }
    }

    /** Un lot (LotJson format 4) : chaque entité lisible remplace la sienne si elle est au moins aussi récente. */
    private fun remonter(b: Boutique, tel: Telephone, brut: String, maintenant: Long): JsonObjet {
        val (boutiqueId, _, lot, nomBoutique, _, _, _, modele) = LotJson.lire(brut) ?: throw Refus(400, "Lot illisible")
        if (boutiqueId != b.id) throw Refus(403, "Ce lot n'est pas de cette boutique.")
        val s = SauvegardeJson
        val genres = mapOf(
            "comptes" to lot.comptes.map(s::deCompte), "categories" to lot.categories.map(s::deCategorie),
            "personnes" to lot.personnes.map(s::dePersonne), "operations" to lot.operations.map(s::deOperation),
            "dettes" to lot.dettes.map(s::deDette), "articles" to lot.articles.map(s::deArticle),
            "ventes" to lot.ventes.map(s::deVente), "lignesVente" to lot.lignesVente.map(s::deLigneVente),
            "rayons" to lot.rayons.map(s::deRayon), "ajustementsStock" to lot.ajustementsStock.map(s::deAjustement),
            "servicesCaisse" to lot.servicesCaisse.map(s::deServiceCaisse), "typesEngin" to lot.typesEngin.map(s::deTypeEngin),
            "passages" to lot.passages.map(s::dePassage), "operateurs" to lot.operateurs.map(LotJson::deOperateurRemonte),
        )
        val envoyees = JsonObjet(brut).let { racine -> genres.keys.sumOf { racine.optJSONArray(it)?.length() ?: 0 } }
        var rangees = 0
        for ((genre, liste) in genres) for (json in liste) {
            val fiches = b.genres.getOrPut(genre) { LinkedHashMap() }
            val avant = fiches[json.optString("id")]
            if (avant == null || json.optLong("modifieLe") >= avant.json.optLong("modifieLe")) {
                fiches[json.optString("id")] = Fiche(json, maintenant, tel.numero)
                rangees++
            }
        }
        if (nomBoutique.isNotBlank()) b.nom = nomBoutique
        b.devise = lot.devise.name
        tel.modele = modele
        tel.dernierEnvoi = maintenant
        tel.curseur = maxOf(tel.curseur, lot.curseurPropose)
        return JsonObjet().put("curseurAttendu", tel.curseur).put("rangees", rangees).put("ignorees", envoyees - rangees)
            .put("prefixePoste", tel.prefixe)
    }

    /** Le document de sauvegarde (SauvegardeJson, format 6) de ces entités. */
    private fun document(b: Boutique, genres: Map<String, List<Fiche>>): JsonObjet {
        val d = JsonObjet().put("format", 6).put("app", "geze").put("creeLe", maintenant()).put("devise", b.devise).put("nomProfil", "")
        for (g in listOf("comptes", "categories", "personnes", "operations", "dettes", "articles", "ventes", "lignesVente",
            "operateurs", "rayons", "ajustementsStock", "servicesCaisse", "typesEngin", "passages")) {
            d.put(g, JsonTableau(genres[g].orEmpty().map { it.json }))
        }
        return d.put("objectifs", JsonTableau()).put("versements", JsonTableau()).put("nomBoutique", b.nom)
            .put("sousTitreTicket", "").put("piedTicket", "")
    }

    /** Les comptes de l'activité PERSONNEL et ce qui s'y rattache. */
    private fun effacerPersonnel(b: Boutique): Int {
        val comptes = vivants(b, "comptes").filter { it.json.optString("activite") == Activite.PERSONNEL.name }.map { it.json.optString("id") }.toSet()
        val avant = b.genres.values.sumOf { it.size }
        b.genres["comptes"]?.keys?.removeAll(comptes)
        b.genres["operations"]?.values?.removeAll { it.json.optString("compteId") in comptes }
        b.genres["dettes"]?.values?.removeAll { it.json.optString("compteConcerneId") in comptes }
        b.genres["personnes"]?.values?.removeAll { it.json.optString("activite") == Activite.PERSONNEL.name }
        return avant - b.genres.values.sumOf { it.size }
    }

    /** Les ventes de la fenêtre (jour, semaine, mois), par vendeur, et leur fil. */
    private fun equipe(b: Boutique, fenetre: String, maintenant: Long): JsonObjet {
        val jours = when (fenetre) { "jour" -> 1L; "semaine" -> 7L; "mois" -> 30L; else -> 36_500L }
        val operateurs = vivants(b, "operateurs").associate { it.json.optString("id") to it.json.optString("nom") }
        val lignes = vivants(b, "lignesVente").groupBy { it.json.optString("venteId") }
        val ventes = vivants(b, "ventes").filter { it.json.optLong("creeLe") >= maintenant - jours * 86_400_000L }.map { f ->
            val v = f.json
            val total = lignes[v.optString("id")].orEmpty().sumOf { it.json.optLong("quantite") * it.json.optLong("prixUnitaire") } - v.optLong("remise")
            val qui = v.optString("modifiePar").let { operateurs[it] ?: it }.ifBlank { f.par }
            Triple(v, total, qui)
        }
        val personnes = ventes.groupBy { it.third }.map { (qui, siennes) ->
            JsonObjet().put("nom", qui).put("total", siennes.sumOf { it.second }).put("nbVentes", siennes.size)
        }
        val fil = ventes.sortedByDescending { it.first.optLong("creeLe") }.map { (v, total, qui) ->
            JsonObjet().put("quand", v.optLong("creeLe")).put("titre", "Vente n° ${v.optString("prefixe")}${v.optInt("numero")}")
                .put("qui", qui).put("genre", "vente")
                .put("valeur", JsonObjet().put("sorte", "argent").put("prefixe", "+").put("minor", total).put("ton", "ENTREE"))
        }
        return JsonObjet().put("devise", b.devise).put("boutique", b.nom).put("recuLe", maintenant)
            .put("equipe", JsonObjet().put("personnes", JsonTableau(personnes)))
            .put("journal", JsonObjet().put("lignes", JsonTableau(fil)))
    }

    private fun vivants(b: Boutique, genre: String) = b.genres[genre]?.values.orEmpty().filter { !it.json.has("supprimeLe") }

    /**
     * Only tokens signed with GoogleLocal's in-memory HMAC key pass here, so a genuine Google ID
     * token, which is RSA-signed, is refused by this stub.
     */
    private fun identite(jwt: String): JetonGoogle.Identite =
        GoogleLocal.lire(jwt, maintenant()) ?: throw Refus(403, "Jeton Google refusé")

    private fun placer(b: Boutique, numero: String, patron: Boolean): Telephone =
        Telephone(numero, patron, maintenant(), hasard(32), if (patron) "" else "P${++b.postes}").also { b.telephones[numero] = it }

    private fun accuse(r: JsonObjet, b: Boutique, t: Telephone) =
        r.put("jeton", t.jeton).put("boutiqueId", b.id).put("activite", b.activite).put("prefixePoste", t.prefixe)

    /** L'heure du serveur, strictement croissante : elle sert aussi de curseur de descente. */
    private fun maintenant(): Long = maxOf(System.currentTimeMillis(), horloge + 1).also { horloge = it }

    private fun hasard(taille: Int) = hex(Crypto.octetsAleatoires(taille)).take(taille).uppercase()

    private fun hex(octets: ByteArray) = octets.joinToString("") { "%02x".format(it) }

    companion object {
        /** Démarre le serveur seul : `ServeurLocal [port]` ; l'app le trouve par -Dgeze.serveur=<adresse>. */
        @JvmStatic
        fun main(args: Array<String>) {
            val serveur = ServeurLocal(args.firstOrNull()?.toIntOrNull() ?: 0).demarrer()
            println("Serveur local : ${serveur.adresse}  (code admin : ${serveur.codeAdmin})")
        }
    }
}
