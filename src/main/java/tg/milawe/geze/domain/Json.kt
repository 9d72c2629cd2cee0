/*
 * Turns loose values into the few types the JSON object keeps, reads them back as text, integers
 * or booleans, and writes them out as JSON text. normaliser widens Int, Short and Byte to Long and
 * Float to Double, and maps null to JsonNul. The readers fall back to the caller's default when a
 * value cannot be converted. The writers recurse through nested objects and arrays: when pas > 0
 * they indent by pas spaces per level, and when pas is 0 they add no whitespace.
 */
package tg.milawe.geze.domain

// Normalisation du JSON : les entiers deviennent Long, les Float deviennent Double.
internal fun normaliser(v: Any?): Any = when (v) {
    null -> JsonNul
    is Int -> v.toLong()
    is Short -> v.toLong()
    is Byte -> v.toLong()
    is Float -> v.toDouble()
    else -> v
}

/**
 * Numbers and booleans become their text form (5 gives "5", 2.0 gives "2.0"), while nested objects
 * and arrays give the default.
 */
internal fun enTexte(v: Any?, defaut: String): String = when (val x = v) {
    null, JsonNul -> defaut
    is String -> x
    is Long, is Double, is Boolean -> x.toString()
    else -> defaut
}

/**
 * Kotlin null falls to the default branch. Doubles truncate toward zero (2.9 gives 2, -2.9 gives
 * -2). Strings are trimmed first, so " 42 " gives 42, "3.7" gives 3 and "abc" gives the default.
 */
internal fun enEntier(v: Any?, defaut: Long): Long = when (v) {
    JsonNul -> defaut
    is Long -> v
    is Double -> v.toLong()
    is Boolean -> if (v) 1L else 0L
    is String -> v.trim().toLongOrNull() ?: v.trim().toDoubleOrNull()?.toLong() ?: defaut
    else -> defaut
}

/**
 * String matching ignores case, so "TRUE" gives true, while "1" and any Double give the default.
 */
internal fun enBooleen(v: Any?, defaut: Boolean): Boolean = when (v) {
    JsonNul -> defaut
    is Boolean -> v
    is Long -> v != 0L
    is String -> when (v.lowercase()) { "true" -> true; "false" -> false; else -> defaut }
    else -> defaut
}

// ─── Écriture ───

private fun retourEtMarge(sortie: StringBuilder, pas: Int, niveau: Int) {
    // With pas 0 nothing is written, which produces the compact single-line form.
    if (pas > 0) { sortie.append('\n'); repeat(pas * niveau) { sortie.append(' ') } }
}

/**
 * Values of any other type are written as their toString text inside quotes.
 */
private fun ecrireValeur(sortie: StringBuilder, v: Any, pas: Int, niveau: Int) {
    when (v) {
        JsonNul -> sortie.append("null")
        is String -> ecrireTexte(sortie, v)
        is Long, is Double, is Boolean -> sortie.append(v.toString())
        is JsonObjet -> ecrireObjet(sortie, v.contenuInterne(), pas, niveau)
        is JsonTableau -> ecrireTableau(sortie, v.contenuInterne(), pas, niveau)
        else -> ecrireTexte(sortie, v.toString())
    }
}

/**
 * With pas 2 and niveau 0, the entry a=1 is written as a brace, a newline, two spaces, "a": 1, a
 * newline and a closing brace. In compact form it becomes {"a":1}.
 */
internal fun ecrireObjet(sortie: StringBuilder, valeurs: Map<String, Any>, pas: Int, niveau: Int) {
    if (valeurs.isEmpty()) { sortie.append("{}"); return }
    sortie.append('{')
    var premier = true
    for ((cle, valeur) in valeurs) {
        if (!premier) sortie.append(',')
        premier = false
        retourEtMarge(sortie, pas, niveau + 1)
        ecrireTexte(sortie, cle)
        sortie.append(if (pas > 0) ": " else ":")
        ecrireValeur(sortie, valeur, pas, niveau + 1)
    }
    // The closing brace goes back to the parent's indent level.
    retourEtMarge(sortie, pas, niveau)
    sortie.append('}')
}

internal fun ecrireTableau(sortie: StringBuilder, elements: List<Any>, pas: Int, niveau: Int) {
    // An empty array stays [] with no line break, even when indenting.
    if (elements.isEmpty()) { sortie.append("[]"); return }
    sortie.append('[')
    elements.forEachIndexed { i, e ->
        if (i > 0) sortie.append(',')
        retourEtMarge(sortie, pas, niveau + 1)
        ecrireValeur(sortie, e, pas, niveau + 1)
    }
    retourEtMarge(sortie, pas, niveau)
    sortie.append(']')
}

private fun ecrireTexte(sortie: StringBuilder, texte: String) {
    sortie.append('"')
    for (c in texte) when (c) {
        '"' -> sortie.append("\\\"")
        '\\' -> sortie.append("\\\\")
        '\n' -> sortie.append("\\n")
        '\r' -> sortie.append("\\r")
        '\t' -> sortie.append("\\t")
        '\u0008' -> sortie.append("\\b")
        '\u000C' -> sortie.append("\\f")
        else -> if (c < ' ') sortie.append("\\u").append(c.code.toString(16).padStart(4, '0')) else sortie.append(c)
    }
    sortie.append('"')
}
