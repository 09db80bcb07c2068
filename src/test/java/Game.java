import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GameMIDlet the way the MIDP runtime does (MicroEmulator's Headless, one per JVM), sends
 * keys to the canvas it shows and reads what the game holds.
 */
final class Game {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static MainCanvas canvas;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet and waits for the sound question on the splash screen. */
	static void start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
		until("the canvas", () -> get(MainCanvas.class, "instance") != null);
		canvas = (MainCanvas) get(MainCanvas.class, "instance");
		until("the sound question", () -> screen() == 18 && MainCanvas.inputEnabled);
	}

	/** Starts the MIDlet, answers the sound question with the given soft key and waits for the menu. */
	static void startToMenu(int soundKey) throws Exception {
		start();
		press(soundKey);
		awaitMenu();
	}

	/** Waits until the main menu's intro has played and it takes keys. */
	static void awaitMenu() throws Exception {
		until("the main menu", () -> screen() == 10 && MainCanvas.inputEnabled && get(canvas, "subState").equals(0)
				&& ((Integer) get(get(canvas, "menuScreen"), "frame")).intValue() > 21);
	}

	/** From the main menu: a new game on map 0, role 1, with the companion in slot 2. */
	static void newGame() throws Exception {
		press(FIRE);
		until("the map page", () -> screen() == 14);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(RIGHT_SOFT);
		awaitTurn(0);
	}

	/** From the main menu: moves the cursor down to the choice, opens it and waits till it is handled. */
	static void choose(int choice) throws Exception {
		MenuScreen2 menu = (MenuScreen2) get(canvas, "menuScreen");
		while (menu.cursor != choice) {
			press(DOWN);
		}
		press(FIRE);
		until("the choice", () -> get(canvas, "menuScreen") != menu || menu.ready == 0);
	}

	/** Waits until the given player's turn waits for its roll (player 0) or has just started. */
	static void awaitTurn(int player) throws Exception {
		until("player " + player + "'s turn", () -> screen() == 20 && MainCanvas.inputEnabled
				&& game().screenState == 1 && game().currentPlayer == player && gameInt("subState") == 1);
	}

	/**
	 * Sends a key once input is on, waits until the canvas has acted on it, then leaves the next
	 * frame (100 ms) its time, as a player's pace between keys does.
	 */
	static void press(int key) throws Exception {
		until("input", () -> MainCanvas.inputEnabled);
		canvas.keyPressed(key);
		until("key " + key + " to be handled", () -> get(canvas, "subState").equals(0));
		Thread.sleep(150);
	}

	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	static int screen() throws Exception {
		return ((Integer) get(canvas, "screenState")).intValue();
	}

	static GameScreen game() throws Exception {
		return (GameScreen) get(canvas, "gameScreen");
	}

	static int gameInt(String name) throws Exception {
		return intOf(game(), name);
	}

	static int intOf(Object owner, String name) throws Exception {
		return ((Number) get(owner, name)).intValue();
	}

	static Npc[] players() throws Exception {
		return (Npc[]) get(game(), "players");
	}

	static byte[][] objects() throws Exception {
		return (byte[][]) get(game(), "mapObjects");
	}

	static Graphics offscreen() {
		return Image.createImage(240, 320).getGraphics();
	}

	static void until(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/** A condition that reads a screen not built yet does not hold yet. */
	private static boolean holds(Condition condition) throws Exception {
		try {
			return condition.holds();
		} catch (NullPointerException ex) {
			return false;
		}
	}

	/** Reads a field, static when owner is a Class. */
	static Object get(Object owner, String name) throws Exception {
		return field(owner, name).get(owner instanceof Class ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(owner instanceof Class ? null : owner, value);
	}

	private static Field field(Object owner, String name) throws Exception {
		Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
