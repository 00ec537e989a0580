/*
 * Holds thirteen fields, twelve strings and the Boolean isLogin, each null until its setter runs.
 * By name they cover app state (appVersion, isLogin, targetGrade), the opinion (opinionType,
 * opinionContent) and the device (platform, deviceBrand, deviceModel, osVersion), plus daihyoCode
 * and three image slots.
 */
package aws.model;

public class UserOpinion {
    private String appVersion;
    /**
     * This is a boxed Boolean with the getter getIsLogin, so null is possible beside true and
     * false and must be checked before unboxing.
     */
    private Boolean isLogin;
    private String targetGrade;
    /**
     * opinionType is a String, so this class does not fix the set of types.
     */
    private String opinionType;
    private String opinionContent;
    private String platform;
    private String deviceBrand;
    private String deviceModel;
    /**
     * osVersion and appVersion are text, so comparing versions as strings puts "10" before "9".
     */
    private String osVersion;
    private String daihyoCode;
    /**
     * img1 to img3 are three separate fields, not a list, so each must be null-checked on its own,
     * and a fourth image would need a new field with accessors.
     */
    private String img1;
    private String img2;
    private String img3;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(Boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getTargetGrade() {
        return targetGrade;
    }

    public void setTargetGrade(String targetGrade) {
        this.targetGrade = targetGrade;
    }

    public String getOpinionType() {
        return opinionType;
    }

    public void setOpinionType(String opinionType) {
        this.opinionType = opinionType;
    }

    public String getOpinionContent() {
        return opinionContent;
    }

    public void setOpinionContent(String opinionContent) {
        this.opinionContent = opinionContent;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDaihyoCode() {
        return daihyoCode;
    }

    public void setDaihyoCode(String daihyoCode) {
        this.daihyoCode = daihyoCode;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }
}
