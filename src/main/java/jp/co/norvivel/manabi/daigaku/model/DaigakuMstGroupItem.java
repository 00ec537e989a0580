package jp.co.norvivel.manabi.daigaku.model;

/**
 * Java bean, so Kotlin callers can use both the property form and getItems()/setCheckStatus().
 * checkStatus: 0 none checked, 1 all checked, 2 some checked.
 */
public class DaigakuMstGroupItem {
    private String label = "";
    private DaigakuMstChildItem[] items = new DaigakuMstChildItem[0];
    private int checkStatus;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public DaigakuMstChildItem[] getItems() {
        return items;
    }

    public void setItems(DaigakuMstChildItem[] items) {
        this.items = items;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }
}
