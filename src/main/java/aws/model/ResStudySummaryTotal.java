/*
 * Wraps one Integer total, which may be null until set.
 */
package aws.model;

public class ResStudySummaryTotal {
    private Integer total;

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
