/*
 * The top level under TimerKyoukaMst is an id and a text string plus a list of TimerKamokuItem in
 * kamoku, so a walk goes from kyouka to kamoku to bunya.
 */
package aws.model;

import java.util.List;

public class TimerKyoukaItem {
    private String id;
    private String text;
    private List<TimerKamokuItem> kamoku;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TimerKamokuItem> getKamoku() {
        return kamoku;
    }

    public void setKamoku(List<TimerKamokuItem> kamoku) {
        this.kamoku = kamoku;
    }
}
