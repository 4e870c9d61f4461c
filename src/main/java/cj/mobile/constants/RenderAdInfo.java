/*
 * Holds the text, image and app fields used to render an ad. Each field has a getter and setter,
 * and the fields are also public, so they can be read or written directly.
 */
package cj.mobile.constants;

import java.util.List;

public class RenderAdInfo {

    /**
     * The eight string fields from title to appVersionName start as empty strings, so their
     * getters return non-null values unless a setter is passed null.
     */
    public String title = "";
    public String desc = "";
    public String imgUrl = "";
    public String buttonText = "";

    public String appName = "";
    public String appIconUrl = "";
    public String appAuthorName = "";
    public String appVersionName = "";

    public int imgWidth;
    public int imgHeight;

    /**
     * adIconUrl and imgListUrls have no initializer and stay null until set, while adType,
     * imgWidth and imgHeight default to 0.
     */
    public String adIconUrl;
    public int adType;
    public List<String> imgListUrls;

    public RenderAdInfo() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setAppAuthorName(String appAuthorName) {
        this.appAuthorName = appAuthorName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setImgWidth(int width) {
        imgWidth = width;
    }

    public void setImgHeight(int height) {
        imgHeight = height;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getAppAuthorName() {
        return appAuthorName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public void setAdIconUrl(String adIconUrl) {
        this.adIconUrl = adIconUrl;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public List<String> getImgListUrls() {
        return imgListUrls;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getImgListUrls, and a null argument makes the getter return null.
     */
    public void setImgListUrls(List<String> imgListUrls) {
        this.imgListUrls = imgListUrls;
    }
}
