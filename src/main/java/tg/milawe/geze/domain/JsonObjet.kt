/*
 * A JSON object that keeps its keys in insertion order. The put overloads store strings, Longs,
 * Booleans and nested containers as given and widen Int to Long. The Any? overload passes its
 * value through normaliser. The opt readers convert through enTexte, enEntier and enBooleen and
 * return a default when a key is absent or its value cannot be used. The get readers throw
 * IllegalArgumentException when the key is absent. Text is parsed by LecteurJson, and toString
 * writes back through ecrireObjet.
 */
package tg.milawe.geze.domain

/**
 * Objet JSON à l'interface de JSONObject (org.json). Ordre d'insertion préservé.
 * Les entiers sont stockés en Long.
 */
class JsonObjet() {
    /**
     * Values are never Kotlin null, because an explicit null is stored as JsonNul. Putting an
     * existing key again keeps that key's first position.
     */
    private val valeurs = LinkedHashMap<String, Any>()

    /** Parse un texte JSON ou lève IllegalArgumentException. */
    constructor(texte: String) : this() {
        val valeur = LecteurJson(texte).lireValeurComplete()
        // Valid JSON whose top level is an array or a scalar fails here with
        // IllegalArgumentException.
        require(valeur is JsonObjet) { "Ce texte n'est pas un objet JSON" }
        valeurs.putAll(valeur.valeurs)
    }

    /**
     * The entries are copied without passing through normaliser, so the caller must already supply
     * Long or Double numbers.
     */
    constructor(contenu: LinkedHashMap<String, Any>) : this() {
        valeurs.putAll(contenu)
    }

    /**
     * Each put returns this so that calls can be chained.
     */
    fun put(cle: String, valeur: String): JsonObjet = aussi { valeurs[cle] = valeur }
    fun put(cle: String, valeur: Long): JsonObjet = aussi { valeurs[cle] = valeur }
    fun put(cle: String, valeur: Int): JsonObjet = aussi { valeurs[cle] = valeur.toLong() }
    fun put(cle: String, valeur: Boolean): JsonObjet = aussi { valeurs[cle] = valeur }
    fun put(cle: String, valeur: JsonObjet): JsonObjet = aussi { valeurs[cle] = valeur }
    fun put(cle: String, valeur: JsonTableau): JsonObjet = aussi { valeurs[cle] = valeur }

    /** Valeur quelconque, normalisée ; null ou NULL donnent un null JSON explicite. */
    fun put(cle: String, valeur: Any?): JsonObjet = aussi { valeurs[cle] = normaliser(valeur) }

    fun isNull(cle: String): Boolean {
        val v = valeurs[cle]
        // Returns true both for an absent key and for a key that holds an explicit null.
        return v == null || v == JsonNul
    }

    private inline fun aussi(bloc: () -> Unit): JsonObjet { bloc(); return this }

    fun has(cle: String): Boolean = valeurs.containsKey(cle)

    fun optString(cle: String, defaut: String = ""): String = enTexte(valeurs[cle], defaut)
    fun optLong(cle: String, defaut: Long = 0L): Long = enEntier(valeurs[cle], defaut)
    /**
     * toInt keeps only the low 32 bits, so 3,000,000,000 becomes -1,294,967,296.
     */
    fun optInt(cle: String, defaut: Int = 0): Int = enEntier(valeurs[cle], defaut.toLong()).toInt()
    fun optBoolean(cle: String, defaut: Boolean = false): Boolean = enBooleen(valeurs[cle], defaut)
    /**
     * Returns null when the key is absent or holds a value of another type.
     */
    fun optJSONObject(cle: String): JsonObjet? = valeurs[cle] as? JsonObjet
    fun optJSONArray(cle: String): JsonTableau? = valeurs[cle] as? JsonTableau

    /**
     * Returns the live map, not a copy, so the writer functions read the current entries.
     */
    internal fun contenuInterne(): Map<String, Any> = valeurs

    /**
     * Only an absent key throws. A present value of the wrong type, including an explicit null,
     * gives 0, "" or false instead.
     */
    fun getLong(cle: String): Long = enEntier(exige(cle), 0L)
    fun getInt(cle: String): Int = enEntier(exige(cle), 0L).toInt()
    fun getString(cle: String): String = enTexte(exige(cle), "")
    fun getBoolean(cle: String): Boolean = enBooleen(exige(cle), false)
    /**
     * A value of another type, including JsonNul, fails the cast with ClassCastException.
     */
    fun getJSONObject(cle: String): JsonObjet = exige(cle) as JsonObjet
    fun getJSONArray(cle: String): JsonTableau = exige(cle) as JsonTableau

    private fun exige(cle: String): Any =
        valeurs[cle] ?: throw IllegalArgumentException("Clé absente : $cle")

    override fun toString(): String = StringBuilder().also { ecrireObjet(it, valeurs, 0, 0) }.toString()

    /** Forme lisible, indentée de `indentation` espaces par niveau. */
    fun toString(indentation: Int): String =
        StringBuilder().also { ecrireObjet(it, valeurs, indentation, 0) }.toString()

    companion object {
        /** Valeur null JSON explicite, comme JSONObject.NULL. */
        val NULL: Any = JsonNul
    }
}
