/*
 * Holds genreCd, cardId and execDate strings plus the Integers numOfTimes and progress;
 * FlashcardLog.card holds one of these.
 */
package aws.model;

public class FlashcardItem {
    private String genreCd;
    private String cardId;
    /**
     * execDate is text, and no format is checked here.
     */
    private String execDate;
    /**
     * numOfTimes and progress are boxed, so they can be null, and unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer numOfTimes;
    private Integer progress;

    public String getGenreCd() {
        return genreCd;
    }

    public void setGenreCd(String genreCd) {
        this.genreCd = genreCd;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getExecDate() {
        return execDate;
    }

    public void setExecDate(String execDate) {
        this.execDate = execDate;
    }

    public Integer getNumOfTimes() {
        return numOfTimes;
    }

    public void setNumOfTimes(Integer numOfTimes) {
        this.numOfTimes = numOfTimes;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
