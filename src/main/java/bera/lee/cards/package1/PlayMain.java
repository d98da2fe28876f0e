/*
 * Runs one level of a card-matching game as an Android screen. It lays out a grid of face-down
 * cards for the level chosen by Infos.Point. Touches flip cards two at a time: matching pairs stay
 * open, and mismatches turn back after a short delay. A handler on the main thread drives both the
 * once-a-second on-screen counter and the delayed flip-back, while the isdoing flag blocks touches
 * during a step. When every card is open, the elapsed time is compared with the level record to
 * pick a failure, clear or all-clear dialog, whose buttons either rebuild the board through
 * initData then initImage or leave the screen.
 */
package bera.lee.cards.package1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Timer;

public class PlayMain extends Activity {
	private RelativeLayout rl;
	private FrameLayout fl;
	private TableLayout tl;
	private String[] cardvalues;
	private int state;// 1：等待翻第一张牌，2：等待翻第二张牌。
	private Level thislevel;
	private MediaPlayer music_song, music_card, music_fail, music_success;
	/**
	 * Number of cards matched so far; it grows by two per pair and equals thislevel.cardscount
	 * when the level is finished.
	 */
	private int opened_card;
	/**
	 * Becomes true on the first touch of a board, which is when timing begins; initData clears it.
	 */
	private boolean start;
	/**
	 * While true, every touch is ignored; after a mismatch it stays set until TurnBackCards has
	 * turned both cards back.
	 */
	private boolean isdoing;
	private BeraCard[] beragroup;
	/**
	 * waitcard is the card opened in state 1 that is awaiting its partner; touchingcard is the
	 * card of the latest touch, used by the delayed runnables.
	 */
	private BeraCard waitcard, touchingcard;
	/**
	 * from and to are SystemClock.uptimeMillis readings at the first touch and at the last match;
	 * time is their difference in milliseconds.
	 */
	private long from, to, time;
	/**
	 * Columns (xlength) and rows (ylength) of the grid; initImage sets them so their product
	 * equals the level's card count.
	 */
	private int xlength;
	private int ylength;
	/**
	 * Whole seconds shown by MyTimer; this is separate from time, which is what the result is
	 * judged on.
	 */
	private int seconds;
	private Handler mHandler;
	private DbAdapter mDbHelper;
	private TextView leveltext;
	private TextView timertext;
	/**
	 * Three decimal places, so a time of 12345 ms prints as 12.345.
	 */
	private Format format = new DecimalFormat("0.000");
	protected static final int GUIUPDATEIDENTIFIER = 0x101;
	protected static final int GUIUPDATEIDENTIFIER2 = 0x102;
	Timer timer = new Timer();
	/**
	 * Keeps the MyTimer chain alive; it is set when timing starts and cleared when the last pair
	 * is matched.
	 */
	boolean open = false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tl = new TableLayout(this);
		// The table is centered in rl, which is added to the frame only after setContentView has
		// run, because fl comes from that layout.
		rl.addView(tl, lp1);
		
		mHandler = new Handler();
		mDbHelper = new DbAdapter(this);
		mDbHelper.open();
		
		setContentView(R.layout.bitmap_mainlayout);
		fl = (FrameLayout) this.findViewById(R.id.fl);
		
		fl.addView(rl);
		// initData must run before initImage, since initImage reads thislevel, beragroup and
		// cardvalues, which initData sets.
		initData();
		initImage();
		
