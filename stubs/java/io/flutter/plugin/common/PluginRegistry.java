// Stand-in for Flutter's PluginRegistry: its Registrar is what the host hands to a legacy registerWith.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
