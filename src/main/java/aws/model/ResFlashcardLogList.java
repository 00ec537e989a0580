/*
 * Wraps a list of FlashcardLog under result, stored and returned by reference.
 */
package aws.model;

import java.util.List;

public class ResFlashcardLogList {
    private List<FlashcardLog> result;

    public List<FlashcardLog> getResult() {
        return result;
    }

    public void setResult(List<FlashcardLog> result) {
        this.result = result;
    }
}
