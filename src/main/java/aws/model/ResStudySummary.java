/*
 * Holds a summary list of StudySummaryItem, a kyoukaSummary list of KyoukaSummaryItem, and the
 * Integers total and average. Nothing here derives total or average from the lists; all four are
 * stored as given and may be null.
 */
package aws.model;

import java.util.List;

public class ResStudySummary {
    private List<StudySummaryItem> summary;
    private List<KyoukaSummaryItem> kyoukaSummary;
    private Integer total;
    /**
     * An Integer cannot hold a fraction, so average arrives already whole.
     */
    private Integer average;

    public List<StudySummaryItem> getSummary() {
        return summary;
    }

    public void setSummary(List<StudySummaryItem> summary) {
        this.summary = summary;
    }

    public List<KyoukaSummaryItem> getKyoukaSummary() {
        return kyoukaSummary;
    }

    public void setKyoukaSummary(List<KyoukaSummaryItem> kyoukaSummary) {
        this.kyoukaSummary = kyoukaSummary;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getAverage() {
        return average;
    }

    public void setAverage(Integer average) {
        this.average = average;
    }
}
