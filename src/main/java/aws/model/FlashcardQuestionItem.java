/*
 * Holds qestionNo and execDate as strings and status as an Integer, all null until set. Because
 * status is boxed, reading it into an int without a null check throws NullPointerException.
 */
package aws.model;

public class FlashcardQuestionItem {
    private String qestionNo;
    private Integer status;
    private String execDate;

    public String getQestionNo() {
        return qestionNo;
    }

    public void setQestionNo(String qestionNo) {
        this.qestionNo = qestionNo;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getExecDate() {
        return execDate;
    }

    public void setExecDate(String execDate) {
        this.execDate = execDate;
    }
}
