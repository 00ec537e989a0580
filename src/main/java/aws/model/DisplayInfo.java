package aws.model;

import java.util.List;

public class DisplayInfo {
    private List<MainColumn> mainColumn;

    public List<MainColumn> getMainColumn() {
        return mainColumn;
    }

    public void setMainColumn(List<MainColumn> mainColumn) {
        this.mainColumn = mainColumn;
    }
}
