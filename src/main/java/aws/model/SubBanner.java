/*
 * Holds only a BigDecimal displayOrder; compare values with compareTo, because equals also checks
 * scale.
 */
package aws.model;

import java.math.BigDecimal;

public class SubBanner {
    private BigDecimal displayOrder;

    public BigDecimal getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(BigDecimal displayOrder) {
        this.displayOrder = displayOrder;
    }
}
