/*
 * Each call returns whatever nouvelId produces, with no caching between calls.
 */
package tg.milawe.geze.ui

import tg.milawe.geze.domain.nouvelId

internal fun rendreArticlesId(): String = nouvelId()
