/*
 * Holds one selectable option: a label, a value and a checked flag. Label and value start as empty
 * strings and checked starts false, so a new item appears unchecked with blank text until its
 * setters run.
 */
package jp.co.norvivel.manabi.daigaku.model;

/**
 * Java bean, so Kotlin callers can use both isChecked = x and setChecked(x)/isChecked().
 */
public class DaigakuMstChildItem {
    private String label = "";
    private String value = "";
    private boolean checked;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
