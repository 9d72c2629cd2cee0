package tg.milawe.geze.domain

/** Code page d'impression. `CP850` porte les caractères accentués français. */
enum class PageCode(val code: Int) { CP437(0), CP850(2) }
