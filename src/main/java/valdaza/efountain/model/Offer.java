/*
 * Mutable holder for one offer's strings, filled through setters and read back through getters.
 * Each field starts null and stays null until its setter runs. alertText and description have
 * setters but no getters, so once set they cannot be read through this class's methods.
 */
package valdaza.efountain.model;

public class Offer {
    private String alertText;
    private String appName;
    private String description;
    private String imageUrl;
    private String offerUrl;
    private String packageName;
    /**
     * Points are held as text, so any numeric check or arithmetic is left to whoever reads them.
     */
    private String points;
    private String text;

    public void setAlertText(String alertText) {
        this.alertText = alertText;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
