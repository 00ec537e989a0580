/*
 * Describes one entry of DisplayInfo.mainColumn in nine fields: id, imageURL, headline and link
 * strings, a Boolean inAppBrowser, a BigDecimal displayOrder, a Boolean displayIsLogin, and the
 * strings displayTargetGrade and displayLoginStatus. The last four match InfomationDialogItem by
 * name and type. Fields start null, and setters store values unchanged.
 */
package aws.model;

import java.math.BigDecimal;

public class MainColumn {
    private String id;
    /**
     * imageURL and link are plain strings, and nothing here checks that they parse as URLs.
     */
    private String imageURL;
    private String headline;
    private String link;
    /**
     * This is a boxed Boolean, so null is possible beside true and false and must be checked
     * before unboxing.
     */
    private Boolean inAppBrowser;
    /**
     * Compare with compareTo, since BigDecimal equals treats 2.0 and 2 as different.
     */
    private BigDecimal displayOrder;
    private Boolean displayIsLogin;
    private String displayTargetGrade;
    private String displayLoginStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Boolean getInAppBrowser() {
        return inAppBrowser;
    }

    public void setInAppBrowser(Boolean inAppBrowser) {
        this.inAppBrowser = inAppBrowser;
    }

    public BigDecimal getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(BigDecimal displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Boolean getDisplayIsLogin() {
        return displayIsLogin;
    }

    public void setDisplayIsLogin(Boolean displayIsLogin) {
        this.displayIsLogin = displayIsLogin;
    }

    public String getDisplayTargetGrade() {
        return displayTargetGrade;
    }

    public void setDisplayTargetGrade(String displayTargetGrade) {
        this.displayTargetGrade = displayTargetGrade;
    }

    public String getDisplayLoginStatus() {
        return displayLoginStatus;
    }

    public void setDisplayLoginStatus(String displayLoginStatus) {
        this.displayLoginStatus = displayLoginStatus;
    }
}
