/*
 * Pairs a uuid string with a deviceToken string; both start null, and each setter replaces its
 * field with the given value.
 */
package aws.model;

public class DeviceToken {
    private String uuid;
    private String deviceToken;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
