package tg.milawe.geze.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tg.milawe.geze.domain.Article
import tg.milawe.geze.domain.Rayon
import tg.milawe.geze.domain.Rayons

// Liste les rayons connus pour que les articles puissent les proposer.
fun Flow<List<Article>>.rayons(): Flow<List<Rayon>> = map { Rayons.liste(it) }
