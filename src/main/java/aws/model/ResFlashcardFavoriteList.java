/*
 * Wraps a list of FlashcardFavoriteItem under result, and that list may be null or empty.
 */
package aws.model;

import java.util.List;

public class ResFlashcardFavoriteList {
    private List<FlashcardFavoriteItem> result;

    public List<FlashcardFavoriteItem> getResult() {
        return result;
    }

    public void setResult(List<FlashcardFavoriteItem> result) {
        this.result = result;
    }
}
