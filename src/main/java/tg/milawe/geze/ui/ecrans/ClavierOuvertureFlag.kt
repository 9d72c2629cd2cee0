package tg.milawe.geze.ui.ecrans

// Renvoie tel quel l'état d'ouverture du clavier reçu.
internal class ClavierOuvertureFlag : suspend (Boolean) -> Boolean {
    /**
     * It never suspends, despite the suspend signature.
     */
    override suspend fun invoke(ouvert: Boolean): Boolean = ouvert
}
