/*
 * Holds an idfa string, a device model string and a nested AudienceOneExtras object. Every field
 * starts null, and each setter stores the given value or reference as is.
 */
package aws.model;

public class AudienceOne {
    private String idfa;
    private String deviceModel;
    private AudienceOneExtras extras;

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public AudienceOneExtras getExtras() {
        return extras;
    }

    public void setExtras(AudienceOneExtras extras) {
        this.extras = extras;
    }
}
