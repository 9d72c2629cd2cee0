/*
 * Default content type for debt rows: null puts every row under one type.
 */
package tg.milawe.geze.ui.ecrans

import tg.milawe.geze.ui.LigneDette

private val ListeDeDettesContentTypeDefault: (LigneDette) -> Any? = { null }
