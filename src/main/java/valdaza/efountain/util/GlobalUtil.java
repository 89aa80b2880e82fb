package valdaza.efountain.util;

public class GlobalUtil {
    // The offer server's address; the default is this machine, where the stand-in listens.
    public static final String SERVER = System.getProperty("offerwall.server", "http://127.0.0.1:8642");
    public static final String OFFER_URL = SERVER + "/offers";
    public static final String REG_URL = SERVER + "/register";
    /**
     * HttpJsonTask hands the response body to its handler under this Bundle key.
     */
    public static final String TAG_RESPONSEBODY = "responseBody";
}
