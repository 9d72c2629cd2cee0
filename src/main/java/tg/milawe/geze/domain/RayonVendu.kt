package tg.milawe.geze.domain

/** Un rayon avec son [chiffre] et la [quantite] vendue. */
data class RayonVendu(val rayon: String, val chiffre: Long, val quantite: Int)
