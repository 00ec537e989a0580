/*
 * Holds five strings, title, message, publishedDatetime, action and data;
 * ResNotificationLIst.items holds a list of these.
 */
package aws.model;

public class NotificationItem {
    private String title;
    private String message;
    /**
     * This is kept as text, so sorting by it follows string order unless the reader parses it.
     */
    private String publishedDatetime;
    /**
     * action and data are free strings, and this class links neither to the other.
     */
    private String action;
    private String data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPublishedDatetime() {
        return publishedDatetime;
    }

    public void setPublishedDatetime(String publishedDatetime) {
        this.publishedDatetime = publishedDatetime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
