/*
 * Pairs a kyouka string with an Integer total; ResStudySummary.kyoukaSummary holds a list of
 * these, and total may be null.
 */
package aws.model;

public class KyoukaSummaryItem {
    private String kyouka;
    private Integer total;

    public String getKyouka() {
        return kyouka;
    }

    public void setKyouka(String kyouka) {
        this.kyouka = kyouka;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
