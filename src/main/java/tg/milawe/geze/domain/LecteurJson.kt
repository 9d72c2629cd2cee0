/*
 * Parses JSON text by recursive descent over one shared cursor, position, which each reader moves
 * from the first character of its token to just past it. lireValeur picks a reader from the
 * current character, and objects and arrays call it again for each member. Blanks are skipped by
 * the callers around tokens, not inside the token readers. Syntax errors surface as
 * IllegalArgumentException, thrown directly or from require.
 */
package tg.milawe.geze.domain

/**
 * Analyseur JSON minimal — parcourt le texte caractère par caractère.
 * Retourne les valeurs Kotlin natives : String, Long, Double, Boolean,
 * JsonObjet ou JsonTableau ; un null JSON donne le marqueur interne NUL.
 */
internal class LecteurJson(private val texte: String) {
  /**
   * Nothing resets it, so a second lireValeurComplete call starts at the end and fails as
   * truncated.
   */
  private var position = 0

  private companion object {
    /**
     * A fresh object compared by identity, so no parsed value can equal it.
     */
    val NUL = Any()
  }

  fun lireValeurComplete(): Any {
    sauterBlancs()
    val v = lireValeur()
    sauterBlancs()
    // Rejects trailing content: for "1 2" the value 1 is read, the blank skipped, and position
    // stops on 2, before the end.
    require(position >= texte.length) { "Texte en trop après la valeur JSON (position $position)" }
    return v
  }

  private fun sauterBlancs() {
    while (position < texte.length && texte[position].isWhitespace()) position++
  }

  private fun lireValeur(): Any = when {
    position >= texte.length -> throw IllegalArgumentException("JSON tronqué")
    texte[position] == '{' -> lireObjet()
    texte[position] == '[' -> lireTableau()
    texte[position] == '"' -> lireTexte()
    texte[position] == 't' || texte[position] == 'f' -> lireBooleen()
    texte[position] == 'n' -> lireNul()
    texte[position] == '-' || texte[position] in '0'..'9' -> lireNombre()
    else -> throw IllegalArgumentException(
      "Caractère inattendu « ${texte[position]} » à la position $position"
    )
  }

  private fun lireObjet(): JsonObjet {
    position++ // {
    val map = LinkedHashMap<String, Any>()
    sauterBlancs()
    if (position < texte.length && texte[position] == '}') { position++; return JsonObjet(map) }
    while (true) {
      sauterBlancs()
      // After a comma only a key may follow, so a trailing comma as in {"a":1,} fails here.
      require(position < texte.length && texte[position] == '"') {
        "Clé attendue à la position $position"
      }
      val cle = lireTexte()
      sauterBlancs()
      require(position < texte.length && texte[position] == ':') {
        "« : » attendu à la position $position"
      }
      position++ // :
      sauterBlancs()
      val valeur = lireValeur()
      // A key whose value is null is dropped; a repeated key overwrites the earlier value but
      // keeps the first key's place in the LinkedHashMap.
      if (valeur != NUL) map[cle] = valeur
      sauterBlancs()
      require(position < texte.length) { "Objet JSON non refermé" }
      when (texte[position]) {
        ',' -> position++
        '}' -> { position++; return JsonObjet(map) }
        else -> throw IllegalArgumentException(
          "« , » ou « } » attendu à la position $position"
        )
      }
    }
  }

  private fun lireTableau(): JsonTableau {
    position++ // [
    val liste = ArrayList<Any>()
    sauterBlancs()
    if (position < texte.length && texte[position] == ']') { position++; return JsonTableau(liste) }
    while (true) {
      sauterBlancs()
      // A trailing comma as in [1,] reaches lireValeur at ] and fails as an unexpected character.
      val valeur = lireValeur()
      // A null keeps its place as JsonNul, so [1,null,2] has length 3 and isNull(1) is true.
      liste.add(if (valeur != NUL) valeur else JsonNul)
      sauterBlancs()
      require(position < texte.length) { "Tableau JSON non refermé" }
      when (texte[position]) {
        ',' -> position++
        ']' -> { position++; return JsonTableau(liste) }
        else -> throw IllegalArgumentException(
          "« , » ou « ] » attendu à la position $position"
        )
      }
    }
  }

  private fun lireTexte(): String {
    position++ // guillemet ouvrant
    val buf = StringBuilder()
    while (position < texte.length) {
      when (val c = texte[position]) {
        '"' -> { position++; return buf.toString() }
        '\\' -> {
          position++
          require(position < texte.length) { "Échappement JSON tronqué" }
          when (texte[position]) {
            '"'  -> { buf.append('"');  position++ }
            '\\' -> { buf.append('\\'); position++ }
            '/'  -> { buf.append('/');  position++ }
            'b'  -> { buf.append('\b'); position++ }
            'f'  -> { buf.append('\u000C'); position++ }
            'n'  -> { buf.append('\n'); position++ }
            'r'  -> { buf.append('\r'); position++ }
            't'  -> { buf.append('\t'); position++ }
            'u'  -> {
              require(position + 4 < texte.length) { "Échappement \\u tronqué" }
              val hex = texte.substring(position + 1, position + 5)
              val code = hex.toIntOrNull(16)
                ?: throw IllegalArgumentException("Échappement \\u invalide à la position $position")
              buf.append(code.toChar())
              position += 5
            }
            else -> throw IllegalArgumentException(
              "Échappement « \\${texte[position]} » inconnu à la position $position"
            )
          }
        }
        else -> { buf.append(c); position++ }
      }
    }
    throw IllegalArgumentException("Chaîne JSON non refermée")
  }

  private fun lireBooleen(): Boolean = when {
    // Only the word is matched, so trueX consumes true and leaves X for the caller's separator
    // check to reject.
    texte.startsWith("true", position)  -> { position += 4; true }
    texte.startsWith("false", position) -> { position += 5; false }
    else -> throw IllegalArgumentException("Booléen attendu à la position $position")
  }

  private fun lireNul(): Any {
    require(texte.startsWith("null", position)) { "« null » attendu à la position $position" }
    position += 4
    return NUL
  }

  private fun lireNombre(): Any {
    val debut = position
    if (position < texte.length && texte[position] == '-') position++
    while (position < texte.length) {
      val c = texte[position]
      // Scans greedily, leaving validation to the conversions below, so 1-2 is taken whole and
      // then rejected.
      if (c in '0'..'9' || c in ".eE+-") { position++ } else break
    }
    val litteral = texte.substring(debut, position)
    require(litteral.isNotEmpty()) { "Nombre attendu à la position $debut" }
    // Long is tried first: 42 gives Long 42, 4.2e1 gives Double 42.0, and 99999999999999999999,
    // too large for Long, becomes Double 1.0E20.
    return litteral.toLongOrNull()
      ?: litteral.toDoubleOrNull()
      ?: throw IllegalArgumentException("Nombre invalide « $litteral » à la position $debut")
  }
}
