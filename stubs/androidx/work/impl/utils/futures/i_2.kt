// Stand-in for WorkManager's settable future.
package androidx.work.impl.utils.futures

import java.util.concurrent.CompletableFuture

class i_2<V> : CompletableFuture<V>()
