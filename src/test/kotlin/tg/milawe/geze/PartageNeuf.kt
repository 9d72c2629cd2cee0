package tg.milawe.geze

import androidx.core.content.FileProvider

/**
 * FileProvider garde en cache statique les racines du premier test qui partage ; chaque test a
 * pourtant son propre dossier cache : sans ce ménage, tout partage d'un test suivant échoue.
 * Le banc commun des tests ([BancLocal]) l'appelle avant chaque test.
 */
fun racinesDePartageNeuves() {
    val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>
    synchronized(cache) { cache.clear() }
}
