package tg.milawe.geze.domain

/** Une désignation, l'article éventuel qui lui correspond, et son prix unitaire. */
data class CleRendable(val designation: String, val articleId: String?, val prixUnitaire: Long)
