/*
 * Bundles a Maintenance object and a DisplayInfo object. Either may be null, so a reader should
 * check both before walking into their lists.
 */
package aws.model;

public class ResAppStartItemInfo {
    private Maintenance maintenance;
    private DisplayInfo displayInfo;

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(Maintenance maintenance) {
        this.maintenance = maintenance;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }
}
