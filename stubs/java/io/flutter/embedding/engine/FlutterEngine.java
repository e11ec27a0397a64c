// Stand-in for Flutter's FlutterEngine: no Dart VM. It holds the messenger that the Dart side's
// calls arrive on, the platform views controller, and the plugins added to it.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {

    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** The plugins added to this engine. */
    public static class Plugins {
        private final List<FlutterPlugin> added = new ArrayList<>();
        private final FlutterPlugin.FlutterPluginBinding binding;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        /**
         * Unlike Flutter, a plugin whose class was already added is added and attached again here,
         * and an ActivityAware plugin added after attachToActivity is never told of the activity.
         */
        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            plugin.onAttachedToEngine(binding);
        }

        public void attachToActivity(Activity activity) {
            for (FlutterPlugin plugin : added) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
                }
            }
        }

        public void detachAll() {
            for (FlutterPlugin plugin : added) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onDetachedFromActivity();
                }
                plugin.onDetachedFromEngine(binding);
            }
            added.clear();
        }
    }
}
