/*
 * Holds four strings, feature, type, title and message, each null until set; Maintenance.features
 * holds a list of these. Nothing here limits which values feature or type may take.
 */
package aws.model;

public class MaintenanceFeature {
    private String feature;
    private String type;
    private String title;
    private String message;

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
