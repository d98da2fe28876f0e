/*
 * An ImageView for a single card. It keeps the card's face asset name and a state flag. The flag
 * is 0 after either setDefault shows a back image and 1 after setOpen loads the face from the
 * app's assets through the constructor's Context.
 */
package bera.lee.cards.package1;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 卡片控制器
 */
class BeraCard extends ImageView {
    final Handler mHandler = new Handler();
    private Context context;
    /**
     * Asset file name of the card face. setOpen loads this name, so it must be set first.
     */
    private String card_value;
    private int card_state = 0;

    public BeraCard(Context context) {
        super(context);
        this.context = context;
    }

    public void setCard_value(String card_value) {
        this.card_value = card_value;
    }

    public void setDefault(int default_cardimage) {
        this.setImageResource(default_cardimage);
        this.card_state = 0;
    }

    public void setDefault(String default_cardimage) {

        Bitmap bm = getImageFromAssetFile(default_cardimage);
        this.setImageBitmap(bm);
        this.card_state = 0;
    }

    public void setOpen() {
        Bitmap bm = getImageFromAssetFile(this.card_value);
        this.setImageBitmap(bm);
        this.card_state = 1;

    }

    public void update() {
        this.postInvalidate();
    }

    /**
     * The arguments are top then left, but setFrame takes left, top, right, bottom. The card is
     * always 40 by 40 pixels, so (100, 20) gives the frame 20,100 to 60,140.
     */
    public void setLocation(int top, int left) {
        this.setFrame(left, top, left + 40, top + 40);
    }

    public int getCard_state() {
        return card_state;
    }

    public String getCard_value() {
        return card_value;
    }

    /**
     * Returns null when the asset cannot be opened or decoded. The error is only logged, so
     * callers then show a null bitmap.
     */
    public Bitmap getImageFromAssetFile(String fileName) {
        Bitmap image = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Exception e) {
            Log.i("loadimage", e.getMessage());
        }
        return image;

    }
}
