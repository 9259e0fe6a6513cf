package lt.fennerel.tv;

/**
 * A setting kept across DeviceUtils.refreshSettings, with the putSetting type it is written back
 * with (0: both stores, 1: shared preferences only).
 */
public class StartupSetting {
  private final String key;
  private final String value;
  private final int type;

  public StartupSetting(String key, String value, int type) {
    this.key = key;
    this.value = value;
    this.type = type;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public int getType() {
    return type;
  }
}
