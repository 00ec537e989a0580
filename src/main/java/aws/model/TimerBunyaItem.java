/*
 * The innermost level under TimerKyoukaMst is an id and a text string, listed in
 * TimerKamokuItem.bunya.
 */
package aws.model;

public class TimerBunyaItem {
    private String id;
    private String text;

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
}
