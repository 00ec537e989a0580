/*
 * Holds eight strings, uuid, manabiId, grade, schoolCd, devicesToken, platform, digiId and flags,
 * each null until its setter runs.
 */
package aws.model;

public class ManabiData {
    private String uuid;
    private String manabiId;
    /**
     * grade is text, so when compared as strings "10" sorts before "9", and no range is checked
     * here.
     */
    private String grade;
    private String schoolCd;
    /**
     * The field is named devicesToken, unlike DeviceToken's deviceToken, so its accessors are
     * getDevicesToken and setDevicesToken.
     */
    private String devicesToken;
    private String platform;
    private String digiId;
    /**
     * flags is one String, not a list or a number, so the reader must parse out any single flag.
     */
    private String flags;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getManabiId() {
        return manabiId;
    }

    public void setManabiId(String manabiId) {
        this.manabiId = manabiId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSchoolCd() {
        return schoolCd;
    }

    public void setSchoolCd(String schoolCd) {
        this.schoolCd = schoolCd;
    }

    public String getDevicesToken() {
        return devicesToken;
    }

    public void setDevicesToken(String devicesToken) {
        this.devicesToken = devicesToken;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDigiId() {
        return digiId;
    }

    public void setDigiId(String digiId) {
        this.digiId = digiId;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }
}
