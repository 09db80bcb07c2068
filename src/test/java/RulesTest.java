/*
 * Checks the game rules by driving GameScreen directly instead of through keys. The MIDlet is
 * started only so that the device, fonts and record stores exist. Each test builds a GameScreen
 * from StoryScreen's static choices, writes player, object and state fields through reflection,
 * then calls paint on an off-screen Graphics to advance one frame at a time, or calls a key
 * handler once. seed picks whose turn it is, the screen and its step. Prices and tolls are checked
 * against every value that a random factor from 0 to 3 could produce.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on. The MIDlet waits on its splash screen (it provides the device, fonts
 * and record stores); each game here is a GameScreen built as the canvas builds one, on map 0,
 * seeded and painted frame by frame. Players: 0 of type 1, then companions of types 2, 3 and 4.
 */
public class RulesTest {

	/**
	 * One 240 by 320 off-screen Graphics shared by every paint call.
	 */
	private static Graphics g;

	@BeforeClass
	public static void startTheMidlet() throws Exception {
		Game.start();
		g = Game.offscreen();
	}

	/**
	 * Writes the StoryScreen statics that the GameScreen constructor reads: map 0, role 1, slot 1
	 * empty, slot 2 type 2, and slots 3 and 4 only when companions exceeds 1 or 2. Example:
	 * newGame(2) gives players of types 1, 2 and 3.
	 */
	private static GameScreen newGame(int companions) {
		StoryScreen.mapIndex = 0;
		StoryScreen.selectedRole = 1;
		StoryScreen.slot1Selected = 0;
		StoryScreen.slot2Selected = 2;
		StoryScreen.slot3Selected = (byte) (companions > 1 ? 3 : 0);
		StoryScreen.slot4Selected = (byte) (companions > 2 ? 4 : 0);
		return new GameScreen();
	}

	private static Npc[] players(GameScreen game) throws Exception {
		return (Npc[]) Game.get(game, "players");
	}

	private static byte[][] objects(GameScreen game) throws Exception {
		return (byte[][]) Game.get(game, "mapObjects");
	}

	/** Seeds the board state: whose turn, the screen and its step. */
	private static void seed(GameScreen game, int player, int screen, int step) throws Exception {
		game.currentPlayer = (byte) player;
		game.screenState = (byte) screen;
		game.subState = (byte) step;
		// Zeroing frameCounter and amount gives each seeded step the start it would have on entry,
		// and lets a caller read the amount that a single frame computes.
		Game.set(game, "frameCounter", Integer.valueOf(0));
		Game.set(game, "amount", Integer.valueOf(0));
	}

	private static void paintUntil(GameScreen game, Game.Condition done) throws Exception {
		// At most 500 frames, so a state that is never reached fails the test instead of looping
		// forever.
		for (int frame = 0; frame < 500; frame++) {
			if (done.holds()) {
				return;
			}
			game.paint(g);
		}
		throw new AssertionError("the game never got there");
	}

	/** Puts a player on the x = 16 side heading for tileY+1; its lot is [15][tileY]. */
	private static Npc stand(GameScreen game, int player, int tileY) throws Exception {
		Npc npc = players(game)[player];
		// Direction 9 heads for tileY+1, as in GameTest; tileX 16 is the track side whose lots lie
		// at tileX 15.
		npc.setPosition((byte) 16, (byte) tileY, (byte) 9);
		return npc;
	}

	/** The four prices base * (r + offset) * factors..., one for each random r from 0 to 3. */
	private static List<Integer> prices(int base, int offset, double... factors) {
		List<Integer> prices = new ArrayList<Integer>();
		for (int r = 0; r < 4; r++) {
			double price = base * (r + offset);
			for (double factor : factors) {
				price *= factor;
			}
			prices.add(Integer.valueOf((int) price));
		}
		return prices;
	}

	/** The tolls for those prices: 80% plus 100, then the payer's god's share (2 halves, -2 doubles). */
	private static List<Integer> tolls(int share, List<Integer> prices) {
		List<Integer> tolls = new ArrayList<Integer>();
		for (int price : prices) {
			// Example: price 1800 gives a toll of 1440 + 100 = 1540; share 2 makes it 770 and
			// share -2 makes it 3080.
			int toll = (int) (price * 0.8 + 100.0);
			tolls.add(Integer.valueOf(share > 0 ? toll / share : toll * -share));
		}
		return tolls;
	}

