package com.calvira.android.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.calvira.android.CalviRaPlayer;

/**
 * Media buttons (headset, lock screen) registered by CalviRaPlayer: play/pause, next and previous go
 * to the post being played. Each press is acted on once, when the key goes down.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                CalviRaPlayer.executeControl(CalviRaPlayer.PLAY_COMMAND);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                CalviRaPlayer.executeControl(CalviRaPlayer.NEXT_COMMAND);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                CalviRaPlayer.executeControl(CalviRaPlayer.PREVIOUS_COMMAND);
                break;
        }
    }
}
