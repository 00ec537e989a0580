/*
 * Carries sixteen fields for one entry of DisplayInfo.infomationDialog: fourteen strings, a
 * BigDecimal displayOrder and a Boolean displayIsLogin. The fields id, displayOrder,
 * displayIsLogin, displayTargetGrade and displayLoginStatus have the same names and types as in
 * MainColumn, though the two classes share no supertype. Each field starts null, and each setter
 * stores its argument unchanged.
 */
package aws.model;

import java.math.BigDecimal;

public class InfomationDialogItem {
    private String id;
    private String title;
    private String bodyType;
    private String body;
    private String buttonLabel;
    private String publishDate;
    /**
     * action and data are the same pair of strings that NotificationItem holds, and neither class
     * ties one to the other.
     */
    private String action;
    private String data;
    /**
     * displayCount is a String, so any numeric limit needs the reader to parse it and check for
     * null.
     */
    private String displayCount;
    private String category;
    private String backgroundColor;
    private String displayTargetGrade;
    /**
     * pclCheckFlg is a String, not a Boolean, so its allowed values are not fixed here.
     */
    private String pclCheckFlg;
    /**
     * displayLoginStatus is a String kept beside the Boolean displayIsLogin, and no rule here
     * links the two.
     */
    private String displayLoginStatus;
    /**
     * Order these with compareTo, because BigDecimal equals also compares scale: 1.0 and 1.00 are
     * unequal under equals, but compareTo returns 0.
     */
    private BigDecimal displayOrder;
    /**
     * This is a boxed Boolean, so null is a third state, and unboxing it without a check throws
     * NullPointerException.
     */
    private Boolean displayIsLogin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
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

    public String getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(String displayCount) {
        this.displayCount = displayCount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getDisplayTargetGrade() {
        return displayTargetGrade;
    }

    public void setDisplayTargetGrade(String displayTargetGrade) {
        this.displayTargetGrade = displayTargetGrade;
    }

    public String getPclCheckFlg() {
        return pclCheckFlg;
    }

    public void setPclCheckFlg(String pclCheckFlg) {
        this.pclCheckFlg = pclCheckFlg;
    }

    public String getDisplayLoginStatus() {
        return displayLoginStatus;
    }

    public void setDisplayLoginStatus(String displayLoginStatus) {
        this.displayLoginStatus = displayLoginStatus;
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
}