	/** The price asked of player 0 for the lot or own building beside it. */
	private static int buyPrice(GameScreen game, int value, int type) throws Exception {
		// Player 0 at [16][18] has its lot at [15][18]; step 5 of screen 1 is the buy question,
		// whose first frame puts the price into amount.
		stand(game, 0, 18);
		objects(game)[15][18] = (byte) value;
		seed(game, 0, 1, 5);
		Game.set(game, "buildType", Byte.valueOf((byte) type));
		game.paint(g);
		return Game.intOf(game, "amount");
	}

	/** Player 1 stops beside player 0's building; returns what player 1 lost and player 0 won. */
	private static int[] toll(GameScreen game, int value, int payerMode, int ownerMode) throws Exception {
		Npc payer = stand(game, 1, 18);
		Npc owner = players(game)[0];
		payer.setMode((byte) payerMode, (byte) 5);
		owner.setMode((byte) ownerMode, (byte) 5);
		objects(game)[15][18] = (byte) value;
		int paid = payer.points;
		int won = owner.points;
		seed(game, 1, 1, 6);
		game.paint(g);
		return new int[] { paid - payer.points, owner.points - won };
	}

	@Test
	public void buyAndTollPricesByLevelTypeAndGodMode() throws Exception {
		GameScreen game = newGame(1);
		// Codes: 1 is an empty lot; otherwise the tens digit gives kind and level (2 to 5 one
		// kind, 6 to 9 the other), and the units digit is the owner's player index plus 1. Each
		// upgrade multiplies the price by one more factor, and the top levels 51 and 91 ask
		// nothing.
		assertTrue(prices(150, 12).contains(buyPrice(game, 1, 1)));
		assertTrue(prices(80, 18).contains(buyPrice(game, 1, 0)));
		assertTrue(prices(225, 12).contains(buyPrice(game, 21, 0)));
		assertTrue(prices(225, 12, 1.2).contains(buyPrice(game, 31, 0)));
		assertTrue(prices(225, 12, 1.2, 1.3).contains(buyPrice(game, 41, 0)));
		assertEquals(0, buyPrice(game, 51, 0));
		assertTrue(prices(112, 18).contains(buyPrice(game, 61, 0)));
		assertTrue(prices(112, 18, 1.3).contains(buyPrice(game, 71, 0)));
		assertTrue(prices(112, 18, 1.3, 1.4).contains(buyPrice(game, 81, 0)));
		assertEquals(0, buyPrice(game, 91, 0));

		// Whatever the payer loses, the owner gains in full.
		int[] paid = toll(game, 21, 0, 0);
		assertTrue(tolls(1, prices(225, 12)).contains(paid[0]));
		assertEquals(paid[0], paid[1]);
		// A top-level building's toll is based on its level price times a further factor 2.0.
		assertTrue(tolls(1, prices(225, 12, 1.2, 1.3, 2.0)).contains(toll(game, 51, 0, 0)[0]));
		assertTrue(tolls(1, prices(112, 18, 1.3)).contains(toll(game, 71, 0, 0)[0]));
		assertTrue(tolls(1, prices(112, 18, 1.3, 1.4, 2.0)).contains(toll(game, 91, 0, 0)[0]));
		// the payer's god: half, double, or the building taken over for nothing
		assertTrue(tolls(2, prices(225, 12, 1.2)).contains(toll(game, 31, 6, 0)[0]));
		assertTrue(tolls(-2, prices(225, 12, 1.2)).contains(toll(game, 31, 7, 0)[0]));
		// Mode 8 pays nothing and takes the building over: 31 becomes 32, player 1's.
		assertArrayEquals(new int[] { 0, 0 }, toll(game, 31, 8, 0));
		assertEquals(32, objects(game)[15][18]);
		// an injured owner collects nothing
		assertArrayEquals(new int[] { 0, 0 }, toll(game, 41, 0, 1));
	}

