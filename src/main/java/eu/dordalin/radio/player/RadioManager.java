/*
 * The one entry to the player: binds the screen that asks for it to RadioService and passes its
 * calls on to the service once connected.
 */
package eu.dordalin.radio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class RadioManager {

    private static RadioManager instance;
    private RadioService service;
    private Context context;
    private boolean serviceBound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager() {
    }

    /**
     * One instance for the app; while unbound, it takes the context of the screen that asks.
     */
    public static RadioManager with(Context context) {
        if (instance == null) {
            instance = new RadioManager();
        }
        if (!instance.serviceBound) {
            instance.context = context;
        }
        return instance;
    }

    public void bind() {
        if (!serviceBound) {
            serviceBound = context.bindService(new Intent(context, RadioService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            service = null;
        }
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void playOrPause(String streamUrl) {
        if (service != null) {
            service.playOrPause(streamUrl);
        }
    }
}
