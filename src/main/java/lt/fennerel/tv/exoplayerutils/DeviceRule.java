/*
 * Holds one immutable device rule: a playback mode plus manufacturer, model, OS version and build
 * version texts, which PlaybackModeConfiguration.isOptionDisabled uses as regular expressions
 * against the current device.
 */
package lt.fennerel.tv.exoplayerutils;

import androidx.annotation.Keep;

@Keep
public class DeviceRule {

  private final String playbackMode;
  private final String manufacturer;
  private final String model;
  private final String osVersion;
  private final String buildVersion;


  public DeviceRule(String playbackMode, String manufacturer, String model, String osVersion, String buildVersion) {
    this.playbackMode = playbackMode;
    this.manufacturer = manufacturer;
    this.model = model;
    this.osVersion = osVersion;
    this.buildVersion = buildVersion;

  }

  /**
   * Only "hardware", in any letter case, counts as hardware playback; any other mode counts as
   * non-hardware. A null mode throws here.
   */
  public boolean forHardwarePlayback() {
    return playbackMode.equalsIgnoreCase("hardware");
  }

  public String getBuildVersion() {
    return buildVersion;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getModel() {
    return model;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public String getPlaybackMode() {
    return playbackMode;
  }

  @Override
  public String toString() {
    return String.format("[playbackMode: %s, manufacturer: %s, model: %s, osVersion: %s, buildVersion: %s]", playbackMode, manufacturer, model, osVersion, buildVersion);
  }
}
