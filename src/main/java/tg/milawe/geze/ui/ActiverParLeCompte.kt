package tg.milawe.geze.ui

/**
 * Active la synchro avec le compte Google déjà connecté : on récupère le jeton
 * sans UI, puis [brancherParLeCompte] s'en sert. Sans jeton, on invite à se
 * reconnecter.
 */
suspend fun activerParLeCompte(clientId: String?, model: GezeViewModel) {
    // A null clientId skips the token request and counts as no token.
    val jeton = clientId
        ?.let { model.graph.jetonGoogleSilencieux(it) }
    if (jeton == null) {
        model._suivi.value = model.lireSuivi(
            "Reconnectez-vous avec Google (Réglages → Mon compte), puis réessayez.",
        )
        // Sync stays off without a token.
        return
    }
    model.brancherParLeCompte(jeton, geste = true)
}
