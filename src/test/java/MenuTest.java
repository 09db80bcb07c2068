/*
 * Runs in name order on one MIDlet started with music off. Each test begins on the main menu and
 * waits for it again at its end, so the next test finds it ready. A platform listener gathers
 * message text for the more-games check, and the menu's cursor and ready fields show what a key
 * did.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** Jobs reached from the main menu, after a start with the sound question answered "no". */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Read once, straight after the start, before job12 can switch music on.
	 */
	private static boolean musicAfterStart;
	/**
	 * Text of every platform message since the start; job11 searches it for the more-games
	 * address.
	 */
	private static final StringBuffer platform = new StringBuffer();

	@BeforeClass
	public static void startSilently() throws Exception {
		Game.startToMenu(Game.RIGHT_SOFT);
		musicAfterStart = MusicPlayer.musicEnabled;
		Message.addListener((level, title, text, error) -> platform.append(text));
	}

	private static MenuScreen2 menu() throws Exception {
		return (MenuScreen2) Game.get(Game.canvas, "menuScreen");
	}

	@Test
	public void job01_rightSoftStartsWithoutMusic() {
		assertFalse(musicAfterStart);
	}

	@Test
	public void job02_menuCursorWrapsAndOpensTheChoice() throws Exception {
		assertEquals(0, menu().cursor);
		Game.press(Game.UP);
		// The cursor wraps: UP from choice 0 lands on 6, the last of seven choices, and DOWN wraps
		// back to 0.
		assertEquals(6, menu().cursor);
		Game.press(Game.DOWN);
		assertEquals(0, menu().cursor);
		// LEFT and RIGHT move the cursor like UP and DOWN: 0 to 6, then 6 to 0 to 1.
		Game.press(Game.LEFT);
		assertEquals(6, menu().cursor);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		assertEquals(1, menu().cursor);
		Game.press(Game.UP);
		// The left soft key opens the choice under the cursor as FIRE does, here choice 0 after UP
		// from 1.
		Game.press(Game.LEFT_SOFT);
		Game.until("the map page", () -> Game.screen() == 14);
		Game.press(Game.LEFT_SOFT);
		Game.awaitMenu();
	}

	@Test
	public void job03_newGameSetup() throws Exception {
		// Choice 0 opens the setup screen on its map page, state 3.
		Game.choose(0);
		StoryScreen story = (StoryScreen) Game.get(Game.canvas, "setupScreen");
		assertEquals(3, story.screenState);
		for (int i = 0; i < 4; i++) {
			Game.press(Game.RIGHT);
		}
		// After four RIGHT presses the index is 3, so one LEFT selects map 2, whose objects are
		// compared against the live board below.
		assertEquals(3, StoryScreen.mapIndex);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(1, story.screenState);
		Game.press(Game.DOWN);
		// DOWN on the role page picks role 3, which becomes player 0's type.
		assertEquals(3, StoryScreen.selectedRole);
		Game.press(Game.FIRE);
		assertEquals(2, story.screenState);
		// an empty party: the notice shows for its 20 frames, then the companion page again
		long confirmed = System.currentTimeMillis();
		Game.press(Game.RIGHT_SOFT);
		assertEquals(5, story.screenState);
		Game.until("the companion page", () -> story.screenState == 2);
		// 1500 ms stays below the span of the notice's 20 frames, which leaves room for timing
		// spread.
		assertTrue(System.currentTimeMillis() - confirmed >= 1500);
		Game.press(Game.FIRE);
		// FIRE on the companion page fills slot 1; the left soft key then goes back to the role
		// page and empties that slot again.
		assertEquals(1, StoryScreen.slot1Selected);
		Game.press(Game.LEFT_SOFT);
		assertEquals(1, story.screenState);
		assertEquals(0, StoryScreen.slot1Selected);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// Slot 2 is empty at this point; the FIRE that follows fills it before the right soft key
		// starts the game.
		assertEquals(0, StoryScreen.slot2Selected);
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT_SOFT);
		Game.awaitTurn(0);
		Npc[] players = Game.players();
		// The chosen role leads as player 0, and the companions follow in slot order: types 1 and
		// 2.
		assertEquals(3, players.length);
		assertEquals(3, players[0].npcType);
		assertEquals(1, players[1].npcType);
		assertEquals(2, players[2].npcType);
		// A fresh map 2 object array, so the new game's board must start exactly as MapLoader
		// builds it.
		byte[][] board = MapLoader.objectMap2();
		for (int i = 0; i < board.length; i++) {
			assertArrayEquals(board[i], Game.objects()[i]);
		}
		// In-game menu, options tab (two DOWNs), then three more DOWNs to the return entry; the
		// left soft key confirms it.
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		for (int i = 0; i < 3; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		Game.press(Game.LEFT_SOFT);
		Game.awaitMenu();
	}

	@Test
	public void job10_continueWithoutASavedGame() throws Exception {
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// A subState of 222 or more marks the no-saved-game notice that choice 1 shows.
		Game.until("the notice", () -> (Integer) Game.get(Game.canvas, "subState") >= 222);
		Game.awaitMenu();
		assertEquals(0, menu().ready);
		assertFalse(RecordStorage.hasRecord());
		// fire during the notice closes it; up during it moves the cursor and opens nothing
		for (int key : new int[] { Game.FIRE, Game.UP }) {
			Game.press(Game.FIRE);
			Game.until("the notice", () -> (Integer) Game.get(Game.canvas, "subState") >= 222);
			Game.press(key);
			// The key is spent on closing the notice: subState is back to 0 at once.
			assertEquals(0, Game.get(Game.canvas, "subState"));
			Game.awaitMenu();
			assertEquals(0, menu().ready);
		}
		// The UP pressed during the notice moved the cursor from choice 1 back to 0.
		assertEquals(0, menu().cursor);
	}

	@Test
	public void job11_moreGamesAsksThePlatform() throws Exception {
		Game.choose(2);
		// Choice 2 only passes the address to the platform and stays in the menu, which becomes
		// ready again.
		Game.until("the platform request", () -> platform.indexOf("http://portal.example/more") >= 0);
		Game.awaitMenu();
		assertEquals(0, menu().ready);
	}

	@Test
	public void job12_soundSettingFromTheMenu() throws Exception {
		Game.choose(3);
		// Choice 3 opens the sound page, screen 13; there the left soft key turns music on and the
		// right soft key turns it off.
		assertEquals(13, Game.screen());
		// left and right change nothing, and the page still takes the soft keys
		Game.press(Game.RIGHT);
		Game.press(Game.LEFT_SOFT);
		Game.awaitMenu();
		assertTrue(MusicPlayer.musicEnabled);
		Game.choose(3);
		Game.press(Game.RIGHT_SOFT);
		Game.awaitMenu();
		assertFalse(MusicPlayer.musicEnabled);
	}

	/** A text screen scrolls by itself, down scrolls it back, the right soft key returns. */
	private static void scrollsAndReturns(int choice, int screen, String name) throws Exception {
		Game.choose(choice);
		assertEquals(screen, Game.screen());
		Object text = Game.get(Game.canvas, name);
		int start = (Integer) Game.get(text, "scrollY");
		// Auto-scrolling lowers scrollY; a drop of more than 2 shows it really moved, while DOWN
		// raises it again.
		Game.until("the text to scroll", () -> (Integer) Game.get(text, "scrollY") < start - 2);
		int before = (Integer) Game.get(text, "scrollY");
		Game.press(Game.DOWN);
		assertTrue((Integer) Game.get(text, "scrollY") > before);
		Game.press(Game.RIGHT_SOFT);
		Game.awaitMenu();
	}

	@Test
	public void job13_helpScrollsAndReturns() throws Exception {
		// Choice 4 opens help on screen 12.
		scrollsAndReturns(4, 12, "helpScreen");
	}

	@Test
	public void job14_creditsScrollAndReturn() throws Exception {
		// Choice 5 opens credits on screen 22.
		scrollsAndReturns(5, 22, "creditsScreen");
	}

	@Test
	public void job15_exitQuestionGoesBack() throws Exception {
		Game.choose(6);
		Game.until("the exit question", () -> Game.screen() == 23);
		// Stage 1 is the exit question as reached from the menu; ExitTest follows its left soft
		// path to stage 2.
		assertEquals(1, MenuScreen.stage);
		Game.press(Game.RIGHT_SOFT);
		Game.awaitMenu();
	}
}
