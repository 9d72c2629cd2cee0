package tg.milawe.geze.depots

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Le répartiteur des travaux de fond : `Dispatchers.IO` sur la JVM. */
internal val fond: CoroutineDispatcher = Dispatchers.IO
