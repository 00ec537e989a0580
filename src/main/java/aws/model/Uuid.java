/*
 * Wraps one uuid string, which is null until setUuid runs.
 */
package aws.model;

public class Uuid {
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