		// When Infos.license is set, the ad view is removed from the play layout.
		if (Infos.license) {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.playlayout);
		View v = findViewById(R.id.ad);
		rl.removeView(v);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(getResources().getText(R.string.missionfailure))
					.setMessage("").setPositiveButton(
							getResources().getText(R.string.button_restart),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// Clearing the table before initImage keeps the old rows from
									// staying beside the new grid; the background music is
									// recreated from the start.
									tl.removeAllViews();
									if (Infos.OPEN_MUSIC) {
										music_song.release();
										music_song = MediaPlayer.create(
												PlayMain.this, R.raw.music1);
										music_song.setLooping(true);
										music_song.start();
									}
									initData();
									initImage();
									setContentView(fl);

								}
							}).setNegativeButton(
							getResources().getText(R.string.button_mainmenu),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									finish();
								}
							}).create();
			break;
		case 2:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(getResources().getText(R.string.missionclear))
					.setMessage("").setPositiveButton(
							getResources()
									.getText(R.string.button_nextlevel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									tl.removeAllViews();
									if (Infos.OPEN_MUSIC) {
										music_song.release();
										music_song = MediaPlayer.create(
												PlayMain.this, R.raw.music1);
										music_song.setLooping(true);
										music_song.start();
									}
									// Moves to the next level before initData looks up the level
									// by Infos.Point.
									Infos.Point++;
									initData();
									initImage();
									setContentView(fl);

								}
							}).setNeutralButton(
							getResources().getText(R.string.button_restart),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									tl.removeAllViews();
									if (Infos.OPEN_MUSIC) {
										music_song.release();
										music_song = MediaPlayer.create(
												PlayMain.this, R.raw.music1);
										music_song.setLooping(true);
										music_song.start();
									}
									initData();
									initImage();
									setContentView(fl);
								}
							}).setNegativeButton(
							getResources().getText(R.string.button_mainmenu),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// Result code 10 is returned to the calling activity only from
									// this clear dialog.
									setResult(10);
									finish();
								}
							}).create();

			break;
		case 3:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon)
					.setTitle(getResources().getText(R.string.allmissionclear))
					.setNeutralButton(
							getResources().getText(R.string.button_restart),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									tl.removeAllViews();
									if (Infos.OPEN_MUSIC) {
										music_song.release();
										music_song = MediaPlayer.create(
												PlayMain.this, R.raw.music1);
										music_song.setLooping(true);
										music_song.start();
									}
									initData();
									initImage();
									setContentView(fl);
								}
							})
					.setPositiveButton(
							getResources().getText(R.string.button_mainmenu),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									finish();
								}
							}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Runs each time a dialog is shown, so the message picks up the record and time of the round
	 * just played, replacing the empty message from onCreateDialog. Example: a record of 30 and a
	 * time of 28500 ms show 30.000 s and 28.500 s.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog timeDialog;
		switch (id) {
		case 1:
			timeDialog = (AlertDialog) dialog;
			timeDialog
					.setMessage(getResources().getText(R.string.missiontime)
							+ format.format(Double.valueOf(thislevel.record))
							+ " s\n"
							+ getResources().getText(R.string.yourtime)
							+ format.format(time / 1000.0)
							+ " s");
			break;
		case 2:
			timeDialog = (AlertDialog) dialog;
			timeDialog
					.setMessage(getResources().getText(R.string.missiontime)
							+ format.format(Double.valueOf(thislevel.record))
							+ " s\n"
							+ getResources().getText(R.string.yourtime)
							+ format.format(time / 1000.0)
							+ " s");
			break;
		case 3:
			timeDialog = (AlertDialog) dialog;
			timeDialog
					.setMessage(getResources().getText(R.string.missiontime)
							+ format.format(Double.valueOf(thislevel.record))
							+ " s\n"
							+ getResources().getText(R.string.yourtime)
							+ format.format(time / 1000.0)
							+ " s");
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	private void initData() {
		// Levels are keyed by the level number as a string, so level 3 uses key "3".
		thislevel = MapUtil.levels.get(Infos.Point + "");
		fl
				.setBackgroundDrawable(MapUtil.getDraw(thislevel.bg, this));

		leveltext = (TextView) this.findViewById(R.id.level);
		leveltext.setText("level:" + Infos.Point);
		timertext = (TextView) this.findViewById(R.id.timer);
		seconds = 0;
		timertext.setText("Ready");
		state = 1;
		beragroup = new BeraCard[thislevel.cardscount];
		opened_card = 0;
		waitcard = null;
		isdoing = false;
		start = false;
		time = 0;
		// Players from a previous round are released before new ones are made, so a restart does
		// not leave the old ones open.
		releaseSounds();
		music_card = MediaPlayer.create(PlayMain.this, R.raw.card);
		music_fail = MediaPlayer.create(PlayMain.this, R.raw.fail);
		music_success = MediaPlayer.create(PlayMain.this, R.raw.success);
		cardvalues = MapUtil.createMap(thislevel);
	}

	private void releaseSounds() {
		if (music_card != null)
			music_card.release();
		if (music_fail != null)
			music_fail.release();
		if (music_success != null)
			music_success.release();
	}

	private void initImage() {

		// Each case picks columns and rows whose product is the card count, so 20 cards give 5
		// rows of 4. From 36 cards on, CARD_SIZE drops to 48 unless Infos.bigphone is set, in
		// which case it keeps the value it already had. A count not listed keeps the grid sizes of
		// the previous call.
		switch (thislevel.cardscount) {// 按牌数设置参数
		case 12:
			xlength = 3;
			ylength = 4;
			Infos.CARD_SIZE = 64;
			break;
		case 16:
			xlength = 4;
			ylength = 4;
			Infos.CARD_SIZE = 64;
			break;
		case 20:
			xlength = 4;
			ylength = 5;
			Infos.CARD_SIZE = 64;
			break;
		case 24:
			xlength = 4;
			ylength = 6;
			Infos.CARD_SIZE = 64;
			break;
		case 30:
			xlength = 5;
			ylength = 6;
			Infos.CARD_SIZE = 64;
			break;
		case 36:
			xlength = 6;
			ylength = 6;
			if (!Infos.bigphone)
				Infos.CARD_SIZE = 48;
			break;
		case 42:
			xlength = 6;
			ylength = 7;
			if (!Infos.bigphone)
				Infos.CARD_SIZE = 48;
			break;
		case 48:
			xlength = 6;
			ylength = 8;
			if (!Infos.bigphone)
				Infos.CARD_SIZE = 48;
			break;
		}
		// Cards are filled row by row, so the card in row i, column j takes cardvalues[i * xlength
		// + j]; with 4 columns, row 2, column 3 is index 11.
		int image_index = 0;
		for (int i = 0; i < ylength; i++) {
			TableRow row = new TableRow(this);
			for (int j = 0; j < xlength; j++) {
				beragroup[image_index] = new BeraCard(this);
				beragroup[image_index].setDefault(thislevel.d_card);
				beragroup[image_index].setPadding(0, 0, 0, 0);
				beragroup[image_index]
						.setOnTouchListener(new SimpleListener());
				beragroup[image_index].setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				beragroup[image_index].setCard_value(cardvalues[image_index]);
				row.addView(beragroup[image_index], new TableRow.LayoutParams(
						Infos.CARD_SIZE, Infos.CARD_SIZE));
				image_index++;
			}
			tl.addView(row, new TableLayout.LayoutParams());
		}
	}

	class SimpleListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			// Only one touch is handled at a time; a touch arriving while isdoing is true does
			// nothing.
			if (!isdoing) {
				isdoing = true;
				// The first touch of a board records the start time and starts the per-second
				// counter.
				if (!start) {
					start = true;
					from = SystemClock.uptimeMillis();
					open = true;
					mHandler.post(new MyTimer());
				}
				BeraCard card = (BeraCard) v;
				touchingcard = card;
				switch (state) {
				case 1:
					// Card state 0 is treated as face down; touching a card in any other state
					// while in state 1 changes nothing.
					if (card.getCard_state() == 0) {
						if (Infos.OPEN_SOUND)
							music_card.start();
						card.setOpen();
						state = 2;
						waitcard = card;
					}
					isdoing = false;
					break;
				case 2:
					if (card.getCard_state() == 0) {
						// Values are compared with equals, so two cards match when their strings
						// from cardvalues are equal.
						if (waitcard != null
								&& (card.getCard_value()).equals(waitcard
										.getCard_value())) {
							if (Infos.OPEN_SOUND)
								music_success.start();
							card.setOpen();
							isdoing = false;
							opened_card += 2;
							//success
							if (opened_card == thislevel.cardscount) {
								to = SystemClock.uptimeMillis();
								time = to - from;
								double dtime = time / 1000.0;
								open = false;
								if (Infos.OPEN_MUSIC) {
									music_song.stop();
									music_song.release();
									music_song = MediaPlayer.create(
											PlayMain.this, R.raw.win);
									music_song.start();
								}
								if (dtime>thislevel.record)
									showDialog(1);
								else {
									if (Infos.Point == Infos.MAXLEVEL) {
										showDialog(3);
									} else {
										String appid = getResources().getString(R.string.cardsid);
										// The stored value is the highest unlocked level. If it
										// does not exceed the current level, it is raised to the
										// next one: a stored 4 while finishing level 4 becomes 5,
										// while replaying a lower level leaves it unchanged.
										Cursor cr = mDbHelper.fetchValue(appid);
										String maxpoint = cr
										.getString(cr
												.getColumnIndexOrThrow(DbAdapter.KEY_VALUE));
										if (Integer.valueOf(maxpoint)<=Infos.Point) {
											mDbHelper
											.updateValue(
													appid,
													(Infos.Point+1)+"");
										}
										showDialog(2);
									}
								}
							}
						} else {
							// On a mismatch isdoing stays true; ShowWrongCard and then
							// TurnBackCards release it after the wrong card has been shown.
							mHandler.post(new ShowWrongCard());
						}
						// After a second card, matched or not, the next touch is again treated as
						// a first card.
						state = 1;

						break;
					} else
						isdoing = false;
					break;
				}
			}
			// Returning false leaves the touch event unconsumed.
			return false;
		}

	}

	class ShowWrongCard implements Runnable {
		public void run() {
			if (Infos.OPEN_SOUND)
				music_fail.start();
			touchingcard.setOpen();
			touchingcard.update();
			// The wrong card stays visible for 500 ms before both cards turn face down.
			mHandler.postDelayed(new TurnBackCards(), 500L);
		}
	}

	class TurnBackCards implements Runnable {
		public void run() {
			// Both the touched card and the waiting card go back to the level's default face, and
			// clearing waitcard ends the pair.
			touchingcard.setDefault(thislevel.d_card);
			touchingcard.update();
			waitcard.setDefault(thislevel.d_card);
			waitcard.update();
			waitcard = null;
			isdoing = false;
		}
	}

	protected void onResume() {
		super.onResume();
		Log.i("OPEN_MUSIC", Infos.OPEN_MUSIC + "");
		// Music is recreated on every resume and released on every pause, so it plays only while
		// the screen is in front.
		if (Infos.OPEN_MUSIC) {
			music_song = MediaPlayer.create(this, R.raw.music1);
			music_song.setLooping(true);
			music_song.start();
		}
	}

	protected void onPause() {
		super.onPause();
		if (Infos.OPEN_MUSIC)
			music_song.release();
	}

	protected void onDestroy() {
		super.onDestroy();
		releaseSounds();
	}
	/**
	 * Though it extends Thread, it is only posted to mHandler, so run executes on the main thread.
	 * Each run shows the count and posts a new instance one second later until open is false.
	 */
	public class MyTimer extends Thread {
		public void run(){
			if(open){
				 timertext.setText("Time:"+seconds+"s");
				 timertext.invalidate();
				 seconds++;
				 mHandler.postDelayed(new MyTimer(), 1000L);
			}
		}
	}

}
