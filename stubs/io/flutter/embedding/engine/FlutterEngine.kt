// Stand-in for the Flutter engine, which no registry serves: it holds only the messenger that
// carries method channel calls between the Dart side and the Android side.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    class DartExecutor : BinaryMessenger() {
        val binaryMessenger: BinaryMessenger get() = this
    }
}
