/*
 * Holds the server addresses used across the app as static strings. The module prefixes are built
 * from BASE_URL once, when the class loads. Screens append an action name, for example highlights
 * plus "get_transport_category".
 */
package dranoro.com.arenysdemunt;

public class Url {
    public static String STAGING="http://www.cityapp.example/staging/api/index.php";
    public static String LIVE="http://www.cityapp.example/api/index.php";
    /**
     * Read from the cityapp.base_url system property, falling back to LIVE. For example, setting
     * it to STAGING points every prefix below at staging.
     */
    public static String BASE_URL= System.getProperty("cityapp.base_url", LIVE);

    // Endpoint prefixes per API module
    public static String city=BASE_URL+"/city/";
    public static String news=BASE_URL+"/news/";
    public static String highlights=BASE_URL+"/highlights/";
    public static String event=BASE_URL+"/event/";
    public static String pharmacy=BASE_URL+"/pharmacy/";
    public static String club=BASE_URL+"/club/";
    public static String incident=BASE_URL+"/incident/";
    public static String survey=BASE_URL+"/survey/";
    /**
     * reg uses the same prefix as survey.
     */
    public static String reg=BASE_URL+"/survey/";
    public static String notification=BASE_URL+"/notification/subscribe_notifications";
    public static String getNotfication=BASE_URL+"/notification/get_notification";
    /**
     * These addresses are absolute and not built from BASE_URL, so the property does not affect
     * them.
     */
    public static String IMAGE_PATH="http://www.cityapp.example/assets/photo/";
    public static String LIVE_MAP="http://www.tourism-guide.example/#/livemap";
    public static String CityID = "1";
    public static String G_Calendari="http://www.cityapp.example/city_hall_admin/webpage/calendari";
    public static String G_Deixalleria="http://www.cityapp.example/city_hall_admin/webpage/diexellaria";
    public static String G_TRIA="http://www.cityapp.example/city_hall_admin/webpage/triabe";
    public static String G_Tipus="http://www.cityapp.example/city_hall_admin/webpage/residus";

}
