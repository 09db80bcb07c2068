import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 4 to 10 and 16, played with keys on map 0 (track x = 16 and 25, y = 16 and 25; empty lots
 * beside it), as role 1 with the companion of type 2. Started with music on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	@BeforeClass
	public static void startWithMusic() throws Exception {
		Game.startToMenu(Game.LEFT_SOFT);
	}

	@Before
	public void playersTurn() throws Exception {
		if (Game.screen() != 20) {
			Game.awaitMenu();
			Game.newGame();
		}
		Game.awaitTurn(0);
	}

	/** Puts a player on the x = 16 side heading for tileY+1, with nothing on the track ahead. */
	private static void place(Npc player, int tileY) throws Exception {
		player.setPosition((byte) 16, (byte) tileY, (byte) 9);
		player.setMode((byte) 0, (byte) 0);
		for (int y = tileY + 1; y <= tileY + 6; y++) {
			Game.objects()[16][y] = 0;
		}
	}

	/** Sends player 0 down the x = 25 side, where nothing waits: its turn ends by itself. */
	private static void quietRoll() throws Exception {
		Game.players()[0].setPosition((byte) 25, (byte) 24, (byte) 8);
		for (int y = 17; y <= 23; y++) {
			Game.objects()[25][y] = 0;
			Game.objects()[24][y] = 0;
		}
		Game.press(Game.FIRE);
	}

	/** Waits for the placing cursor, which the first frame of a placing screen puts on the player. */
	private static void awaitCursor() throws Exception {
		Game.until("the cursor", () -> Game.gameInt("cursorCol") != 0);
	}

	/** Opens the cards tab at turn start, moves to the card and uses it with the left soft key. */
	private static void useCard(int card) throws Exception {
		openMenuTab(0);
		Game.press(Game.RIGHT, card);
		Game.press(Game.LEFT_SOFT, 1);
	}

	/**
	 * Uses card 0 (roadblock, 100) or 1 (landmine, 101) on the player standing at [16][18] heading
	 * for tileY+1: the cursor moves ahead by the given tiles and fire places the mark there.
	 */
	private static void placeCard(int card, int ahead) throws Exception {
		useCard(card);
		assertEquals(4 + card, Game.game().screenState);
		awaitCursor();
		Game.press(Game.RIGHT, ahead);
		Game.press(Game.FIRE, 1);
		assertEquals(100 + card, Game.objects()[16][18 + ahead]);
	}

	private static void openMenuTab(int tab) throws Exception {
		Game.press(Game.RIGHT_SOFT);
		for (int i = 0; i < tab; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}

	@Test
	public void job04_rollWalkAndBuyALot() throws Exception {
		Npc player = Game.players()[0];
		place(player, 17);
		Game.press(Game.FIRE);
		int roll = player.stepsLeft;
		assertTrue("rolled " + roll, roll >= 1 && roll <= 6);
		Game.until("the buy question", () -> Game.gameInt("subState") == 5 && MainCanvas.inputEnabled);
		assertEquals(16, player.tileX);
		assertEquals(17 + roll, player.tileY);
		Game.press(Game.LEFT_SOFT);
		byte type = (byte) Game.gameInt("buildType");
		Game.press(Game.RIGHT);
		assertEquals(1 - type, Game.gameInt("buildType"));
		// the price is the chosen type's: type 1 costs 1800 to 2250, type 0 1440 to 1680
		int price = Game.gameInt("amount");
		assertTrue("price " + price, type == 0 ? price >= 1800 : price <= 1680);
		Game.press(Game.LEFT_SOFT);
		assertTrue(((String) Game.get(Game.game(), "message")).startsWith("购买成功"));
		assertEquals(300000 - price, player.points);
		assertEquals((type == 0 ? 60 : 20) + 1, Game.objects()[15][17 + roll]);
		Game.until("the opponent's turn", () -> Game.game().currentPlayer == 1);
		Game.awaitTurn(0);
		// beside an own building: right soft declines the upgrade and ends the turn unpaid, left soft
		// pays; a top-level building gains nothing, so left soft ends the turn with no success message
		int[][] answers = { { Game.RIGHT_SOFT, 21, 21 }, { Game.LEFT_SOFT, 21, 31 }, { Game.LEFT_SOFT, 51, 51 } };
		for (int[] answer : answers) {
			for (int y = 18; y <= 23; y++) {
				Game.objects()[15][y] = (byte) answer[1];
			}
			place(player, 17);
			int points = player.points;
			Game.press(Game.FIRE);
			Game.until("the upgrade question", () -> Game.gameInt("subState") == 5 && MainCanvas.inputEnabled);
			int upgrade = answer[0] == Game.LEFT_SOFT ? Game.gameInt("amount") : 0;
			Game.press(answer[0]);
			String message = (String) Game.get(Game.game(), "message");
			assertEquals(answer[1] != answer[2], message.startsWith("购买成功"));
			Game.until("the opponent's turn", () -> Game.game().currentPlayer == 1);
			assertEquals(points - upgrade, player.points);
			assertEquals(answer[2], Game.objects()[15][player.tileY]);
			Game.awaitTurn(0);
		}
	}

	@Test
	public void job05_winWhenEveryOpponentIsBankrupt() throws Exception {
		Npc opponent = Game.players()[1];
		place(opponent, 17);
		opponent.addPoints(1 - opponent.points);
		for (int y = 18; y <= 23; y++) {
			Game.objects()[15][y] = 21;
		}
		Game.objects()[15][16] = 22;
		int points = Game.players()[0].points;
		quietRoll();
		Game.awaitTurn(0);
		assertEquals(9, opponent.mode);
		assertEquals(1, Game.objects()[15][16]);
		assertEquals(points + 1, Game.players()[0].points);
		quietRoll();
		Game.until("the win", () -> Game.game().screenState == 10);
		Game.awaitMenu();
	}

	@Test
	public void job06_buyACardInTheShop() throws Exception {
		Npc player = Game.players()[0];
		place(player, 17);
		for (int y = 18; y <= 23; y++) {
			Game.objects()[16][y] = 10;
		}
		Game.press(Game.FIRE);
		Game.until("the shop", () -> Game.game().screenState == 6 && MainCanvas.inputEnabled);
		for (int i = 0; i < 6; i++) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.LEFT);
		assertEquals(5, Game.gameInt("shopIndex"));
		Game.press(Game.LEFT_SOFT);
		assertEquals(200, player.coupons);
		assertEquals(3, player.counts[5]);
		Game.press(Game.RIGHT_SOFT);
		Game.until("the opponent's turn", () -> Game.game().currentPlayer == 1);
	}

	@Test
	public void job07_useEveryKindOfCard() throws Exception {
		Npc player = Game.players()[0];
		Npc opponent = Game.players()[1];
		place(player, 18);
		byte[] counts = player.counts;
		// roadblock one tile ahead, landmine two tiles ahead
		placeCard(0, 1);
		placeCard(1, 2);
		// demolish and build the building beside the player
		Game.objects()[15][18] = 31;
		useCard(3);
		assertEquals(21, Game.objects()[15][18]);
		useCard(4);
		assertEquals(31, Game.objects()[15][18]);
		// hibernate, then turtle, on every other player
		useCard(5);
		assertEquals(4, opponent.mode);
		useCard(6);
		assertEquals(5, opponent.mode);
		assertArrayEquals(new byte[] { 1, 1, 2, 4, 4, 2, 1, 2 }, counts);
		// none of a card left
		counts[6] = 0;
		useCard(6);
		assertEquals(2, Game.gameInt("subMode"));
		Game.until("the card list again", () -> Game.gameInt("subMode") == 1 && MainCanvas.inputEnabled);
		Game.press(Game.RIGHT_SOFT, 2);
		// remote dice: three steps, stopped by the roadblock after one, where no lot waits
		Game.objects()[15][19] = 0;
		useCard(2);
		assertEquals(3, Game.game().screenState);
		Game.press(Game.RIGHT, 2);
		Game.press(Game.FIRE, 1);
		assertEquals(3, player.stepsLeft);
		Game.until("the opponent's turn", () -> Game.game().currentPlayer == 1);
		assertEquals(19, player.tileY);
		assertEquals(0, Game.objects()[16][19]);
	}

	@Test
	public void job08_soundSettingAppliedOrKept() throws Exception {
		assertTrue(MusicPlayer.musicEnabled);
		openMenuTab(1);
		Game.press(Game.RIGHT);
		Game.press(Game.LEFT_SOFT);
		Game.until("music off", () -> !MusicPlayer.musicEnabled && Game.game().screenState == 1);
		openMenuTab(1);
		Game.press(Game.LEFT);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(1, Game.game().screenState);
		Thread.sleep(500);
		assertFalse(MusicPlayer.musicEnabled);
		openMenuTab(1);
		Game.press(Game.LEFT_SOFT);
		Game.until("music on", () -> MusicPlayer.musicEnabled);
	}

	@Test
	public void job09_optionsContinueSaveHelpReturnAndExit() throws Exception {
		openMenuTab(2);
		Game.press(Game.FIRE);
		assertEquals(1, Game.game().screenState);
		openMenuTab(2);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(8, Game.game().screenState);
		Game.until("the save", () -> RecordStorage.hasRecord() && Game.game().screenState == 1);
		openMenuTab(2);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(7, Game.game().screenState);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(1, Game.game().screenState);
		openMenuTab(2);
		for (int i = 0; i < 4; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		Game.until("the exit question", () -> Game.screen() == 23);
		assertEquals(1, MenuScreen.stage);
		Game.press(Game.RIGHT_SOFT);
		Game.until("the game again", () -> Game.screen() == 20);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(1, Game.game().popupState);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, Game.game().popupState);
		Game.press(Game.FIRE);
		returnToMenu();
	}

	/** From the options tab: return to the main menu, confirmed. */
	private static void returnToMenu() throws Exception {
		for (int i = 0; i < 3; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertEquals(1, Game.game().popupState);
		Game.press(Game.LEFT_SOFT);
		Game.awaitMenu();
	}

	@Test
	public void job10_continueTheSavedGame() throws Exception {
		Npc[] players = Game.players();
		players[0].addCoupons(-177);
		players[1].setMode((byte) 4, (byte) 3);
		players[1].setPosition((byte) 25, (byte) 20, (byte) 8);
		players[0].counts[7] = 9;
		Game.objects()[15][20] = 42;
		openMenuTab(2);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("the save", () -> Game.game().screenState == 1);
		byte[][] saved = Game.objects();
		openMenuTab(2);
		returnToMenu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.until("the saved game", () -> Game.screen() == 20 && Game.game().screenState == 1);
		Npc[] restored = Game.players();
		assertNotSame(players, restored);
		assertEquals(players.length, restored.length);
		for (int i = 0; i < players.length; i++) {
			assertEquals(players[i].npcType, restored[i].npcType);
			assertEquals(players[i].tileX, restored[i].tileX);
			assertEquals(players[i].tileY, restored[i].tileY);
			assertEquals(players[i].direction, restored[i].direction);
			assertEquals(players[i].points, restored[i].points);
			assertEquals(players[i].coupons, restored[i].coupons);
		}
		assertEquals(4, restored[1].mode);
		assertEquals(3, restored[1].timer);
		assertArrayEquals(players[0].counts, restored[0].counts);
		for (int i = 0; i < saved.length; i++) {
			assertArrayEquals(saved[i], Game.objects()[i]);
		}
	}

	@Test
	public void job16_pauseOnReturnWhileThePlayerWalks() throws Exception {
		assertTrue(MusicPlayer.musicEnabled);
		place(Game.players()[0], 17);
		Game.press(Game.FIRE);
		Display display = Display.getDisplay((GameMIDlet) Game.get(GameMIDlet.class, "instance"));
		display.setCurrent(new Form("call"));
		Game.until("the canvas hidden", () -> !Game.canvas.isShown());
		display.setCurrent(Game.canvas);
		Game.until("the pause picture", () -> Game.game().overlayMode != 0 && !MusicPlayer.musicEnabled);
		Game.press(Game.UP);
		assertEquals(0, Game.game().overlayMode);
		assertEquals(1, Game.game().screenState);
		Game.until("the music again", () -> MusicPlayer.musicEnabled);
		Game.until("the walk to end", () -> Game.gameInt("subState") >= 4);
	}
}
