package tg.milawe.geze

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

import tg.milawe.geze.ui.GezeViewModel

/**
 * String? and String share one JVM descriptor, so a null argument is passed through to
 * fermerSessionWeb.
 */
internal class FermerSessionWebRef(r: Any) :
    FunctionReferenceImpl(1, r, GezeViewModel::class.java, "fermerSessionWeb", "fermerSessionWeb(Ljava/lang/String;)V", 0),
    Function1<String?, Unit> { override fun invoke(p1: String?) = (receiver as GezeViewModel).fermerSessionWeb(p1) }
