package kr.co.miratra.thirtymall;

public class AppConfig {

    public static final boolean bottomMenuShow = true;
    public static final boolean bottomMenuAni = false;

    /* the API server: a placeholder, set by the run */
    public static String apiUrl = "https://YOUR_API_HOST";

}
