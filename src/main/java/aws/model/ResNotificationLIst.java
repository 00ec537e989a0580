/*
 * Wraps a list of NotificationItem under items, which may be null or empty.
 */
package aws.model;

import java.util.List;

public class ResNotificationLIst {
    private List<NotificationItem> items;

    public List<NotificationItem> getItems() {
        return items;
    }

    public void setItems(List<NotificationItem> items) {
        this.items = items;
    }
}
