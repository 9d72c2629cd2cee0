package tg.milawe.geze.depots

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Le répartiteur des travaux de fond : `Dispatchers.IO` sur la JVM. */
internal actual val fond: CoroutineDispatcher = Dispatchers.IO
