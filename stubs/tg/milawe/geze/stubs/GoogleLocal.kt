// Stand-in (stubs/): Google's identity service, ID tokens for a made-up account.
package tg.milawe.geze.stubs

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import tg.milawe.geze.domain.Crypto
import tg.milawe.geze.domain.JetonGoogle
import tg.milawe.geze.domain.JsonObjet
import tg.milawe.geze.domain.egalEnTempsConstant

/**
 * Stand-in for Google's identity service (what androidx.credentials / play-services-auth hand the app): issues ID
 * tokens (JWT: iss, aud, sub, email, name, exp) for a made-up account, signed with a key drawn at start and kept in
 * memory, which [ServeurLocal] checks in place of Google's keys. No Google key, no licence key.
 */
object GoogleLocal {
    /** L'identifiant « web » que rend GET /api/google-client, et l'audience des jetons. */
    const val CLIENT_ID = "geze-local.apps.googleusercontent.com"

    private val cle = Crypto.octetsAleatoires(32)
    private val base64 = Base64.getUrlEncoder().withoutPadding()

    /** Un jeton d'identité pour un compte inventé, valable une heure. */
    fun jeton(
        sub: String = "local-1",
        email: String = "awa@boutique.example",
        prenom: String = "Awa",
        nom: String = "Mensah",
        audience: String = CLIENT_ID,
        maintenant: Long = System.currentTimeMillis(),
    ): String {
        val charge = JsonObjet().put("iss", "https://accounts.google.com").put("aud", audience).put("sub", sub)
            .put("email", email).put("email_verified", true).put("name", "$prenom $nom")
            .put("given_name", prenom).put("family_name", nom).put("exp", maintenant / 1000 + 3600)
        val corps = enBase64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + enBase64(charge.toString())
        return corps + "." + base64.encodeToString(signer(corps))
    }

    /** Vrai si le jeton porte la signature de ce fournisseur. */
    fun signe(jwt: String): Boolean {
        val i = jwt.lastIndexOf('.')
        if (i < 0) return false
        val signature = runCatching { Base64.getUrlDecoder().decode(jwt.substring(i + 1)) }.getOrNull() ?: return false
        return egalEnTempsConstant(signature, signer(jwt.substring(0, i)))
    }

    /**
     * L'identité d'un jeton de ce fournisseur, ou null s'il n'est pas signé ici, pas pour [CLIENT_ID], expiré ou sans
     * e-mail vérifié : la vérification que le serveur confie à Google. (JetonGoogle.lire ne sert pas : les noms de
     * deux de ses claims sont cachés dans le code.)
     */
    fun lire(jwt: String, maintenant: Long): JetonGoogle.Identite? {
        val segments = jwt.split('.')
        if (segments.size != 3 || !signe(jwt)) return null
        val c = runCatching { JsonObjet(String(Base64.getUrlDecoder().decode(segments[1]))) }.getOrNull() ?: return null
        val expireLe = c.optLong("exp") * 1_000L
        val valable = c.optString("iss").endsWith("accounts.google.com") && c.optString("aud") == CLIENT_ID &&
            expireLe > maintenant && c.optBoolean("email_verified") && c.optString("sub").isNotBlank()
        return if (valable) JetonGoogle.Identite(c.optString("sub"), c.optString("email"), c.optString("name"), expireLe) else null
    }

    private fun enBase64(texte: String) = base64.encodeToString(texte.encodeToByteArray())

    private fun signer(corps: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(cle, "HmacSHA256")) }.doFinal(corps.encodeToByteArray())
}
