/*
 * Process-wide static settings shared between classes. Main sets Point, bigphone, CARD_SIZE,
 * license and the music and sound flags, and MapUtil reads Point.
 */
package bera.lee.cards.package1;

public class Infos {

    public static String APP_NAME;
    public static String CARDS_ID;
    public static boolean IS_DISAPPEAR;
    public static int CARDS_TIME;

    public static int Point = 1;

    public static boolean bigphone = false;
    public static int CARD_SIZE = 48;
    public static boolean license = false;
    public static boolean OPEN_MUSIC = false;
    public static boolean OPEN_SOUND = false;
    public static int MAXLEVEL = 0;


}
