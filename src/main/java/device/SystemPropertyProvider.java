package device;

/**
 * Reads device properties that DeviceUtils cannot get from the SDK. DeviceUtils works without
 * one: while DeviceUtils.propertyProvider is null, these values are "".
 */
public interface SystemPropertyProvider {
  String readBranch() throws Exception;

  String readSerial() throws Exception;

  String readAndroidId() throws Exception;
}
