/*
 * Holds four strings, kyouka, kamoku, genreCd and cardId, each null until set. genreCd and cardId
 * also appear on FlashcardItem, but nothing in either class links the two.
 */
package aws.model;

public class FlashcardFavoriteItem {
    private String kyouka;
    private String kamoku;
    private String genreCd;
    private String cardId;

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
}
