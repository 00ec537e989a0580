/*
 * Ties one FlashcardItem, card, to a list of FlashcardQuestionItem entries; the list is stored and
 * returned by reference, not copied.
 */
package aws.model;

import java.util.List;

public class FlashcardLog {
    private FlashcardItem card;
    private List<FlashcardQuestionItem> questions;

    public FlashcardItem getCard() {
        return card;
    }

    public void setCard(FlashcardItem card) {
        this.card = card;
    }

    public List<FlashcardQuestionItem> getQuestions() {
        return questions;
    }

    public void setQuestions(List<FlashcardQuestionItem> questions) {
        this.questions = questions;
    }
}
