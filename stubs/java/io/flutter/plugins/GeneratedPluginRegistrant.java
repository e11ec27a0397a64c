// Stand-in for the file the Flutter tool generates from the app's pubspec, which this repository
// lacks: it registers no plugin (MainActivity adds its two itself).
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
