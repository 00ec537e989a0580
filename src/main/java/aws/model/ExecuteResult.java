/*
 * Wraps a single status string, which stays null until setStatus runs.
 */
package aws.model;

public class ExecuteResult {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
