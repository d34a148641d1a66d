// Stand-in for the Flutter embedding's FlutterEngine: runs no Dart, only holds the in-process
// messenger that channels use.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = BinaryMessenger()
}
