/*
 * Checks that DeviceEventReceiver turns each received intent into one boolean for the callback it
 * was built with. The value is read from the HDMI audio plug state or from the HDMI_PLUGGED
 * broadcast.
 */
package lt.fennerel.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventReceiverTest {

  @Test
  public void passesHdmiPlugStateOfEachIntent() {
    List<Boolean> states = new ArrayList<>();
    // states::add collects one value per onReceive call, in call order.
    DeviceEventReceiver receiver = new DeviceEventReceiver(states::add);
    receiver.onReceive(RuntimeEnvironment.getApplication(),
        new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1));
    receiver.onReceive(RuntimeEnvironment.getApplication(),
        new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0));
    receiver.onReceive(RuntimeEnvironment.getApplication(),
        new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
    // any other intent is passed on as unplugged
    receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
    assertEquals(Arrays.asList(true, false, true, false), states);
  }
}
