/*
 * Groups two lists, mainColumn of MainColumn entries and infomationDialog of InfomationDialogItem
 * entries. Setters keep the given list references, getters return them unchanged, and either list
 * may be null.
 */
package aws.model;

import java.util.List;

public class DisplayInfo {
    private List<MainColumn> mainColumn;
    private List<InfomationDialogItem> infomationDialog;

    public List<MainColumn> getMainColumn() {
        return mainColumn;
    }

    public void setMainColumn(List<MainColumn> mainColumn) {
        this.mainColumn = mainColumn;
    }

    public List<InfomationDialogItem> getInfomationDialog() {
        return infomationDialog;
    }

    public void setInfomationDialog(List<InfomationDialogItem> infomationDialog) {
        this.infomationDialog = infomationDialog;
    }
}
