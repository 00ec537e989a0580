/*
 * Holds a Boolean isMaintenance and a list of MaintenanceFeature. isMaintenance is boxed, so it
 * can be null as well as true or false, and features is stored by reference.
 */
package aws.model;

import java.util.List;

public class Maintenance {
    private Boolean isMaintenance;
    private List<MaintenanceFeature> features;

    public Boolean getIsMaintenance() {
        return isMaintenance;
    }

    public void setIsMaintenance(Boolean isMaintenance) {
        this.isMaintenance = isMaintenance;
    }

    public List<MaintenanceFeature> getFeatures() {
        return features;
    }

    public void setFeatures(List<MaintenanceFeature> features) {
        this.features = features;
    }
}
