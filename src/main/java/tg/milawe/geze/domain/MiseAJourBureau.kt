package tg.milawe.geze.domain

/**
 * Création et lecture du manifeste signé de mise à jour du bureau.
 * Le manifeste est accompagné d'une signature détachée, vérifiée
 * contre les clés de signature connues.
 *
 * Object pur sur la Crypto, sans Android : testable à la JVM.
 */
object MiseAJourBureau {

    /** Ligne préfixée aux octets signés. Tout est là : un artefact
     *  signé pour usage A ne vaut rien pour usage B. */
    const val PREFIXE = "geze-bureau-maj\n"

    /** Les octets réellement signés pour un manifeste donné. */
    fun aSigner(texte: String): ByteArray = (PREFIXE + texte).encodeToByteArray()

    /**
     * La signature vaut-elle preuve qu'un détenteur de l'une des clés
     * a signé le manifeste ? Tolérant : une clé illisible ou une
     * signature fautive sont des rejets, jamais des exceptions.
     */
    fun verifier(texte: String, signature: ByteArray, cles: List<ByteArray>): Boolean =
        cles.any { cle ->
            runCatching { Crypto.verifierEcdsaP256(cle, aSigner(texte), signature) }
                .getOrDefault(false)
        }

    /**
     * Keys must stay in step with lire. Hashes are written as given, and lire rejects anything but
     * lowercase hex, so uppercase hashes would not read back.
     */
    fun ecrire(m: ManifesteMaj): String =
        JsonObjet()
            .put("v", 1)
            .put("version", m.version)
            .put("notes", m.notes)
            .put("publieLe", m.publieLe)
            .put("fichiers", JsonTableau().also { ta ->
                m.fichiers.forEach { f ->
                    ta.put(JsonObjet().put("nom", f.nom).put("taille", f.taille).put("sha256", f.sha256))
                }
            })
            .toString()

    /**
     * Lit un manifeste. Null sur tout ce qui n'est pas un manifeste
     * net : au moins un fichier, fichiers bien formés, empreintes
     * hexadécimales, noms sûrs et sans doublon (casse ignorée).
     */
    fun lire(texte: String): ManifesteMaj? {
        val o = runCatching { JsonObjet(texte) }.getOrNull() ?: return null
        val ta = o.optJSONArray("fichiers") ?: return null
        val fichiers = (0 until ta.length()).map { i ->
            val f = ta.optJSONObject(i) ?: return null
            // A missing size becomes -1 so the size check below rejects it.
            FichierMaj(f.optString("nom"), f.optLong("taille", -1), f.optString("sha256"))
        }
        if (fichiers.isEmpty()) return null
        if (fichiers.any { !nomSur(it.nom) || !empreinteValide(it.sha256) || it.taille < 0 }) {
            return null
        }
        // Names differing only in case count as duplicates: "A.jar" and "a.jar" reject the
        // manifest.
        if (fichiers.map { it.nom.lowercase() }.toSet().size != fichiers.size) return null
        return ManifesteMaj(
            version = o.optString("version"),
            notes = o.optString("notes"),
            publieLe = o.optLong("publieLe"),
            fichiers = fichiers,
        )
    }

    /**
     * Les fichiers à télécharger : ceux dont l'empreinte locale ne
     * correspond pas à l'attendue. [presents] mappe nom → sha256 de
     * ce qui est sur le disque.
     */
    fun aTelecharger(m: ManifesteMaj, presents: Map<String, String>): List<FichierMaj> =
        m.fichiers.filter { presents[it.nom] != it.sha256 }

    /** À jour du point de vue du manifeste : rien à télécharger et
     *  exactement autant de fichiers que attendus. */
    fun estAJour(m: ManifesteMaj, presents: Map<String, String>): Boolean =
        presents.size == m.fichiers.size && aTelecharger(m, presents).isEmpty()

    /** Un nom de fichier sûr : réduit à des caractères prudents et ne
     *  pouvant pas sortir du dossier (pas de `..`, pas de `/`). */
    fun nomSur(nom: String): Boolean {
        // "." and ".." use only allowed characters, so they must be refused explicitly.
        if (nom.isBlank() || nom.length > 200 || nom == "." || nom == "..") return false
        // && binds before ||: letters and digits must be ASCII, and besides them only space, dot,
        // underscore, hyphen and plus pass, so '/' and '\' never do.
        return nom.all { it.isLetterOrDigit() && it < '\u0080' || it in " ._-+" }
    }

    /**
     * Le manifeste tient-il ses promesses structurelles ? Il doit
     * contenir un `bureau-*.jar`, et ne pas compter moins de la moitié
     * des fichiers actuellement installés ([installes]).
     */
    fun vraisemblable(m: ManifesteMaj, installes: Int): Boolean {
        val jar = m.fichiers.any { it.nom.startsWith("bureau-") && it.nom.endsWith(".jar") }
        // With 10 installed files, a 5-file manifest passes and a 4-file one fails.
        return jar && m.fichiers.size * 2 >= installes
    }

    /** Une empreinte est du SHA-256 en hexadécimal minuscule, rien d'autre. */
    fun empreinteValide(sha: String): Boolean =
        sha.length == 64 && sha.all { it in '0'..'9' || it in 'a'..'f' }
}
