package tg.milawe.geze.domain

/** Un fichier de mise à jour : son nom, sa taille et son empreinte SHA-256. */
data class FichierMaj(val nom: String, val taille: Long, val sha256: String)
