/*
 * Drives the launcher activity under Robolectric and checks what it shows and stores: the
 * full-screen title, the banner and the level list, the level settings loaded into Infos and
 * MapUtil.levels, the licence request and its answer, the sound flags passed in by the host app,
 * and the progress row in the database. Each test starts Main from the package's launch intent
 * through start, so the manifest's launcher entry is exercised too. The static helpers here are
 * shared with PlayMainTest, which imports them and reuses launch, openLevel, storedLevel and
 * touch.
 */
package bera.lee.cards.package1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The level list, its banner, the licence request, the host app's sound settings and the progress store, each started from the launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		// Clearing before every test stops one test's level count, sound flags or loaded levels
		// from changing the next.
		resetStatics();
	}

	/** Infos and MapUtil.levels are static and outlive a test inside Robolectric's sandbox. */
	static void resetStatics() {
		Infos.Point = 1;
		Infos.OPEN_MUSIC = false;
		Infos.OPEN_SOUND = false;
		MapUtil.levels.clear();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		// The activity class is read from the intent's component, so the intent must be explicit;
		// setup then runs create, start, resume and makes the activity visible.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("bera.lee.cards.package1");
	}

	static ActivityController<Main> launch() throws Exception {
		return start(launchIntent());
	}

	/** Taps row {@code index} of the level list and starts the PlayMain it asks for. */
	static ActivityController<PlayMain> openLevel(Main main, int index) throws Exception {
		ListView list = main.findViewById(R.id.missionlist);
		// The adapter's row view is built fresh and clicked with position and id both set to
		// index, which is enough to reach the list's item-click listener.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		Intent next = shadowOf(main).getNextStartedActivity();
		// Implicit intents queued before the level, such as the licence request or the market
		// search, have no component and are skipped until the explicit PlayMain intent is found.
		while (next.getComponent() == null)
			next = shadowOf(main).getNextStartedActivity();
		return MainTest.<PlayMain>start(next);
	}

	static List<String> listedLevels(Main main) {
		ListView list = main.findViewById(R.id.missionlist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pointtitle)).getText().toString());
		return rows;
	}

	static String storedLevel(Activity activity) {
		// The progress value is kept under the name given by the cardsid string resource; the
		// cursor is read at its current position without being moved first.
		Cursor cr = new DbAdapter(activity).open().fetchValue(activity.getString(R.string.cardsid));
		return cr.getString(cr.getColumnIndexOrThrow(DbAdapter.KEY_VALUE));
	}

	static void touch(View view) {
		// Only a down event at (1, 1) is sent; no up follows, so the tests rely on views reacting
		// to the press itself.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void launchShowsTitleBannerAndOnlyLevelOne() throws Exception {
		Main main = launch().get();
		System.out.println("Main lists " + listedLevels(main));
		// The window must carry the full-screen flag; any other flags set alongside it are ignored
		// by the mask.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("Super Cards Pack 1", ((TextView) main.findViewById(R.id.plugintitle)).getText().toString());
		assertEquals(R.drawable.adv, shadowOf(((ImageView) main.findViewById(R.id.banner)).getDrawable()).getCreatedFromResId());
		assertEquals(List.of("Level 1"), listedLevels(main));
		ListView list = main.findViewById(R.id.missionlist);
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.pointtitleicon);
		Bitmap face = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		Bitmap card1 = ((BitmapDrawable) MapUtil.getDraw("card1.png", main)).getBitmap();
		// The row icon counts as the card1 face when the pixel at (32, 32) matches, which also
		// needs both bitmaps to be at least 33 pixels wide and high.
		assertEquals(card1.getPixel(32, 32), face.getPixel(32, 32));
		// A first launch stores level 1 as the highest level reached.
		assertEquals("1", storedLevel(main));
	}

	@Test
	public void levelConfigLoadsEveryLevelOfLevelsXml() throws Exception {
		Main main = launch().get();
		assertEquals(Integer.parseInt(main.getString(R.string.levels)), Infos.MAXLEVEL);
		assertEquals(Infos.MAXLEVEL, MapUtil.levels.size());
		assertEquals("Super Cards Pack 1", Infos.APP_NAME);
		assertEquals(500, Infos.CARDS_TIME);
		assertFalse(Infos.IS_DISAPPEAR);
		Level first = MapUtil.levels.get("1");
		assertEquals("bg1.png", first.bg);
		assertEquals(12, first.cardscount);
		assertEquals("back.png", first.d_card);
		assertEquals(60, first.record);
		assertArrayEquals(new String[]{"card1.png", "card2.png", "card3.png", "card4.png", "card5.png", "card6.png"}, first.cards);
		// Level i + 1 must hold counts[i] cards, from 12 on level 1 up to 48 on level 8.
		int[] counts = {12, 16, 20, 24, 30, 36, 42, 48};
		for (int i = 0; i < counts.length; i++) {
			Level level = MapUtil.levels.get((i + 1) + "");
			assertEquals(counts[i], level.cardscount);
			// createMap needs between a quarter and a half as many faces as cards
			assertTrue(level.cards.length * 4 >= level.cardscount && level.cards.length * 2 <= level.cardscount);
			for (String file : level.cards)
				main.getAssets().open(file).close();
			main.getAssets().open(level.bg).close();
		}
	}

	@Test
	public void bannerTouchSearchesTheMarket() throws Exception {
		Main main = launch().get();
		// The licence request and any other start queued at launch are taken off first, so the
		// next started intent can only come from the banner touch.
		shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		touch(main.findViewById(R.id.banner));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=Super Cards PACK", market.getDataString());
	}

	@Test
	public void licenceRefusalShowsNoAndKeepsTheAds() throws Exception {
		Main main = launch().get();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("bera.lee.cards.license", request.intent.getAction());
		assertEquals("oolong", request.intent.getStringExtra("supercard"));
		assertEquals(10, request.requestCode);
		// the licence app always refuses
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", "no"));
		assertEquals("no", ShadowToast.getTextOfLatestToast());
		assertNotNull(main.findViewById(R.id.banner));
		assertFalse(Infos.license);
		// With the licence refused, the level screen still has its ad view.
		assertNotNull(openLevel(main, 0).get().findViewById(R.id.ad));
	}

	static List<Integer> playing(List<MediaPlayer> players) {
		List<Integer> sounds = new ArrayList<Integer>();
		for (MediaPlayer player : players)
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
				sounds.add(shadowOf(player).getSourceResId());
		return sounds;
	}

	static long unreleased(List<MediaPlayer> players) {
		// A player counts as unreleased in every state but END, the state a released player
		// reaches.
		return players.stream().filter(player -> shadowOf(player).getState() != ShadowMediaPlayer.State.END).count();
	}

	@Test
	public void soundSettingsFromTheHostApp() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source gets a 1000 ms duration with no preparation delay, so players can
		// start whatever resource they load.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each MediaPlayer the app creates is captured here, giving the test a view of sounds the
		// app never exposes.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The extra carries two flags; with both true, music and effects are on.
		Intent on = launchIntent().putExtra("bera.lee.memorycard.ChoosePoint", new boolean[]{true, true});
		ActivityController<PlayMain> level = openLevel(MainTest.<Main>start(on).get(), 0);
		assertEquals(List.of(R.raw.music1), playing(players));
		// The newest player at this point is the background music, which must loop.
		assertTrue(players.get(players.size() - 1).isLooping());
		AlertDialog won = PlayMainTest.clear(level.get(), 0);
		// Clearing the board leaves the card, success and win sounds playing at once, while the
		// music has stopped.
		assertEquals(List.of(R.raw.card, R.raw.success, R.raw.win), playing(players));
		// Restart releases the players it replaces, and leaving the level releases the rest
		PlayMainTest.press(won, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(4, unreleased(players));
		level.pause().stop().destroy();
		assertEquals(0, unreleased(players));

		players.clear();
		Intent off = launchIntent().putExtra("bera.lee.memorycard.ChoosePoint", new boolean[]{false, false});
		PlayMain play = openLevel(MainTest.<Main>start(off).get(), 0).get();
		touch(PlayMainTest.cards(play).get(0));
		// Sound off still creates players on a touch, but none of them is started.
		assertFalse(players.isEmpty());
		assertEquals(List.of(), playing(players));
	}

	@Test
	public void progressIsStoredInTableBeramc() throws Exception {
		// an app update finds the table of an older database version, and upgrades it
		File path = RuntimeEnvironment.getApplication().getDatabasePath("data");
		// The databases directory may not exist yet in a fresh sandbox, and opening the file needs
		// it.
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table beramc (_id integer primary key autoincrement, name text not null, value text not null)");
		// Version 1 is below the app's version, so opening through the app's helper treats the
		// file as an older database.
		old.setVersion(1);
		old.close();
		Main main = launch().get();
		// The file is opened directly and read-only, so the check does not go through DbAdapter.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("data").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cr = db.rawQuery("select value from beramc where name = ?", new String[]{"package1"});
		assertTrue(cr.moveToFirst());
		assertEquals("1", cr.getString(0));
		db.close();
	}
}
