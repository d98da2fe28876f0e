/*
 * Level-select screen. On creation it goes fullscreen, picks a larger card size for some screen
 * sizes, opens the database, and asks a license activity for a result that can remove the banner.
 * Each onResume reads the count of unlocked levels from the database and builds one list row per
 * level, showing that level's first card image. Tapping a row stores the level number in
 * Infos.Point and then launches PlayMain.
 */
package bera.lee.cards.package1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Main extends Activity {
    /**
     * Opened in onCreate and kept open for the activity's lifetime; onResume depends on it.
     */
    private DbAdapter mDbHelper;
    private DisplayMetrics dm;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pwidth = dm.widthPixels;
        int pheight = dm.heightPixels;

        // Only widths 351 to 499 with heights over 680 switch to 64-pixel cards. For example,
        // 480x800 switches, while 320x480 and 720x1280 keep 48.
        if (pwidth > 350 && pwidth < 500 && pheight > 680) {
            Infos.bigphone = true;
            Infos.CARD_SIZE = 64;
        }


        mDbHelper = new DbAdapter(this);

        mDbHelper.open();

        ImageView advimg = (ImageView) findViewById(R.id.banner);

        advimg.setClickable(true);

        // Any touch-down on the banner opens a store search. Returning false leaves the event to
        // the view's own handling as well.
        advimg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setData(Uri.parse("market://search?q=Super Cards PACK"));
                        startActivity(installIntent);
                        break;
                }
                return false;
            }
        });
        TextView tv = (TextView) findViewById(R.id.plugintitle);
        tv.setText(getResources().getString(R.string.app_name));
        SysInit.init(this);
        // Requests a result from a license activity with request code 10. If no activity handles
        // the action, the exception is swallowed and the banner stays.
        try {
            Intent i = new Intent("bera.lee.cards.license");
            Bundle b = new Bundle();
            b.putString("supercard", "oolong");
            i.putExtras(b);
            this.startActivityForResult(i, 10);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on resultCode alone. A result extra of "ok" sets Infos.license and removes the
        // banner view; any other value shows a short toast.
        switch (resultCode) {
            case RESULT_OK:
                String result = data.getExtras().getString("result");
                if (result.equals("ok")) {
                    Infos.license = true;
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.LinearLayout01);
                    ImageView advimg = (ImageView) findViewById(R.id.banner);
                    rl.removeView(advimg);
                } else {
                    Toast.makeText(this, "no", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras come from the intent that started this activity. The boolean array needs at least
        // two entries: index 0 is sound and index 1 is music.
        if (this.getIntent().getExtras() != null) {
            Bundle musicbundle = this.getIntent().getExtras();
            boolean[] bmusic = musicbundle.getBooleanArray("bera.lee.memorycard.ChoosePoint");
            Infos.OPEN_MUSIC = bmusic[1];
            Infos.OPEN_SOUND = bmusic[0];
        }

        ListView list = (ListView) findViewById(R.id.missionlist);

        int canchoosepoint;
        // The unlocked level count is stored as text under the name given by the cardsid string
        // resource. On first run a row with "1" is created, so only level 1 is listed.
        String appid = this.getResources().getString(R.string.cardsid);
        Cursor cr = mDbHelper.fetchValue(appid);

        if (cr.getCount() == 0) {
            mDbHelper.createScore(appid, "1");
            canchoosepoint = 1;
        } else {
            canchoosepoint = Integer.valueOf(cr.getString(cr.getColumnIndexOrThrow(DbAdapter.KEY_VALUE)));
        }


        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Lists levels 1 to canchoosepoint, so a stored "3" gives Level 1, 2 and 3. MapUtil.levels
        // must already hold the keys "1" up to that count, each with at least one card.
        for (int i = 1; i <= canchoosepoint; i++) {
            Level level = MapUtil.levels.get("" + i);
            String filename = level.cards[0];
            Bitmap bm = this.getImageFromAssetFile(filename);
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("pointtitle", "Level " + i);
            map.put("pointtitleicon", bm);
            listItem.add(map);
        }

        SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
                R.layout.list_item_icon_text, new String[]{"pointtitle",
                "pointtitleicon"}, new int[]{R.id.pointtitle,
                R.id.pointtitleicon}

        );
        // SimpleAdapter does not bind a Bitmap to an ImageView on its own, so this binder does it.
        listItemAdapter.setViewBinder(new MyViewBinder());
        list.setAdapter(listItemAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions start at 0 while level numbers start at 1.
                Infos.Point = position + 1;
                Intent intent = new Intent();
                intent.setClass(Main.this, PlayMain.class);
                Main.this.startActivity(intent);

            }
        });
    }

    /**
     * Returns null after logging when the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetFile(String fileName) {
        Bitmap image = null;
        try {
            AssetManager am = getAssets();
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Exception e) {
            Log.i("loadimage", e.getMessage());
        }
        return image;

    }

    /**
     * Returns false for anything other than a Bitmap going to an ImageView, so SimpleAdapter binds
     * the level title text itself.
     */
    public class MyViewBinder implements SimpleAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {
            boolean bound = false;
            if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                ImageView iv = (ImageView) view;
                Bitmap bm = (Bitmap) data;
                iv.setImageBitmap(bm);
                bound = true;
            }

            return bound;
        }

    }
}
