/*
 * Holds six strings, targetDate, kyouka, kamoku, bunya, studyTime and confident;
 * ResStudyHistoryList.result holds a list of these.
 */
package aws.model;

public class StudyItem {
    /**
     * targetDate is text, and no format is checked here.
     */
    private String targetDate;
    private String kyouka;
    private String kamoku;
    private String bunya;
    /**
     * studyTime is a String, so adding times up needs each value parsed and null-checked first.
     */
    private String studyTime;
    /**
     * confident is also a String, with no fixed set of values here.
     */
    private String confident;

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public String getKyouka() {
        return kyouka;
    }

    public void setKyouka(String kyouka) {
        this.kyouka = kyouka;
    }

    public String getKamoku() {
        return kamoku;
    }

    public void setKamoku(String kamoku) {
        this.kamoku = kamoku;
    }

    public String getBunya() {
        return bunya;
    }

    public void setBunya(String bunya) {
        this.bunya = bunya;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public String getConfident() {
        return confident;
    }

    public void setConfident(String confident) {
        this.confident = confident;
    }
}
