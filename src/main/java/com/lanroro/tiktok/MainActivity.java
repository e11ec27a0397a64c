/*
 * Hosts the Flutter UI and registers plugins on its engine: the generated registrations first,
 * then two plugins added by hand. On creation it requests media audio focus with the listener
 * field, and on destroy it abandons focus with that same listener instance. Both onCreate
 * overloads make the request, so focus is asked for whichever one the platform calls.
 */
package com.lanroro.tiktok;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import com.example.aliplugin.AlipluginPlugin2;
import com.example.myplugin.MypluginPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

  /**
   * The callback body is empty, so focus gains and losses cause no reaction in this activity.
   */
  AudioManager.OnAudioFocusChangeListener audioChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
  };

  /**
   * This method does nothing; plugins are registered in configureFlutterEngine instead.
   */
  @SuppressWarnings("deprecation")
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
  }

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

    // 注册工程插件
    GeneratedPluginRegistrant.registerWith(flutterEngine);

    // 添加插件
    flutterEngine.getPlugins().add(new AlipluginPlugin2());
    flutterEngine.getPlugins().add(new MypluginPlugin());
  }

  @Override
  public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
    super.onCreate(savedInstanceState, persistentState);
    requestAudioFocus(audioChangeListener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestAudioFocus(audioChangeListener);
  }


  /**
   * Returns true only when focus is granted immediately, and any other result gives false. On API
   * 26 and later it builds an AudioFocusRequest for media use on the music stream, carrying the
   * same listener.
   */
  public boolean requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setAudioAttributes(new AudioAttributes.Builder()
                  .setUsage(AudioAttributes.USAGE_MEDIA)
                  .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                  .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                  .build())
          .setOnAudioFocusChangeListener(listener)
          .build();
      return audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    } else {
      // legacy API before Android O
      return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
          == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
  }

  @Override
  protected void onDestroy() {
    // Notifies the platform views controller before super.onDestroy runs. Any exception is printed
    // and swallowed so that teardown and the release of audio focus still happen.
    try {
      if (getFlutterEngine() != null &&
          getFlutterEngine().getPlatformViewsController() != null) {
        getFlutterEngine().getPlatformViewsController().onFlutterViewDestroyed();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
    AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);

    // Passes the same listener instance that was given at request time, so the system can match it
    // to the request being abandoned.
    if (audioChangeListener != null)
      am.abandonAudioFocus(audioChangeListener);

  }

  /**
   * This override only delegates to the superclass.
   */
  @Override
  protected void onResume() {
    super.onResume();
  }
}
