/*
 * Builds the shuffled card layout for a level and keeps the static table of levels.
 * createMap(Level) pads the level's face names to half the card count and doubles them so each
 * face appears in pairs. It then shuffles the result with luan. It also loads asset images as
 * drawables.
 */
package bera.lee.cards.package1;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MapUtil {

    /**
     * Keyed by the level number as text ("1", "2", ...). Main reads it, so it must be filled
     * before Main resumes.
     */
    public static Map<String, Level> levels = new HashMap<String, Level>();

    public static List<Integer> addArrayToList(int[] foraddarray,
                                               List<Integer> foraddlist) {
        for (int i = 0; i < foraddarray.length; i++) {
            foraddlist.add(foraddarray[i]);
        }
        return foraddlist;
    }

    /**
     * Appends the first size entries again, then doubles the whole list. For [a,b,c] with size 2
     * the result is a,b,c,a,b,a,b,c,a,b. A size above the array length throws, and zero or a
     * negative size adds nothing.
     */
    public static String[] mapString(String[] foraddarray, int size) {
        List<String> foraddlist = new ArrayList<String>();
        int i = 0;
        for (i = 0; i < foraddarray.length; i++) {
            foraddlist.add(foraddarray[i]);
        }
        for (i = 0; i < size; i++) {
            foraddlist.add(foraddarray[i]);
        }
        // ArrayList copies the argument before appending, so adding the list to itself doubles it
        // exactly once.
        foraddlist.addAll(foraddlist);
        String[] result = new String[foraddlist.size()];
        for (i = 0; i < foraddlist.size(); i++) {
            result[i] = foraddlist.get(i);
        }
        return result;

    }

    public static int[] createMap(int cardnum, String cardtype) {
        return null;
    }


    public static String[] createMap(Level level) {
        // For example, cardscount 16 with 6 faces gives index 2: 8 names, doubled to 16.
        // cardscount must be even and at most four times the face count to come out exact.
        int index = level.cardscount / 2 - level.cards.length;
        String[] temp = MapUtil.mapString(level.cards, index);
        return luan(temp);
    }

    public static void InfosByPoint() {
        switch (Infos.Point) {
            case 1:


                break;
            case 2:

                break;
            case 3:

                break;
            case 4:
                break;
            case 5:

                break;

            default:
                break;
        }
    }

    //打乱随机组
    public static int[] luan(int[] cardvalus) {
        // Each step picks a random index among the seed.length - i unused slots, outputs that
        // element, then moves the last unused element into the picked slot. For [A,B,C] with j=1
        // it outputs B and leaves [A,C,C]; only the first two slots are still in play.
        int i, j = 0;
        int[] seed = new int[cardvalus.length];
        //初始化种子
        for (int k = 0; k < cardvalus.length; k++) {
            seed[k] = cardvalus[k];
        }

        int[] ranArr = new int[cardvalus.length];
        Random ran = new Random();
        for (i = 0; i < seed.length; i++) {
            // 产生0到N-1的随机数
            j = ran.nextInt(seed.length - i);
            ranArr[i] = seed[j];
            // 将最后一个元素和当前元素交换
            seed[j] = seed[seed.length - 1 - i];

        }
        return ranArr;
    }

    /**
     * Same shuffle for String arrays. The input is copied first, so the caller's array is left
     * unchanged.
     */
    public static String[] luan(String[] cardvalus) {
        int i, j = 0;
        String[] seed = new String[cardvalus.length];
        //初始化种子
        for (int k = 0; k < cardvalus.length; k++) {
            seed[k] = cardvalus[k];
        }

        String[] ranArr = new String[cardvalus.length];
        Random ran = new Random();
        for (i = 0; i < seed.length; i++) {
            // 产生0到N-1的随机数
            j = ran.nextInt(seed.length - i);
            ranArr[i] = seed[j];
            // 将最后一个元素和当前元素交换
            seed[j] = seed[seed.length - 1 - i];

        }
        return ranArr;
    }

    /**
     * Reads the named asset through the Context's AssetManager into a BitmapDrawable and returns
     * its current drawable.
     */
    public static Drawable getDraw(String filename, Context context) {
        BitmapDrawable bmpDraw = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(filename);
            bmpDraw = new BitmapDrawable(is);
            is.close();
        } catch (Exception e) {
            Log.i("loadimage", e.getMessage());
        }
        return bmpDraw.getCurrent();
    }


}
