/*
 * Wraps one Integer loginCount, which stays null until setLoginCount runs.
 */
package aws.model;

public class Totalloginday {
    private Integer loginCount;

    public Integer getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(Integer loginCount) {
        this.loginCount = loginCount;
    }
}
