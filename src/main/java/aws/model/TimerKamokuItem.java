/*
 * The middle level under TimerKyoukaMst is an id and a text string plus a list of TimerBunyaItem
 * in bunya. TimerKyoukaItem.kamoku holds a list of these, and bunya may be null.
 */
package aws.model;

import java.util.List;

public class TimerKamokuItem {
    private String id;
    private String text;
    private List<TimerBunyaItem> bunya;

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

    public List<TimerBunyaItem> getBunya() {
        return bunya;
    }

    public void setBunya(List<TimerBunyaItem> bunya) {
        this.bunya = bunya;
    }
}
