// Stand-in for Flutter's PlatformViewsController: this app embeds no platform views.
package io.flutter.plugin.platform;

public class PlatformViewsController {

    public void onFlutterViewDestroyed() {
    }
}
