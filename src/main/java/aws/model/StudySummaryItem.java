/*
 * Pairs a targetDate string with an Integer total; ResStudySummary.summary holds a list of these,
 * and total may be null.
 */
package aws.model;

public class StudySummaryItem {
    private String targetDate;
    private Integer total;

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
