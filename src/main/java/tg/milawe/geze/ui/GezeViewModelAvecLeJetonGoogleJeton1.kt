package tg.milawe.geze.ui

/** Le jeton Google obtenu en silence pour ce `clientId`, ou null. */
suspend fun GezeViewModel.jetonGoogle(clientId: String): String? = graph.jetonGoogleSilencieux(clientId)
