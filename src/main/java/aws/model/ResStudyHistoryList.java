/*
 * Holds a list of StudyItem under result and a Boolean hasNext. Because hasNext is boxed, null
 * differs from false and needs a check before use.
 */
package aws.model;

import java.util.List;

public class ResStudyHistoryList {
    private Boolean hasNext;
    private List<StudyItem> result;

    public Boolean getHasNext() {
        return hasNext;
    }

    public void setHasNext(Boolean hasNext) {
        this.hasNext = hasNext;
    }

    public List<StudyItem> getResult() {
        return result;
    }

    public void setResult(List<StudyItem> result) {
        this.result = result;
    }
}