	@Test
	public void lotsAreBuiltAndUpgradedToTheTopLevelAndNoFurther() throws Exception {
		GameScreen game = newGame(1);
		// The buyer is player 1, so every code it gets ends in 2.
		Npc buyer = stand(game, 1, 18);
		byte[][] objects = objects(game);
		objects[15][18] = 1;
		List<Integer> levels = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			int points = buyer.points;
			seed(game, 1, 1, 5);
			game.paint(g);
			levels.add(Integer.valueOf(objects[15][18]));
			// Each frame of step 5 charges exactly the amount it asked.
			assertEquals(points - Game.intOf(game, "amount"), buyer.points);
		}
		// The kind of the first purchase is random: a code in the twenties means the run 22 to 52;
		// otherwise the offset of 40 gives 62 to 92. The fifth purchase finds the top level and
		// keeps it.
		int type = levels.get(0).intValue() / 10 == 2 ? 0 : 40;
		assertEquals(Arrays.asList(22 + type, 32 + type, 42 + type, 52 + type, 52 + type), levels);
		// the top level is not bought again: the turn ends with no purchase message
		assertEquals(10, game.subState);
		// a buyer who cannot pay keeps the lot empty
		objects[15][18] = 1;
		// Leaves the buyer with 1 point, below any lot's price.
		buyer.addPoints(1 - buyer.points);
		seed(game, 1, 1, 5);
		game.paint(g);
		assertEquals(1, objects[15][18]);
		assertEquals("购买金额不足", Game.get(game, "message"));
	}

	/** Uses card 3 (demolish) or 4 (build) from the card menu; returns the building afterwards. */
	private static int useOn(GameScreen game, int card, int value) throws Exception {
		objects(game)[15][18] = (byte) value;
		seed(game, 0, 2, 1);
		Game.set(game, "subMode", Byte.valueOf((byte) 1));
		Game.set(game, "cardIndex", Byte.valueOf((byte) card));
		game.onLeftSoft();
		return objects(game)[15][18];
	}

	@Test
	public void demolishAndBuildCardsChangeABuildingByOneLevel() throws Exception {
		GameScreen game = newGame(1);
		Npc player = stand(game, 0, 18);
		player.counts[3] = 10;
		player.counts[4] = 10;
		// card, building before, building after: only a change by one level within its type spends a card
		int[][] uses = { { 3, 31, 21 }, { 3, 51, 41 }, { 3, 91, 81 }, { 3, 21, 21 }, { 3, 62, 62 }, { 3, 1, 1 },
				{ 4, 21, 31 }, { 4, 42, 52 }, { 4, 81, 91 }, { 4, 51, 51 }, { 4, 93, 93 }, { 4, 1, 1 } };
		for (int[] use : uses) {
			assertEquals("card " + use[0] + " on " + use[1], use[2], useOn(game, use[0], use[1]));
		}
		// Of each card's six uses, three changed a building (31, 51, 91 down; 21, 42, 81 up), so
		// 10 falls to 7; the refused uses spent nothing.
		assertEquals(7, player.counts[3]);
		assertEquals(7, player.counts[4]);
		// heading along tileX the building stands at [tileX][tileY-1]
		player.setPosition((byte) 20, (byte) 16, (byte) 7);
		objects(game)[20][15] = 21;
		useOn(game, 4, 0);
		assertEquals(31, objects(game)[20][15]);
	}

	@Test
	public void bankruptcyClearsBuildingsThenTheGameIsWonOrLost() throws Exception {
		// Players of types 1, 2 and 3; the loser, player 1, has 100 points and stands beside 33,
		// which belongs to player 2.
		GameScreen game = newGame(2);
		Npc[] players = players(game);
		byte[][] objects = objects(game);
		objects[15][17] = 22;
		objects[15][19] = 52;
		objects[15][20] = 92;
		objects[15][21] = 21;
		objects[15][18] = 33;
		Npc loser = stand(game, 1, 18);
		loser.addPoints(100 - loser.points);
		int owner = players[2].points;
		seed(game, 1, 1, 6);
		game.paint(g);
		assertEquals(9, loser.mode);
		// The loser can pay only its 100 points, which go to the owner; every building ending in 2
		// reverts to an empty lot, and other owners' buildings stay.
		assertEquals(owner + 100, players[2].points);
		assertEquals(1, objects[15][17]);
		assertEquals(1, objects[15][19]);
		assertEquals(1, objects[15][20]);
		assertEquals(21, objects[15][21]);
		assertEquals(33, objects[15][18]);
		// the last opponent goes bankrupt on its own turn: player 0 wins, then the game ends
		players[2].setMode((byte) 9, (byte) 1);
		// Step 10 ends player 0's turn; the screens go to 10 (the win), then 9, then popup 2.
		seed(game, 0, 1, 10);
		paintUntil(game, () -> game.screenState == 10);
		paintUntil(game, () -> game.screenState == 9);
		paintUntil(game, () -> game.popupState == 2);

		GameScreen lost = newGame(1);
		// Player 0 starts with 300000 points, so this leaves 100, too few for the toll of player
		// 1's 22. Losing goes straight to screen 9, and popup 2 follows.
		stand(lost, 0, 18).addPoints(100 - 300000);
		objects(lost)[15][18] = 22;
		seed(lost, 0, 1, 6);
		lost.paint(g);
		assertEquals(9, lost.screenState);
		assertEquals(9, players(lost)[0].mode);
		paintUntil(lost, () -> lost.popupState == 2);
	}

	@Test
	public void turnsSkipBankruptInjuredAndHibernatingPlayersAndCountTheirTurnsDown() throws Exception {
		GameScreen game = newGame(3);
		Npc[] players = players(game);
		// Player 1 is bankrupt, player 2 injured for 2 more turns, player 3 hibernating for 1.
		players[1].setMode((byte) 9, (byte) 1);
		players[2].setMode((byte) 1, (byte) 2);
		players[3].setMode((byte) 4, (byte) 1);
		int[] tiles = { players[2].tileX, players[2].tileY, players[3].tileX, players[3].tileY };
		seed(game, 0, 1, 10);
		List<Integer> turns = new ArrayList<Integer>();
		// Runs until the turn is back with player 0 at step 1, or 200 frames pass. Step 9 is
		// reached for skipped but counting players, and each one is recorded once.
		for (int frame = 0; frame < 200 && !(game.currentPlayer == 0 && game.subState == 1); frame++) {
			game.paint(g);
			if (game.subState == 9 && !turns.contains(Integer.valueOf(game.currentPlayer))) {
				turns.add(Integer.valueOf(game.currentPlayer));
			}
		}
		assertEquals(Arrays.asList(2, 3), turns);
		assertEquals(0, game.currentPlayer);
		assertEquals(1, game.subState);
		// Skipped players do not move.
		assertArrayEquals(tiles, new int[] { players[2].tileX, players[2].tileY, players[3].tileX, players[3].tileY });
		assertEquals(9, players[1].mode);
		// The injury counts down from 2 to 1 and stays; the hibernation's last turn ends it, back
		// to mode 0.
		assertEquals(1, players[2].mode);
		assertEquals(1, players[2].timer);
		// Bankrupt player 1 never reaches step 9 and keeps mode 9.
		assertEquals(0, players[3].mode);
	}

	/** Rolls with the remote dice; returns the tiles walked, up to the stop. */
	private static List<String> walk(GameScreen game, int steps) throws Exception {
		// Screen 3 is the remote dice: diceChoice holds steps minus 1, FIRE starts the walk, and
		// step 4 is reached once the walk stops.
		seed(game, 0, 3, 1);
		Game.set(game, "diceChoice", Byte.valueOf((byte) (steps - 1)));
		game.onFire();
		Npc player = players(game)[0];
		List<String> tiles = new ArrayList<String>();
		// Each tile is recorded once, however many frames the walker spends on it.
		while (game.subState != 4) {
			String tile = player.tileX + "," + player.tileY;
			if (!tiles.contains(tile)) {
				tiles.add(tile);
			}
			game.paint(g);
		}
		tiles.add(player.tileX + "," + player.tileY);
		return tiles;
	}

	@Test
	public void walkerTurnsAtCornersAndStopsOnARoadblockOrALandmine() throws Exception {
		GameScreen game = newGame(1);
		Npc player = stand(game, 0, 23);
		byte[][] objects = objects(game);
		// A landmine that is only passed over stays in place.
		objects[16][24] = 101;
		// Six steps from [16][23]: the corner at [16][25] turns the walk to tileX+1, direction 7,
		// ending at [20][25].
		assertEquals(Arrays.asList("16,23", "16,24", "16,25", "17,25", "18,25", "19,25", "20,25"), walk(game, 6));
		assertEquals(7, player.direction);
		assertEquals(101, objects[16][24]);
		// Direction 8 heads for tileY-1; the corner at [25][16] turns it to tileX-1, direction 6.
		player.setPosition((byte) 25, (byte) 17, (byte) 8);
		assertEquals(Arrays.asList("25,17", "25,16", "24,16", "23,16"), walk(game, 3));
		assertEquals(6, player.direction);
		// a roadblock stops the walk on its tile and is used up
		stand(game, 0, 18);
		objects[16][20] = 100;
		// Two of six steps in, the roadblock ends the walk, is removed, and leaves stepsLeft at 0.
		assertEquals(Arrays.asList("16,18", "16,19", "16,20"), walk(game, 6));
		assertEquals(0, objects[16][20]);
		assertEquals(0, player.stepsLeft);
		// a landmine hurts the one who stops on it
		objects[16][21] = 101;
		walk(game, 1);
		// One more frame handles the stop on the mine: it is removed and the walker is injured,
		// mode 1, for 4 turns.
		game.paint(g);
		assertEquals(0, objects[16][21]);
		assertEquals(1, player.mode);
		assertEquals(4, player.timer);
	}

	@Test
	public void shopRefusesWithoutEnoughCouponsAndCardsStopAt99() throws Exception {
		GameScreen game = newGame(1);
		Npc player = players(game)[0];
		// Screen 6 is the shop, at step 5; 99 coupons are too few for card 5, so nothing is spent
		// and the count stays 2.
		seed(game, 0, 6, 5);
		Game.set(game, "shopIndex", Byte.valueOf((byte) 5));
		player.addCoupons(99 - player.coupons);
		game.onLeftSoft();
		assertEquals(99, player.coupons);
		assertEquals(2, player.counts[5]);
		player.addCoupons(1000);
		player.counts[0] = 98;
		Game.set(game, "shopIndex", Byte.valueOf((byte) 0));
		game.onLeftSoft();
		assertEquals(99, player.counts[0]);
		// 99 + 1000 = 1099 coupons, less the card's price, leaves 1069, so card 0 costs 30; the
		// count tops out at 99.
		assertEquals(1069, player.coupons);
		game.onLeftSoft();
		// A further purchase at 99 does not raise the count.
		assertEquals(99, player.counts[0]);
		game.handleKey(8);
		assertEquals(0, Game.intOf(game, "shopIndex"));
	}

	@Test
	public void everyRecordStoreRoundTripsItsValuesNegativeOnesToo() {
		// The second save replaces the first one entirely.
		RecordStorage.saveRecord(new int[] { 9, 9, 9, 9 });
		RecordStorage.saveRecord(new int[] { 3, -1, 20, 0 });
		assertTrue(RecordStorage.hasRecord());
		assertArrayEquals(new int[] { 3, -1, 20, 0 }, RecordStorage.loadRecord());
		int[] npc = new int[28];
		for (int i = 0; i < npc.length; i++) {
			// Values run from -172830 to 160485, well beyond a byte and with a sign.
			npc[i] = (i - 14) * 12345;
		}
		RecordStorage.saveNpc(npc);
		assertArrayEquals(npc, RecordStorage.loadNpc());
		int[] map = { 0, 1, -7, 100, 52, -128 };
		RecordStorage.saveMap(map);
		// loadMap(2, 3) returns the six saved values in order, -128 and 100 included.
		assertArrayEquals(map, RecordStorage.loadMap(2, 3));
		int[] cards = { 2, 0, -1, 99, 5, 2, 2, 2 };
		RecordStorage.saveProc(cards);
		assertArrayEquals(cards, RecordStorage.loadProc(8));
	}

	@Test
	public void wrapTextBreaksAtNewlinesTabsAndLongWords() {
		javax.microedition.lcdui.Font font = UiMetrics.font;
		// A trailing newline yields an empty last line.
		assertArrayEquals(new String[] { "ab", "cd", "" }, RenderUtil.wrapText("ab\ncd\n", font, 200));
		// A tab is widened into a run of spaces inside one line.
		assertArrayEquals(new String[] { "a        b" }, RenderUtil.wrapText("a\tb", font, 200));
		// A word wider than the limit is broken, with a hyphen ending every line but the last, and
		// no line wider than "abcd-"; joining the lines without the hyphens rebuilds the word.
		String[] lines = RenderUtil.wrapText("abcdefghijklmnop", font, font.stringWidth("abcd"));
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(font.stringWidth(lines[i]) <= font.stringWidth("abcd-"));
			assertEquals(i < lines.length - 1, lines[i].endsWith("-"));
			joined.append(i < lines.length - 1 ? lines[i].substring(0, lines[i].length() - 1) : lines[i]);
		}
		assertEquals("abcdefghijklmnop", joined.toString());
		// Chinese text is broken after three characters with no hyphen added.
		String[] chinese = RenderUtil.wrapText("操作说明操作说明", font, font.charWidth('字') * 3);
		assertEquals("操作说", chinese[0]);
	}

	@Test
	public void spacedAndOutlinedTextDrawTheLastCharacter() {
		javax.microedition.lcdui.Font font = UiMetrics.font;
		// Mutable MIDP images start out white, so a pixel that is not white in the "b" box shows
		// that each way of drawing reached the last character.
		for (int outlined = 0; outlined < 2; outlined++) {
			Image image = Image.createImage(240, 320);
			if (outlined == 1) {
				RenderUtil.drawOutlinedText(image.getGraphics(), 10, 10, 10, 0, 0, 200, 100, font, "ab");
			} else {
				RenderUtil.drawString(image.getGraphics(), 10, 10, 10, 0, 0, 200, 100, font, "ab");
			}
			int width = font.stringWidth("b");
			int[] pixels = new int[width * font.getHeight()];
			image.getRGB(pixels, 0, width, 10 + font.stringWidth("a"), 10, width, font.getHeight());
			boolean inked = false;
			for (int pixel : pixels) {
				inked |= (pixel & 0xffffff) != 0xffffff;
			}
			assertTrue("outlined " + outlined, inked);
		}
	}

	@Test
	public void companionCursorNeverLandsOnTheRole() throws Exception {
		// onAction(12) goes from the role page to the companion page, and onAction(10) goes back;
		// moveSelection takes the keys 6 to 9.
		StoryScreen story = new StoryScreen();
		story.onAction(12);
		int[][] toRole = { {}, { 9 }, { 7 }, { 7, 9 } };
		for (int role = 1; role <= 4; role++) {
			// Keys 6 and then 8 bring the role cursor to role 1, and the listed keys then move it
			// to the role under test.
			story.moveSelection(6);
			story.moveSelection(8);
			for (int key : toRole[role - 1]) {
				story.moveSelection(key);
			}
			assertEquals(role, StoryScreen.selectedRole);
			story.onAction(12);
			List<Integer> seen = new ArrayList<Integer>();
			seen.add(Integer.valueOf(Game.intOf(story, "selectedCharacter")));
			// Walks every companion position reachable with keys 6 to 9 from the starting cursor:
			// each lies from 1 to 4 and is never the role, and three are reached, one for each
			// other type.
			for (int i = 0; i < seen.size(); i++) {
				for (int key = 6; key <= 9; key++) {
					Game.set(story, "selectedCharacter", Byte.valueOf(seen.get(i).byteValue()));
					story.moveSelection(key);
					int cursor = Game.intOf(story, "selectedCharacter");
					assertTrue(cursor >= 1 && cursor <= 4 && cursor != role);
					if (!seen.contains(Integer.valueOf(cursor))) {
						seen.add(Integer.valueOf(cursor));
					}
				}
			}
			assertEquals("role " + role + " reaches " + seen, 3, seen.size());
			story.onAction(10);
		}
	}
}
