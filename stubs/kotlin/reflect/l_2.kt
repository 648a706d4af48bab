// Stand-in for emoji2's default config lookup: the config for the installed emoji font provider,
// or null when there is none. Robolectric never loads kotlin.* classes into its sandbox, so the
// lookup itself, which needs Android's classes, is reached through the thread's class loader.
package kotlin.reflect

class l_2(@JvmField val metadataLoader: Any) {
    companion object {
        @JvmStatic fun h(context: Any): l_2? {
            val loader = Class.forName("app.async.FontMetadataLoader", true, Thread.currentThread().contextClassLoader)
            return loader.methods.single { it.name == "find" }.invoke(null, context)?.let { l_2(it) }
        }
    }
}
