package lt.fennerel.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger2;

/**
 * Forwards every received intent, whatever its action, to the listener as an HDMI audio plug
 * state.
 */
public class DeviceEventReceiver extends BroadcastReceiver {

    EventListener listener;

    public DeviceEventReceiver(EventListener listener) {
        this.listener = listener;
    }

    public interface EventListener {
        void onEvent(Boolean isPlugged);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("Received: %s", intent.toUri(0));
        Boolean isPlugged = DeviceUtils.isHdmiConnected(intent);
        // The Boolean from isHdmiConnected is passed on as is. The listener must be
        // non-null.
        listener.onEvent(isPlugged);
    }
}
