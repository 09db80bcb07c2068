/*
 * Runs one game of a turn-based property board game on a 240x320 screen, drawn as an isometric
 * map. Two fields steer everything: screenState picks the screen (board, pause menu, remote dice,
 * item placement, shop, help, saving, game over, win) and subState picks the phase of a turn on
 * the board. paint is called once per frame, and each draw method both draws and moves the turn
 * along by changing these fields and frameCounter. The key handlers handleKey, onLeftSoft,
 * onRightSoft and onFire mostly set the same fields, and the next paint acts on them. mapObjects
 * holds what sits on each tile (1 lot, 2 to 20 event items, 21 to 99 buildings with the owner's
 * npcType as the ones digit, 100 roadblock, 101 landmine), and saveGame and initLevel move it and
 * the players through RecordStorage as flat int arrays.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	/**
	 * Shared by tile placement, dice, prices and events; each use shifts nextInt() right by one
	 * without sign so the following modulo gives a value from 0 up to the divisor minus one.
	 */
	private Random random = new Random();

	/**
	 * Checked by initLevel while the constructor runs, and set back to false there once the saved
	 * game has been read.
	 */
	public static boolean restoringGame = false; // 读取记录时的标示
	public static byte frameDelay = 100; // 动画每帧的间隔(毫秒)

	public boolean exitRequested = false; // 在选项菜单中选择了退出
	/**
	 * paint draws the question when this is 1; left soft or fire then sets 2, right soft sets 0,
	 * and drawGameOver also sets 2 once its message has been shown.
	 */
	public byte popupState = 0; // 返回菜单对话框状态 0-无 1-在画面上 2-确认返回
	/**
	 * Set to 1 on a return to the board when MainCanvas.soundSetting is 1, and to 0 when the pause
	 * menu opens.
	 */
	public byte musicRequest = -1; // 音乐请求 0-停止 1-播放 -1-无

	/**
	 * Indexed as [tileX][tileY]. Values 1 to 6 are walkable for placement and movement, each value
	 * picks a tileImages entry, and 31 is drawn as tile 0 with an extra image on top.
	 */
	private byte[][] mapTerrain; // 场景地形数组
	/**
	 * Same shape as mapTerrain. Tens digit 2 to 5 is the ZZ building family by level, 6 to 9 the
	 * XZ family; the ones digit names the owner's npcType, e.g. 43 is a ZZ building at level 3
	 * owned by type 3.
	 */
	private byte[][] mapObjects; // 场景物体数组
	/**
	 * 1 board, 2 pause menu, 3 remote dice, 4 roadblock placement, 5 landmine placement, 6 shop, 7
	 * help, 8 saving, 9 game over, 10 win; handleKey ignores keys in 0.
	 */
	public byte screenState; // 游戏画面状态
	public byte pausedScreenState;
	/**
	 * Turn phases on the board: 0 camera pan, 1 wait for roll, 2 dice animation, 3 walking, 4 tile
	 * event, 5 buy or upgrade, 6 toll, 9 message, 10 next player.
	 */
	public byte subState; // 界面细分的状态
	public byte overlayMode; // 非0时显示暂停画面
	/**
	 * Index 0 is the human player: only it gets prompts and menus, while other indices decide and
	 * roll by themselves.
	 */
	public byte currentPlayer; // 当前行动玩家在players中的下标
	/**
	 * Used only by placePlayers on a new game; initLevel recounts it from the chosen slots before
	 * that.
	 */
	private byte playerCount = 4; // 游戏内玩家数量
	/**
	 * Opponents sit packed in indices 1 and up with no gaps; saveGame and initLevel rely on that
	 * order.
	 */
	private Npc[] players;
	/**
	 * Indexed both by terrain values and by event item values 2 to 19 in drawItemTile.
	 */
	private Image[] tileImages = new Image[36]; // 地形图片数组
	/**
	 * Indexed by owner npcType minus one, so npcType must be 1 to 4 for owned buildings.
	 */
	private Image[] buildImagesXZ = new Image[4]; // 行政级建筑底座图片数组
	private Image[] buildImagesZZ = new Image[4]; // 政治级建筑底座图片数组
	private Image moneyIcon; // 金钱符号
	private Image paneImage; // 右上角信息框
	private Image menuIcon; // 右下角菜单指示
	private Image numberSheet; // 数字图片
	private Image topPaneBg; // 上方状态界面背景
	private Image goPane; // 掷骰子提示
	private Image buildPane; // 空地图片
	private Image buildNumImage; // 金额数字图片
	private Image isBuyPane; // 是否购买地产
	private Image choiceImage; // 左右软键提示
	private Image buildXZImage; // 行政级建筑图片
	private Image buildZZImage; // 政治级建筑图片
	private Image underPane; // 选择建筑类型的背景
	private Image buildChangePane; // 建筑类型选择框
	private Image changePane; // 建筑类型选择光标
	private Image upBuildPane; // 是否升级建筑物
	private Image diceImage; // 骰子动画
	private Image menuBg; // 菜单背景
	private Image menuCg; // 菜单标签
	private Image menuSet; // 设置项
	private Image menuUnCg; // 未选中的菜单标签
	private Image menuUtilBg; // 菜单内容背景
	private Image menuUtilPane; // 道具说明框
	private Image menuArrow; // 方向键指示
	private Image menuUtilPaneSel; // 道具卡片框
	private Image menuWord; // 菜单文字
	private Image cardImage; // 卡片图片
	private Image arrowImage; // 当前玩家指示箭头
	private Image cgPane; // 放置道具时的光标
	private Image roadblockImage; // 场景物体为100的格子上的图片
	private Image landmineImage; // 场景物体为101的格子上的图片
	private Image talkPane; // 对话背景
	private Image musicCg; // 声音设置开关
	private Image shopImage; // 购买道具界面
	private Image godTdImage; // 土地神
	private Image godCsImage; // 财神
	private Image godSsImage; // 衰神
	private Image pauseImage; // 游戏暂停界面

	private String message; // 文字窗口的显示文字
	private String helpText = "操作说明：上下左右/2846按键：在各种菜单界面根据提示选择功能；\t\n左软键/右软键：根据显示的提示框拥有不同功能；\t\t\n中心/5按键：确定以及游戏中扔骰子。"; // 帮助游戏说明

	/**
	 * Frame size in the building sprite strips; 2 * dialogW picks the third frame for the preview
	 * in drawBuildTypePrompt.
	 */
	private int dialogW = 60;
	private int dialogH = 90;
	/**
	 * Screen position of tile [0][0]. Tile [i][j] is drawn at originX - 30i + 30j, originY + 15i +
	 * 15j; e.g. i=2, j=5 lands at originX+90, originY+105.
	 */
	private int originX; // 显示画面原点X坐标
	private int originY; // 显示画面原点Y坐标
	/**
	 * One counter for every timed screen; each state change resets it to 0 so the new state counts
	 * its own frames, and it wraps before 10000.
	 */
	private int frameCounter; // 通用帧计数器
	/**
	 * Holds the buy price while the buy prompt is up, and the toll while payToll runs; nextPlayer
	 * clears it.
	 */
	private int amount; // 购买地产或过路费的金额
	/**
	 * 0 means not placed yet: the placement screens then seed both cursor fields from the current
	 * player's tile, and onFire clears them after a placement.
	 */
	private int cursorCol; // 放置道具时光标在场景数组中的第一维坐标
	private int cursorRow; // 放置道具时光标在场景数组中的第二维坐标
	/**
	 * 0 to 5 for the remote die, meaning 1 to 6 steps.
	 */
	private byte diceChoice; // 遥控骰子选择的点数
	/**
	 * 0 to 7, wrapping in handleKey; picks the card frame and description.
	 */
	private byte cardIndex; // 道具栏的光棒表示
	/**
	 * Options list: 0 resume, 1 save, 2 help, 3 back to menu, 4 exit.
	 */
	private byte selIndex; // 选项菜单的光棒位置
	/**
	 * Tabs 0 cards, 1 sound settings, 2 options, clamped by handleKey.
	 */
	private byte menuIndex; // 暂停菜单标签的光棒位置
	/**
	 * Menu page: 0 tabs, 1 card list, 2 short out-of-cards notice, 3 options list, 4 sound switch.
	 */
	private byte subMode; // 暂停菜单的子界面
	/**
	 * 0 asks for music on when the sound page is confirmed, 1 asks for it off.
	 */
	private byte soundToggle; // 声音设置界面的开关选择
	/**
	 * 0 builds in the ZZ family (base 20), 1 in the XZ family (base 60); also picks the lot price
	 * in buyPrice.
	 */
	private byte buildType; // 建造房屋的类型 0或1
	/**
	 * 0 shows the buy question, 1 the building type choice, 2 the upgrade question for the
	 * player's own building.
	 */
	private byte confirmStep; // 购买地产的确认步骤
	/**
	 * 0 to 7; indexes UiMetrics.cardPrices and the 16-pixel card frames.
	 */
	private byte shopIndex; // 道具商店中选择的卡片
	/**
	 * Shared by two scrolling texts: the shop wraps it from below -30 back to 30, the card
	 * description from below -120 back to 80, and key presses set it to restart the scroll.
	 */
	private byte scrollOffset = -30; // 道具卡片详细说明的滚动
	/**
	 * Decreases one pixel per help frame and jumps from below -50 back to 100.
	 */
	private int scrollY = 30; // 帮助文字的滚动

	/**
	 * Restored into MainCanvas.soundSetting when the sound page is left with the right soft key.
	 */
	public static byte savedSoundSetting = 0; // 进入声音设置前的设置 1-开启 0-关闭

	/**
	 * StoryScreen's map, role and slot choices and restoringGame are read here, so they must be
	 * set before a GameScreen is built.
	 */
	public GameScreen() {

		loadImages();
		initLevel();
	}

	/**
	 * 根据选择的地图载入场景数据,并建立玩家
	 */
	private void initLevel() {
		// mapIndex must be 0 to 3; any other value leaves both grids null for the code below.
		switch (StoryScreen.mapIndex) {
		case 0:
			mapTerrain = MapLoader.terrainMap0();
			mapObjects = MapLoader.objectMap0();
			break;
		case 1:
			mapTerrain = MapLoader.terrainMap1();
			mapObjects = MapLoader.objectMap1();
			break;
		case 2:
			mapTerrain = MapLoader.terrainMap2();
			mapObjects = MapLoader.objectMap2();
			break;
		case 3:
			mapTerrain = MapLoader.terrainMap3();
			mapObjects = MapLoader.objectMap3();
			break;
		default:
			break;
		}

		// The four type values are the human's type and the three opponent slots, 0 for an empty
		// slot, as saveGame writes them; so type2 of 0 means two players, type3 of 0 three,
		// otherwise four.
		if (restoringGame) {
			int type0 = RecordStorage.loadRecord()[0];
			int type1 = RecordStorage.loadRecord()[1];
			int type2 = RecordStorage.loadRecord()[2];
			int type3 = RecordStorage.loadRecord()[3];
			int npcCount;
			if (type2 == 0) {
				npcCount = 2;
			} else if (type3 == 0) {
				npcCount = 3;
			} else {
				npcCount = 4;
			}
			players = new Npc[npcCount];
			for (int i = 0; i < players.length; i++) {
				players[i] = new Npc();
			}
			players[0].setNpcType((byte) type0);
			// The NPC record holds seven ints per player, in the order saveGame writes them:
			// tileX, tileY, direction, mode, timer, points, coupons. Player k starts at index
			// 7k.
			players[0].setPosition(
					(byte) RecordStorage.loadNpc()[0],
					(byte) RecordStorage.loadNpc()[1],
					(byte) RecordStorage.loadNpc()[2]);
			players[0].setMode((byte) RecordStorage.loadNpc()[3],
					(byte) RecordStorage.loadNpc()[4]);
			// The shift assumes a fresh Npc holds 300000 points, so adding saved minus 300000
			// lands on the saved value; e.g. a saved 250000 gives addPoints(-50000).
			players[0].addPoints(-(300000 - RecordStorage.loadNpc()[5]));
			// The same shift is used for coupons against a start of 300. E.g. a saved 120 gives
			// addCoupons(-180).
			players[0].addCoupons(-(300 - RecordStorage.loadNpc()[6]));
			// Two players: player 1 reads entries 7 to 13 of the NPC record.
			if (type2 == 0) {
				players[1].setNpcType((byte) type1);
				players[1].setPosition(
						(byte) RecordStorage.loadNpc()[7],
						(byte) RecordStorage.loadNpc()[8],
						(byte) RecordStorage.loadNpc()[9]);
				players[1].setMode((byte) RecordStorage.loadNpc()[10],
						(byte) RecordStorage.loadNpc()[11]);
				players[1].addPoints(-(300000 - RecordStorage.loadNpc()[12]));
				players[1].addCoupons(-(300 - RecordStorage.loadNpc()[13]));
			} else if (type3 == 0) {
				// Three players: player 1 reads entries 7 to 13 and player 2 entries 14 to 20.
				players[1].setNpcType((byte) type1);
				players[2].setNpcType((byte) type2);
				players[1].setNpcType((byte) type1);
				players[1].setPosition(
						(byte) RecordStorage.loadNpc()[7],
						(byte) RecordStorage.loadNpc()[8],
						(byte) RecordStorage.loadNpc()[9]);
				players[1].setMode((byte) RecordStorage.loadNpc()[10],
						(byte) RecordStorage.loadNpc()[11]);
				players[1].addPoints(-(300000 - RecordStorage.loadNpc()[12]));
				players[1].addCoupons(-(300 - RecordStorage.loadNpc()[13]));
				players[2].setNpcType((byte) type2);
				players[2].setPosition(
						(byte) RecordStorage.loadNpc()[14],
						(byte) RecordStorage.loadNpc()[15],
						(byte) RecordStorage.loadNpc()[16]);
				players[2].setMode((byte) RecordStorage.loadNpc()[17],
						(byte) RecordStorage.loadNpc()[18]);
				players[2].addPoints(-(300000 - RecordStorage.loadNpc()[19]));
				players[2].addCoupons(-(300 - RecordStorage.loadNpc()[20]));
			} else {
				// Four players: players 1 to 3 read entries 7 to 27, seven per player.
				players[1].setNpcType((byte) type1);
				players[2].setNpcType((byte) type2);
				players[3].setNpcType((byte) type3);
				players[1].setNpcType((byte) type1);
				players[1].setPosition(
						(byte) RecordStorage.loadNpc()[7],
						(byte) RecordStorage.loadNpc()[8],
						(byte) RecordStorage.loadNpc()[9]);
				players[1].setMode((byte) RecordStorage.loadNpc()[10],
						(byte) RecordStorage.loadNpc()[11]);
				players[1].addPoints(-(300000 - RecordStorage.loadNpc()[12]));
				players[1].addCoupons(-(300 - RecordStorage.loadNpc()[13]));
				players[2].setNpcType((byte) type2);
				players[2].setPosition(
						(byte) RecordStorage.loadNpc()[14],
						(byte) RecordStorage.loadNpc()[15],
						(byte) RecordStorage.loadNpc()[16]);
				players[2].setMode((byte) RecordStorage.loadNpc()[17],
						(byte) RecordStorage.loadNpc()[18]);
				players[2].addPoints(-(300000 - RecordStorage.loadNpc()[19]));
				players[2].addCoupons(-(300 - RecordStorage.loadNpc()[20]));
				players[3].setNpcType((byte) type3);
				players[3].setPosition(
						(byte) RecordStorage.loadNpc()[21],
						(byte) RecordStorage.loadNpc()[22],
						(byte) RecordStorage.loadNpc()[23]);
				players[3].setMode((byte) RecordStorage.loadNpc()[24],
						(byte) RecordStorage.loadNpc()[25]);
				players[3].addPoints(-(300000 - RecordStorage.loadNpc()[26]));
				players[3].addCoupons(-(300 - RecordStorage.loadNpc()[27]));
			}
			// The row length is taken from the map's own object grid before it is replaced, since
			// reshape needs it to cut the saved flat list back into rows.
			int length = mapObjects[0].length;
			// loadMap gets the terrain's size; the saved list is row-major, as flatten wrote it,
			// e.g. with 15 columns entry 32 goes to row 2, column 2.
			mapObjects = reshape(RecordStorage.loadMap(mapTerrain.length, mapTerrain[0].length), length);
			restoringGame = false;
			// Only player 0's eight card counts are saved, so only player 0 gets counts back.
			restoreCards(RecordStorage.loadProc(8));
		} else {
			// One human plus one player for each slot holding a nonzero type.
			playerCount = 1;
			if (StoryScreen.slot1Selected != 0) {
				playerCount++;
			}
			if (StoryScreen.slot2Selected != 0) {
				playerCount++;
			}
			if (StoryScreen.slot3Selected != 0) {
				playerCount++;
			}
			if (StoryScreen.slot4Selected != 0) {
				playerCount++;
			}
			players = new Npc[playerCount];
			for (int i = 0; i < players.length; i++) {
				players[i] = new Npc();
			}
			// 把选中的对手依次放到players[1]..players[3]
			byte type1 = 0;
			// These stay 0 when fewer opponents were chosen, and a 0 type is not assigned below.
			byte type2 = 0;
			byte type3 = 0;
			// Fills type1, type2 and type3 in slot order, skipping empty slots, so opponents
			// occupy players[1] upward without gaps. E.g. slots 0,3,0,2 give type1=3 and type2=2.
			if ((type1 = StoryScreen.slot1Selected) == 0) {
				type1 = StoryScreen.slot2Selected;
			} else {
				type2 = StoryScreen.slot2Selected;
			}
			if (type1 == 0) {
				type1 = StoryScreen.slot3Selected;
			} else if (type2 == 0) {
				type2 = StoryScreen.slot3Selected;
			} else {
				type3 = StoryScreen.slot3Selected;
			}
			if (type1 == 0) {
				type1 = StoryScreen.slot4Selected;
			} else if (type2 == 0) {
				type2 = StoryScreen.slot4Selected;
			} else if (type3 == 0) {
				type3 = StoryScreen.slot4Selected;
			}
			// Each filled type goes to the next opponent index, so players[k] gets the k-th chosen
			// slot.
			if (type1 != 0) {
				players[1].setNpcType(type1);
			}
			if (type2 != 0) {
				players[2].setNpcType(type2);
			}
			if (type3 != 0) {
				players[3].setNpcType(type3);
			}
			// The human always takes index 0 with the role chosen in StoryScreen.
			players[0].setNpcType(StoryScreen.selectedRole);
			// Only a new game gets random starting tiles; a restored game keeps the saved ones.
			placePlayers();
		}
		// Starts the camera at a fixed point; screenState 1 with subState 0 makes the first frames
		// pan to the current player.
		originX = 100;
		originY = 100;
		screenState = 1;
		subState = 0;
	}

	/**
	 * 初始化时,随机设置Npc的位置坐标
	 */
	private void placePlayers() {
		// Gives each of the playerCount players a random walkable tile (terrain 1 to 6) by
		// retrying until one fits; players may share a tile, and the retry loop has no limit.
		byte b = 0;
		while (true) {
			if (b != playerCount) {
				int row, col;

				while (true) {
					// The unsigned shift keeps both numbers non-negative so the modulo stays
					// inside the grid.
					int r1 = random.nextInt() >>> 1;
					int r2 = random.nextInt() >>> 1;
					row = r1 % mapTerrain.length;
					col = r2 % mapTerrain[0].length;
					if (mapTerrain[row][col] > 0 && mapTerrain[row][col] <= 6) {
						break;
					}
				}
				// Everyone starts with direction 7; chooseDirection turns them onto a free path
				// before the first step.
				players[b].setPosition((byte) row, (byte) col, (byte) 7);
				b++;
				continue;
			}
			break;
		}
	}

	/**
	 * 绘画方法
	 */
	public final void paint(Graphics g) {
		// With overlayMode 0 the current screen is drawn and the return popup can cover it;
		// otherwise only the pause picture is shown.
		if (overlayMode == 0) {
			switch (screenState) {
			case 1:
				drawPlaying(g);
				break;
			case 2:
				drawMenu(g);
				break;
			case 3:
				drawDice(g);
				break;
			case 4:
				drawPlaceRoadblock(g);
				break;
			case 5:
				drawPlaceLandmine(g);
				break;
			case 6:
				drawShop(g);
				break;
			case 7:
				drawHelp(g);
				break;
			case 8:
				drawSaving(g);
				break;
			case 9:
				drawGameOver(g);
				break;
			case 10:
				drawWin(g);
				break;
			default:
				break;
			}
			// Drawn after the screen and over the full 240x320, so it hides it; the question is
			// centered using six CJK character widths.
			if (popupState == 1) {
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(16777215);
				g.setFont(UiMetrics.font);
				g.drawString("是否返回菜单?",
						(240 - UiMetrics.cjkCharWidth * 6) >> 1,
						(320 - UiMetrics.fontHeight) >> 1, 0);
				g.drawString("确定", 0, 320 - UiMetrics.fontHeight, 0);
				g.drawString("取消", 240 - UiMetrics.cjkCharWidth * 2,
						320 - UiMetrics.fontHeight, 0);
				System.gc();
			}
			return;
		} else {
			// Pause picture centered over the menu background on black.
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(menuBg, (240 - menuBg.getWidth()) >> 1,
					(320 - menuBg.getHeight()) >> 1, 0);
			g.drawImage(pauseImage, (240 - pauseImage.getWidth()) >> 1,
					(320 - pauseImage.getHeight()) >> 1, 0);
			return;
		}
	}

	/**
	 * 保存游戏
	 * @param g
	 */
	private void drawSaving(Graphics g) {
		// Input stays off for the whole save sequence and is turned back on only in the last
		// branch.
		MainCanvas.inputEnabled = false;
		g.setFont(UiMetrics.font);
		// Frames 0 to 19 show the saving text, frames 20 to 24 the done text, and the next frame
		// returns to the board.
		if (frameCounter < 20) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawString("游戏储存中", 40, 100, 0);
			// The write runs once, on the last frame of the saving text.
			if (frameCounter == 19) {
				saveGame();
			}
		} else if (frameCounter < 25) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawString("储存完毕", 40, 100, 0);
		} else {
			// The increment at the end still runs after this reset, so the board resumes with
			// frameCounter at 1.
			g.setColor(0);
			if (MainCanvas.soundSetting == 1) {
				musicRequest = 1;
			}
			screenState = 1;
			MainCanvas.inputEnabled = true;
			frameCounter = 0;
		}
		frameCounter++;
	}

	/**
	 * 帮助说明界面
	 * @param g
	 */
	private void drawHelp(Graphics g) {
		// The text scrolls up one pixel per frame inside the menu background; the right soft key
		// returns to the board.
		int mw = menuBg.getWidth();
		int mh = menuBg.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(menuBg, (240 - menuBg.getWidth()) >> 1,
				(320 - menuBg.getHeight()) >> 1, 0);
		g.setFont(UiMetrics.font);
		RenderUtil.drawString(g, ((240 - mw) >> 1) + 10,
				((320 - mh) >> 1) + scrollY + 20, 70, 0, 0,
				155, menuBg.getHeight() - 10, UiMetrics.font, helpText);
		// Right half of the soft key strip (x 48) is the right key hint.
		RenderUtil.drawImageClipped(g, 192, 300, 48, 20, choiceImage, 48, 0);
		scrollY--;
		if (scrollY < -50) {
			scrollY = 100;
		}
		System.gc();
	}

	/**
	 * 游戏结束界面,之后返回菜单
	 * @param g
	 */
	private void drawGameOver(Graphics g) {
		// Shows the message for 20 frames, then sets popupState to 2, the same value a confirmed
		// return popup gives.
		if (frameCounter < 20) {
			g.setFont(UiMetrics.font);
			int posX = (240 - talkPane.getWidth()) >> 1;
			int posY = (320 - talkPane.getHeight()) >> 1;
			g.drawImage(talkPane, posX, posY, 0);
			g.setFont(UiMetrics.font);
			g.drawString("游戏结束~~", posX + 5, posY + 5, 0);
			System.gc();
		} else {
			popupState = 2;
		}
		frameCounter++;
	}

	/**
	 * 胜利画面
	 * @param g
	 */
	private void drawWin(Graphics g) {
		// Counts first, so the win message shows for 19 frames before switching to the game over
		// screen with a reset counter.
		frameCounter++;
		if (frameCounter < 20) {
			g.setFont(UiMetrics.font);
			int posX = (240 - talkPane.getWidth()) >> 1;
			int posY = (320 - talkPane.getHeight()) >> 1;
			g.drawImage(talkPane, posX, posY, 0);
			g.setFont(UiMetrics.font);
			g.drawString("恭喜胜利~", posX + 5, posY + 5, 0);
			System.gc();
			return;
		} else {
			screenState = 9; // 转入GameOver界面
			frameCounter = 0;
			return;
		}
	}

	/**
	 * 道具商店界面
	 * @param g
	 */
	private void drawShop(Graphics g) {
		// Input was turned off for the roll and walk, so it is turned back on to let the shop take
		// keys.
		MainCanvas.inputEnabled = true;
		drawFloor(g);
		drawBoard(g);
		drawHud(g);
		int cgw = shopImage.getWidth();
		int cgh = shopImage.getHeight();
		g.drawImage(shopImage, (240 - cgw) >> 1, (320 - cgh) >> 1, 0);
		g.setColor(16777215);
		// Card frames are 16 pixels wide in cardImage, so shopIndex k draws the frame at x 16k.
		RenderUtil.drawImageClipped(g, ((240 - cgw) >> 1) + 80,
				((320 - cgh) >> 1) + 50, 16, 24, cardImage, 16 * shopIndex, 0);
		g.setColor(0);
		message = "";
		switch (shopIndex) {
		case 0:
			message = " 路障卡，30点卷，放置在当前屏幕指定位置可使下一个走到当前格子的玩家停止";
			break;
		case 1:
			message = " 地雷卡，50点卷，放置在当前屏幕指定格子使下一个停留在当前位置的玩家受伤3回合";
			break;
		case 2:
			message = " 遥控骰子，50点卷，使用后可自由控制下一步行走距离";
			break;
		case 3:
			message = " 拆除卡，30点卷，拆除当前房屋1层，对非建筑不起作用";
			break;
		case 4:
			message = " 建造卡，50点卷，加盖当前房屋1层，对非建筑和顶级建筑无效";
			break;
		case 5:
			message = " 冬眠卡，100点卷，使其他所有玩家进入冬眠状态3回合";
			break;
		case 6:
			message = " 乌龟卡，100点卷，使其他玩家3回合内每回合只能走出1步";
			break;
		case 7:
			message = " 免费卡，50点卷，有极低的几率自动使用并使免疫一次赔钱";
			break;
		default:
			message = " 为了明天，加油，加油";
			break;
		}
		// Trailing spaces add a gap before the scrolling text repeats.
		message += "   ";
		g.setFont(UiMetrics.font);
		// The text's y follows scrollOffset, which falls one pixel per frame and wraps from below
		// -30 to 30.
		RenderUtil.drawString(g, ((240 - cgw) >> 1) + 10,
				((320 - cgh) >> 1) + 108 + scrollOffset, 170, 0, 0, 155,
				60, UiMetrics.font, message);
		scrollOffset--;
		if (scrollOffset < -30) {
			scrollOffset = 30;
		}
	}

	/**
	 * 放置地雷时选择格子的界面
	 * @param g
	 */
	private void drawPlaceLandmine(Graphics g) {
		// Camera centered on the current player; cursor starts on that player's tile if not yet
		// moved.
		centerCamera();
		drawFloor(g);
		drawBoard(g);
		if (cursorCol == 0) {
			cursorCol = players[currentPlayer].tileX;
		}
		if (cursorRow == 0) {
			cursorRow = players[currentPlayer].tileY;
		}
		// Uses the tile placement formula with a small offset; e.g. cursorCol 3, cursorRow 5 puts
		// the frame at originX+56, originY+118. The three 68-pixel frames of cgPane cycle with
		// frameCounter.
		RenderUtil.drawImageClipped(g, originX - ((cursorCol * 60) / 2)
				+ ((cursorRow * 60) / 2) - 4, originY + ((cursorRow * 30) / 2)
				+ ((cursorCol * 30) / 2) - 2, 68, 33, cgPane, 68
				* (frameCounter % 3), 0);

		frameCounter++;
		if (frameCounter > 10000) {
			frameCounter = 0;
		}
	}

	/**
	 * 放置路障时选择格子的界面
	 * @param g
	 */
	private void drawPlaceRoadblock(Graphics g) {
		// Same cursor drawing as the landmine screen; onFire tells the two apart by screenState.
		centerCamera();
		drawFloor(g);
		drawBoard(g);
		if (cursorCol == 0) {
			cursorCol = players[currentPlayer].tileX;
		}
		if (cursorRow == 0) {
			cursorRow = players[currentPlayer].tileY;
		}
		// Same position formula and three-frame cursor animation as for landmines.
		RenderUtil.drawImageClipped(g, originX - ((cursorCol * 60) / 2)
				+ ((cursorRow * 60) / 2) - 4, originY + ((cursorRow * 30) / 2)
				+ ((cursorCol * 30) / 2) - 2, 68, 33, cgPane, 68
				* (frameCounter % 3), 0);
		frameCounter++;
		if (frameCounter > 10000) {
			frameCounter = 0;
		}
	}

	/**
	 * 遥控骰子选择点数的界面
	 * @param g
	 */
	private void drawDice(Graphics g) {
		centerCamera();
		drawFloor(g);
		drawBoard(g);
		// Faces 1 to 6 are drawn 28 pixels apart. diceChoice k puts the arrow over face k+1.
		for (int i = 0; i < 6; i++) {
			int posX = 35 + 28 * i;
			// Frame 5+i of the 30-pixel dice strip is face i+1, the same mapping drawRoll uses for
			// a rolled result.
			RenderUtil.drawImageClipped(g, posX, 140, 30, 31, diceImage,
					30 * (5 + i), 0);
		}
		// The arrow's x is 50 + 28*diceChoice, which is the die's x plus 15.
		int posX = 0;
		switch (diceChoice) {
		case 0:
			posX = 50;
			break;
		case 1:
			posX = 78;
			break;
		case 2:
			posX = 106;
			break;
		case 3:
			posX = 134;
			break;
		case 4:
			posX = 162;
			break;
		case 5:
			posX = 190;
			break;
		default:
			break;
		}
		// The arrow bobs 0, 3 or 6 pixels with frameCounter % 3.
		RenderUtil.drawImageClipped(g, posX - 10, 140 - arrowImage.getHeight()
				- 10 + ((frameCounter % 3) * 3), arrowImage.getWidth(),
				arrowImage.getHeight(), arrowImage, 0, 0);
		frameCounter++;
		if (frameCounter > 10000) {
			frameCounter = 0;
		}
	}

	/**
	 * 暂停菜单画面(道具栏/设置/选项)
	 * @param g
	 */
	private void drawMenu(Graphics g) {
		// Only the floor is drawn behind the menu, not objects or players.
		drawFloor(g);
		int posX = (240 - menuBg.getWidth()) >> 1;
		int posY = (320 - menuBg.getHeight()) >> 1;
		// menuCg stacks three tab images, menuWord five rows in two columns (plain and
		// highlighted).
		int w1 = menuCg.getWidth();
		int h1 = menuCg.getHeight() / 3;
		int w2 = menuWord.getWidth() / 2;
		int h2 = menuWord.getHeight() / 5;
		// Card counts of the player whose turn it is, shown under the selected card.
		byte[] counts = players[currentPlayer].counts;
		g.drawImage(menuBg, posX, posY, 0);
		g.drawImage(menuUtilBg, posX + 59, posY + 11, 0);
		g.drawImage(menuUnCg, posX + 7, posY + 11, 0);
		RenderUtil.drawImageClipped(g, 192, 300, 48, 20, choiceImage, 48, 0);
		RenderUtil.drawImageClipped(g, 0, 300, 48, 20, choiceImage, 0, 0);
		// Highlights the selected tab and previews its page; the subMode switch below draws the
		// open page on top.
		switch (menuIndex) {
		case 0:
			RenderUtil.drawImageClipped(g, posX + 7, posY + 11, w1, h1, menuCg,
					0, 0);
			g.drawImage(menuUtilPaneSel, posX + 82 + 26, posY + 25, 0);
			g.drawImage(menuUtilPane, posX + 82, posY + 60, 0);
			RenderUtil.drawImageClipped(g, posX + 82 + 29, posY + 28, 16, 24,
					cardImage, 16 * cardIndex, 0);
			break;
		case 1:
			RenderUtil.drawImageClipped(g, posX + 7, posY + h1 + 11, w1, h1,
					menuCg, 0, h1);
			g.drawImage(menuSet, posX + 59, posY + 11, 0);
			break;
		case 2:
			RenderUtil.drawImageClipped(g, posX + 7, posY + h1 * 2 + 11, w1,
					h1, menuCg, 0, 2 * h1);
			for (int i = 0; i < 5; i++) {
				RenderUtil.drawImageClipped(g, posX + 85,
						posY + 35 + i * 25, w2, h2, menuWord, 0, i * h2);
			}
			break;
		default:
			break;
		}
		// subMode 0 and 1 keep input on; the notice in 2 turns it off while it shows.
		switch (subMode) {
		case 0:
			MainCanvas.inputEnabled = true;
			break;
		case 1:
			MainCanvas.inputEnabled = true;
			RenderUtil.drawImageClipped(g, posX + 7, posY + 11, w1, h1, menuCg,
					0, 0);
			g.drawImage(menuUtilPaneSel, posX + 82 + 26, posY + 25, 0);
			g.drawImage(menuUtilPane, posX + 82, posY + 60, 0);
			RenderUtil.drawImageClipped(g, posX + 82 + 29, posY + 28, 16, 24,
					cardImage, 16 * cardIndex, 0);
			RenderUtil.drawNumber(g, numberSheet, counts[cardIndex], posX + 82
					+ 29 + 14, posY + 28 + 22, 7, 9, 0, true);
			// The side arrows are hidden on frames where scrollOffset is a multiple of 5, which
			// makes them blink.
			if (scrollOffset % 5 != 0) {
				RenderUtil.drawImageClipped(g, posX + 82 + 29 - 30, posY + 32,
						24, 17, menuArrow, 0, 0);
				RenderUtil.drawImageClipped(g, posX + 82 + 29 + 22, posY + 32,
						24, 17, menuArrow, 24, 0);
			}
			// Same card texts as the shop, picked by cardIndex.
			message = "";
			switch (cardIndex) {
			case 0:
				message = " 路障卡，30点卷，放置在当前屏幕指定位置可使下一个走到当前格子的玩家停止";
				break;
			case 1:
				message = " 地雷卡，50点卷，放置在当前屏幕指定格子使下一个停留在当前位置的玩家受伤3回合";
				break;
			case 2:
				message = " 遥控骰子，50点卷，使用后可自由控制下一步行走距离";
				break;
			case 3:
				message = " 拆除卡，30点卷，拆除当前房屋1层，对非建筑不起作用";
				break;
			case 4:
				message = " 建造卡，50点卷，加盖当前房屋1层，对非建筑和顶级建筑无效";
				break;
			case 5:
				message = " 冬眠卡，100点卷，使其他所有玩家进入冬眠状态3回合";
				break;
			case 6:
				message = " 乌龟卡，100点卷，使其他玩家3回合内每回合只能走出1步";
				break;
			case 7:
				message = " 免费卡，50点卷，有极低的几率自动使用并使免疫一次赔钱";
				break;
			default:
				message = " 为了明天，加油，加油";
				break;
			}
			message += "   ";
			g.setFont(UiMetrics.font);
			RenderUtil.drawString(g, posX + 87,
					posY + 65 + scrollOffset, posY + 65, 0, 0,
					65, 100, UiMetrics.font, message);
			// The description scrolls up one pixel per frame and restarts from 80 after passing
			// -120.
			scrollOffset--;
			if (scrollOffset < -120) {
				scrollOffset = 80;
			}
			break;
		case 2:
			// Shows the out-of-cards notice for 20 frames, then returns to the card list on card
			// 0.
			if (frameCounter < 20) {
				g.setFont(UiMetrics.font);
				MainCanvas.inputEnabled = false;
				int tx = (240 - talkPane.getWidth()) >> 1;
				int ty = (320 - talkPane.getHeight()) >> 1;
				g.drawImage(talkPane, tx, ty, 0);
				g.drawString("道具不足", tx + 10, ty + 10, 0);
			} else {
				subMode = 1;
				cardIndex = 0;
				frameCounter = 0;
			}
			break;
		case 3:
			RenderUtil.drawImageClipped(g, posX + 7, posY + h1 * 2 + 11, w1,
					h1, menuCg, 0, 2 * h1);
			for (int i = 0; i < 5; i++) {
				RenderUtil.drawImageClipped(g, posX + 85, posY + 35 + i * 25, w2,
						h2, menuWord, 0, i * h2);
			}
			RenderUtil.drawImageClipped(g, posX + 85, posY + 35 + selIndex * 25,
					w2, h2, menuWord, w2, selIndex * h2);
			break;
		case 4:
			int onFrameX = 0;
			int offFrameX = 0;
			// The two 10-pixel frames of musicCg swap between the two boxes as soundToggle flips.
			if (soundToggle == 0) {
				onFrameX = 10;
				offFrameX = 0;
			} else {
				onFrameX = 0;
				offFrameX = 10;
			}
			RenderUtil.drawImageClipped(g, (posX + 80), posY + 73, 10, 10,
					musicCg, onFrameX, 0);
			RenderUtil.drawImageClipped(g, (posX + 120), posY + 73, 10, 10,
					musicCg, offFrameX, 0);
			break;
		default:
			break;
		}
		frameCounter++;
		if (frameCounter > 10000) {
			frameCounter = 0;
		}
		System.gc();
	}

	/**
	 * 游戏主界面
	 * @param g
	 */
	private void drawPlaying(Graphics g) {
		// subStates 7 and 8 draw nothing here; only the HUD is drawn for them.
		switch (subState) {
		case 0:
			drawIntro(g);
			break;
		case 1:
			drawTurnStart(g);
			break;
		case 2:
			drawRoll(g);
			break;
		case 3:
			drawRun(g);
			break;
		case 4:
			drawEvent(g);
			break;
		case 5:
			drawPropertyBuy(g);
			break;
		case 6:
			// payToll takes no Graphics: it settles the toll within one frame and moves on to the
			// message.
			payToll();
			break;
		case 9:
			drawMessage(g);
			break;
		case 10:
			nextPlayer(g);
			break;
		default:
			break;
		}
		drawHud(g);
		frameCounter++;
		// Wraps exactly at 10000 so the modulo animations keep working.
		if (frameCounter == 10000) {
			frameCounter = 0;
		}
	}

	/**
	 * 弹出对话框,给玩家一些游戏提示文字
	 */
	private void drawMessage(Graphics g) {
		// The message shows while frameCounter is below 10, so callers reset the counter to give
		// it about ten frames before the turn passes on.
		drawFloor(g);
		drawBoard(g);
		int posX;
		int posY;
		g.setFont(UiMetrics.font);
		if (message == null) {
			message = "努力 努力 努力~~";
		} else if (message == "  ") {
			message = "相信自己，加油~~";
		}
		message += "  ";
		if (frameCounter < 10) {
			posX = (240 - talkPane.getWidth()) >> 1;
			posY = (320 - talkPane.getHeight()) >> 1;
			g.drawImage(talkPane, posX, posY, 0);
			RenderUtil.drawOutlinedText(g, posX + 5, posY + 5, posY + 5, 0, 0,
					talkPane.getWidth() - 10, talkPane.getHeight() - 10,
					UiMetrics.font, message);
		} else {
			// After the message the turn passes to the next player.
			subState = 10;
		}
		System.gc();
	}

	/**
	 * 停在他人房屋旁时支付过路费
	 */
	private void payToll() {
		// The property lies beside the path: for directions 6 and 7 it is one column back (tileY -
		// 1), for 8 and 9 one row back (tileX - 1).
		byte col = players[currentPlayer].tileX;
		byte row = players[currentPlayer].tileY;
		switch (players[currentPlayer].direction) {
		case 6:
		case 7:
			row--;
			break;
		case 8:
		case 9:
			col--;
			break;
		default:
			break;
		}
		// E.g. value 23 with r=2: 15*14*15 = 3150, then 3150*0.8+100 = 2620 to pay.
		amount = tollPrice(mapObjects[col][row]);
		// The owner's mode: 1 to 4, the injured, missing, jailed and hibernating states named in
		// drawTurnStart, waive the toll; 0 and 5 to 7 charge it; 9 shows its own message but keeps
		// the amount.
		switch (players[findPlayer(mapObjects[col][row])].mode) {
		case 0:
			message = new StringBuffer().append("损失").append(amount).append(
					",郁闷").toString();
			break;
		case 1:
			message = "运气真好!";
			amount = 0;
			break;
		case 2:
			message = "运气真好!";
			amount = 0;
			break;
		case 3:
			message = "运气真好!";
			amount = 0;
			break;
		case 4:
			message = "运气真好!";
			amount = 0;
			break;
		case 5:
			message = new StringBuffer().append("损失").append(amount).append(
					",郁闷").toString();
			break;
		case 6:
			message = new StringBuffer().append("损失").append(amount).append(
					",郁闷").toString();
			break;
		case 7:
			message = new StringBuffer().append("损失").append(amount).append(
					",郁闷").toString();
			break;
		case 9:
			message = "什么情况！！！";
			break;
		default:
			break;
		}
		// The payer's mode: 6 halves the toll, 7 doubles it, and 8 takes the building over.
		switch (players[currentPlayer].mode) {
		case 6:
			amount /= 2;
			break;
		case 7:
			amount *= 2;
			break;
		case 8:
			// Keeps tens (family and level) and swaps the ones digit for the payer's npcType, e.g.
			// 43 paid by type 2 becomes 42; the owner lookup below then finds the payer, who pays
			// the amount back to itself.
			mapObjects[col][row] /= 10;
			mapObjects[col][row] *= 10;
			mapObjects[col][row] += players[currentPlayer].npcType;
			break;
		default:
			break;
		}
		// Bankruptcy when points fall to 0 or below.
		players[currentPlayer].addPoints(-amount);
		if (players[currentPlayer].points <= 0) {
			players[currentPlayer].setMode(Npc.MODE_BANKRUPT, (byte) 1);
			// Cuts the payment to what the payer had left; e.g. 500 points against a 2620 toll
			// leaves -2120 points and pays the owner 500.
			amount += players[currentPlayer].points;
			message = "破产了~~";
			// If the human goes bankrupt the game ends at once, before the owner is paid.
			if (currentPlayer == 0) {
				screenState = 9;
				frameCounter = 0;
				return;
			}
		}
		// The owner is found from the building's ones digit.
		players[findPlayer(mapObjects[col][row])].addPoints(amount);
		// A bankrupt computer player's buildings turn back into lots.
		if (players[currentPlayer].mode == Npc.MODE_BANKRUPT) {
			clearBuilds(players[currentPlayer].npcType);
		}
		subState = 9;
	}

	/**
	 * 停在空地或自己的房屋旁时的购买/升级界面
	 * @param g
	 */
	private void drawPropertyBuy(Graphics g) {
		// Reached from drawEvent only for lots (1) and buildings (21 to 99) beside the player.
		drawFloor(g);
		drawBoard(g);
		byte col = players[currentPlayer].tileX;
		byte row = players[currentPlayer].tileY;
		switch (players[currentPlayer].direction) {
		case 6:
		case 7:
			row--;
			break;
		case 8:
		case 9:
			col--;
			break;
		default:
			break;
		}
		if (mapObjects[col][row] != 1 && mapObjects[col][row] >= 100) {
			subState = 10;
		}
		// A building whose ones digit is not the current player's npcType belongs to someone else,
		// e.g. 42 seen by a type-3 player, so the toll step runs instead.
		if (mapObjects[col][row] != 1
				&& mapObjects[col][row] % 10 != players[currentPlayer].npcType) {
			subState = 6;
			return;
		}
		// The human gets prompts answered by the soft keys; other players decide in this frame.
		if (currentPlayer == 0) {
			// amount is kept while it is nonzero, so the random price does not change every frame.
			// nextPlayer clears it back to 0, and so does a change of building type.
			if (amount == 0) {
				amount = buyPrice(mapObjects[col][row]);
			}
			MainCanvas.inputEnabled = true;
			// For the player's own building, confirmStep is set to 2: a single left soft key pays
			// for the upgrade, and the right soft key ends the turn unpaid.
			if (mapObjects[col][row] != 1) {
				confirmStep = 2;
				drawUpgradePrompt(g);
				return;
			}
			if (confirmStep == 0) {
				drawBuyPrompt(g);
				return;
			}
			if (confirmStep == 1) {
				drawBuildTypePrompt(g);
				return;
			}
		} else {
			g.setFont(UiMetrics.font);
			// Computer players pick a random building type and buy if their points cover the
			// price.
			buildType = (byte) ((random.nextInt() >>> 1) % 2);
			amount = buyPrice(mapObjects[col][row]);
			if (players[currentPlayer].points >= amount) {
				players[currentPlayer].addPoints(-amount);
				// Top-level buildings are priced 0, so a refused upgrade here costs nothing and
				// just ends the turn.
				if (!buildOrUpgrade(col, row)) {
					subState = 10;
					return;
				}
				message = "成功购买房屋";
			} else {
				message = "购买金额不足";
			}
			frameCounter = 0;
			subState = 9;
		}
	}

	/**
	 * 是否升级建筑物的提示
	 * @param g
	 */
	private void drawUpgradePrompt(Graphics g) {
		// The left and right soft key hints sit at the prompt's lower corners with the price
		// between them.
		int width = upBuildPane.getWidth();
		int height = upBuildPane.getHeight();
		int half = choiceImage.getWidth() >> 1;
		int choiceHeight = choiceImage.getHeight();
		g.drawImage(upBuildPane, (240 - width) >> 1, (320 - height) >> 1, 0);
		RenderUtil.drawImageClipped(g, ((240 - width) >> 1) + 0,
				((320 - height) >> 1) + 65, half, choiceHeight, choiceImage, 0, 0);
		RenderUtil.drawImageClipped(g, ((240 - width) >> 1) + 94,
				((320 - height) >> 1) + 65, half, choiceHeight, choiceImage, half, 0);
		RenderUtil.drawNumber(g, buildNumImage, amount, ((240 - width) >> 1) + 57,
				((320 - height) >> 1) + 38, 16, 18, 1, false);
	}

	/**
	 * 是否购买地产的提示
	 * @param g
	 */
	private void drawBuyPrompt(Graphics g) {
		int width = isBuyPane.getWidth();
		int height = isBuyPane.getHeight();
		int half = choiceImage.getWidth() >> 1;
		int choiceHeight = choiceImage.getHeight();
		g.drawImage(isBuyPane, (240 - width) >> 1, (320 - height) >> 1, 0);
		RenderUtil.drawImageClipped(g, ((240 - width) >> 1) + 0,
				((320 - height) >> 1) + 65, half, choiceHeight, choiceImage, 0, 0);
		RenderUtil.drawImageClipped(g, ((240 - width) >> 1) + 94,
				((320 - height) >> 1) + 65, half, choiceHeight, choiceImage, half, 0);
		RenderUtil.drawNumber(g, buildNumImage, amount, ((240 - width) >> 1) + 57,
				((320 - height) >> 1) + 38, 16, 18, 1, false);
	}

	/**
	 * 选择建造房屋类型的界面
	 * @param g
	 */
	private void drawBuildTypePrompt(Graphics g) {
		// Left shows the ZZ family (buildType 0), right the XZ family (buildType 1); the highlight
		// frame moves 79 pixels to the chosen side.
		int width = underPane.getWidth();
		int height = underPane.getHeight();
		int posX = (240 - width) >> 1;
		int posY = (320 - height) >> 1;
		int half = choiceImage.getWidth() >> 1;
		int choiceHeight = choiceImage.getHeight();
		g.drawImage(underPane, posX, posY, 0);
		g.drawImage(buildChangePane, posX + 16, posY + 45, 0);
		g.drawImage(changePane, posX + 16 + buildType * 79, posY + 45, 0);
		RenderUtil.drawImageClipped(g, posX + 4, posY + 174, half, choiceHeight,
				choiceImage, 0, 0);
		RenderUtil.drawImageClipped(g, posX + 124, posY + 174, half, choiceHeight,
				choiceImage, half, 0);
		RenderUtil.drawImageClipped(g, posX + 19, posY + 60, dialogW, dialogH,
				buildZZImage, 2 * dialogW, 0);
		RenderUtil.drawImageClipped(g, posX + 99, posY + 52, dialogW, dialogH,
				buildXZImage, 2 * dialogW, 0);
	}

	/**
	 * 轮到下一个未破产的玩家,只剩一人时结束游戏
	 * @param g
	 */
	private void nextPlayer(Graphics g) {
		// Clears the turn's fields, then finds the next player who is not bankrupt, wrapping to 0
		// past the end.
		drawFloor(g);
		drawBoard(g);
		confirmStep = 0;
		frameCounter = 0;
		subState = 0;
		amount = 0;
		message = " ";
		// Kept to detect a search that comes back to the same player, which means all others are
		// bankrupt.
		byte previous = currentPlayer;
		currentPlayer++;
		boolean inRange;
		// Every wrap past the last player calls nextRound on each player once, bankrupt or not.
		if (currentPlayer == players.length) {
			for (int i = 0; i < players.length; i++) {
				players[i].nextRound();
			}
			inRange = false;
		} else {
			inRange = true;
		}
		// E.g. three players, current 2, player 0 bankrupt: 3 equals length, rounds advance,
		// search resumes at 0, skips it and stops at 1.
		while (true) {
			if (inRange) {
				if (players[currentPlayer].mode != Npc.MODE_BANKRUPT) {
					// Only one player left: a win screen if it is the human, game over otherwise.
					if (previous == currentPlayer) {
						if (currentPlayer == 0) {
							screenState = 10;
						} else {
							screenState = 9;
						}
						frameCounter = 0;
					}
					System.gc();
					return;
				}
				currentPlayer++;
				if (currentPlayer == players.length) {
					for (int i = 0; i < players.length; i++) {
						players[i].nextRound();
					}
					inRange = false;
					continue;
				}
				inRange = true;
				continue;
			}
			currentPlayer = 0;
			inRange = true;
		}
	}

	/**
	 * 移动结束后处理所在格子的事件
	 * @param g
	 */
	private void drawEvent(Graphics g) {
		// Looks at two tiles: the side tile for property and the player's own tile for terrain and
		// items.
		drawFloor(g);
		drawBoard(g);
		byte col = players[currentPlayer].tileX;
		byte row = players[currentPlayer].tileY;
		switch (players[currentPlayer].direction) {
		case 6:
		case 7:
			row--;
			break;
		case 8:
		case 9:
			col--;
			break;
		default:
			break;
		}
		// Lots and buildings (21 to 99) beside the player lead to buy or toll; anything else ends
		// the turn, unless an item on the player's own tile below changes subState again.
		if (mapObjects[col][row] != 1
				&& (mapObjects[col][row] <= 20 || mapObjects[col][row] >= 100)) {
			subState = 10;
		} else {
			subState = 5;
		}
		// These are read from the player's own tile, not the side tile.
		byte terrain = mapTerrain[players[currentPlayer].tileX][players[currentPlayer].tileY];
		byte object = mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY];
		// Terrain other than 1 to 4 ends the turn; a landmine clears itself and injures the player
		// for 4 with a message.
		if (terrain != 1 && terrain != 2 && terrain != 3 && terrain != 4) {
			subState = 10;
		} else if (object == 101) {
			mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY] = 0;
			players[currentPlayer].setMode((byte) 1, (byte) 4);
			message = "啊！！！";
			subState = 9;
		}
		// The label lets the inner fate cases jump past the item switch to the shared tail that
		// shows the message.
		events: switch (object) {
		case 7: {
			// Seven equally likely fates. Case 1 handles its own bankruptcy and returns; case 6
			// sets the message state itself and then returns below.
			switch ((random.nextInt() >>> 1) % 7) {
			case 0:
				message = "获得10000";
				players[currentPlayer].addPoints(10000);
				break events;
			case 1:
				message = "失去10000";
				players[currentPlayer].addPoints(-10000);
				if (players[currentPlayer].points <= 0) {
					players[currentPlayer].setMode(Npc.MODE_BANKRUPT, (byte) 1);
					clearBuilds(players[currentPlayer].npcType);
					message = "破产了~";
					// A human losing all points ends the game right away.
					if (currentPlayer == 0) {
						screenState = 9;
						frameCounter = 0;
						return;
					}
				}
				subState = 9;
				frameCounter = 0;
				return;
			case 2:
				message = "受伤住院3天";
				players[currentPlayer].setMode((byte) 1, (byte) 4);
				break events;
			case 3:
				message = "获得200点卷";
				players[currentPlayer].addCoupons(200);
				break events;
			case 4:
				message = "福神附体";
				players[currentPlayer].setMode((byte) 6, (byte) 5);
				break events;
			case 5:
				message = "衰神附体";
				players[currentPlayer].setMode((byte) 7, (byte) 5);
				break events;
			case 6:
				message = "土地公附体";
				players[currentPlayer].setMode((byte) 8, (byte) 5);
				subState = 9;
				frameCounter = 0;
				break;
			default:
				break;
			}
			return;
		}
		case 8: {
			// A random 0 to 99 coupons.
			int coupons = (random.nextInt() >>> 1) % 100;
			players[currentPlayer].addCoupons(coupons);
			message = new StringBuffer(" 获得点卷").append(coupons).toString();
			break;
		}
		// Item 9 leaves subState as chosen above and shows no message.
		case 9:
			return;
		case 10:
			// Only the human opens the shop; scrollOffset -30 starts its text scroll. Others skip
			// it and end their turn.
			if (currentPlayer == 0) {
				screenState = 6;
				scrollOffset = -30;
				return;
			}
			if (MainCanvas.soundSetting == 1) {
				musicRequest = 1;
			}
			screenState = 1;
			subState = 10;
			return;
		// Items 11 to 13 give fixed coupons.
		case 11:
			players[currentPlayer].addCoupons(30);
			message = "获得点卷30";
			break;
		case 12:
			players[currentPlayer].addCoupons(50);
			message = "获得点卷50";
			break;
		case 13:
			players[currentPlayer].addCoupons(80);
			message = "获得点卷80";
			break;
		default:
			return;
		}
		subState = 9;
		frameCounter = 0;
	}

	/**
	 * 回合开始时镜头移向当前玩家
	 * @param g
	 */
	private void drawIntro(Graphics g) {
		// Faster frames for the camera pan.
		if (frameDelay != 50) {
			frameDelay = 50;
		}
		MainCanvas.inputEnabled = false;
		drawFloor(g);
		drawBoard(g);
		// Ten frames of panCameraTo bring the camera close to the player; drawTurnStart then snaps
		// it with centerCamera.
		if (frameCounter < 10) {
			panCameraTo(currentPlayer);
			return;
		}
		subState = 1;
		frameCounter = 0;
	}

	/**
	 * 等待掷骰子,或显示玩家不能行动的原因
	 * @param g
	 */
	private void drawTurnStart(Graphics g) {
		// Back to normal speed; input is turned on so the human can roll or open the menu.
		if (frameDelay != 100) {
			frameDelay = 100;
		}
		MainCanvas.inputEnabled = true;
		centerCamera();
		drawFloor(g);
		drawBoard(g);
		// A bankrupt current player ends the game here.
		if (players[currentPlayer].mode == Npc.MODE_BANKRUPT) {
			screenState = 9;
			frameCounter = 0;
			return;
		}
		// Modes 1 to 4 skip the roll and show why; the message step then passes the turn on.
		if (players[currentPlayer].mode == 1) {
			message = "玩家受伤中";
			subState = 9;
			return;
		}
		if (players[currentPlayer].mode == 2) {
			message = "玩家失踪中";
			subState = 9;
			return;
		}
		if (players[currentPlayer].mode == 3) {
			message = "玩家关押中";
			subState = 9;
			return;
		}
		if (players[currentPlayer].mode == 4) {
			message = "玩家冬眠中";
			subState = 9;
			return;
		}
		// Computer players roll at once; the human sees the go prompt until onFire.
		if (currentPlayer != 0) {
			startRoll();
			return;
		}
		int width = goPane.getWidth();
		int height = goPane.getHeight() / 3;
		int posX = (240 - width) >> 1;
		int posY = (320 - height) >> 1;
		// goPane stacks three frames that cycle with frameCounter.
		RenderUtil.drawImageClipped(g, posX, posY + 40, width, height, goPane, 0,
				frameCounter % 3 * height);
		RenderUtil.drawImageClipped(g, posX + 5, posY + 35, 30, 31, diceImage, 150, 0);
	}

	/**
	 * 掷骰子动画
	 * @param g
	 */
	private void drawRoll(Graphics g) {
		// The dice animation runs at the faster frame rate.
		if (frameDelay == 100) {
			frameDelay = 50;
		}
		drawFloor(g);
		drawBoard(g);
		// The dice strip has 11 equal frames: 0 to 4 tumble, 5 to 10 are faces 1 to 6.
		int frameWidth = diceImage.getWidth() / 11;
		int height = diceImage.getHeight();
		if (frameCounter < 10) {
			// Frames 0 to 9: the die moves right 2 pixels per frame and its y goes 100 + |5 - f| *
			// 10, from 150 up to 100 at f=5 and back to 140.
			RenderUtil.drawImageClipped(g, ((240 - goPane.getWidth()) >> 1) + 5
					+ frameCounter * 2, 180 + Math.abs(5 - frameCounter) * 10 - 80,
					frameWidth, height, diceImage, frameCounter % 5 * frameWidth, 0);
			return;
		}
		// Frames 10 to 24 show the rolled face; e.g. stepsLeft 3 picks frame 7.
		if (frameCounter < 25) {
			RenderUtil.drawImageClipped(g, ((240 - goPane.getWidth()) >> 1) + 5 + 20,
					130, diceImage.getWidth() / 11, diceImage.getWidth(), diceImage,
					(players[currentPlayer].stepsLeft - 1 + 5) * (diceImage.getWidth() / 11), 0);
			return;
		}
		// At frame 25 walking starts.
		if (frameCounter == 25) {
			subState = 3;
			frameCounter = 0;
		}
	}

	/**
	 * 玩家行走
	 * @param g
	 */
	private void drawRun(Graphics g) {
		if (frameDelay != 100) {
			frameDelay = 100;
		}
		// The camera follows the walker every frame.
		centerCamera();
		drawFloor(g);
		drawBoardMoving(g);
		// walkStep 0 means the walker sits on a tile between steps; only then is the next step
		// taken.
		if (players[currentPlayer].walkStep == 0) {
			frameCounter = 0;
			// Moves one tile, then picks the next direction from the new tile so turns happen at
			// corners.
			players[currentPlayer].move();
			chooseDirection(players[currentPlayer]);
			// 走到路障上时停止并移除路障
			if (mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY] == 100) {
				// A roadblock ends the walk on its tile and is used up.
				players[currentPlayer].setSteps((byte) 0);
				mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY] = 0;
			}
			// With no steps left the tile event comes next.
			if (players[currentPlayer].stepsLeft == 0) {
				subState = 4;
				frameCounter = 0;
			}
		}
	}

	/**
	 * 画场景物体、建筑、玩家以及当前玩家的指示箭头
	 * @param g
	 */
	private void drawBoard(Graphics g) {
		// Tiles are drawn in grid order, so later tiles, lower on screen, overlap earlier ones; on
		// each tile the order is item, roadblock or landmine, other players, current player, then
		// building.
		for (int i = 0; i < mapTerrain.length; i++) {
			for (int i1 = 0; i1 < mapTerrain[0].length; i1++) {
				if (mapObjects[i][i1] > 1 && mapObjects[i][i1] < 20) {
					drawItemTile(g, i, i1, mapObjects[i][i1]);
				}
				if (mapObjects[i][i1] == 100) {
					// roadblockImage holds two 34-pixel frames: terrain 1 and 3 use the first
					// unshifted, other terrain the second moved 10 right and 10 up.
					if (mapTerrain[i][i1] != 1 && mapTerrain[i][i1] != 3) {
						RenderUtil.drawImageClipped(g, originX - i * 60 / 2 + i1 * 60 / 2 + 10,
								originY + i1 * 30 / 2 + i * 30 / 2 - 10, 34, 38, roadblockImage, 34, 0);
					} else {
						RenderUtil.drawImageClipped(g, originX - i * 60 / 2 + i1 * 60 / 2,
								originY + i1 * 30 / 2 + i * 30 / 2, 34, 38, roadblockImage, 0, 0);
					}
				} else if (mapObjects[i][i1] == 101) {
					g.drawImage(landmineImage, originX - i * 60 / 2 + i1 * 60 / 2 + 20,
							originY + i1 * 30 / 2 + i * 30 / 2, 0);
				}
				// The current player is skipped here and drawn next, so it lands on top of others
				// on its tile.
				for (int i2 = 0; i2 < players.length; i2++) {
					if (i2 != currentPlayer && players[i2].tileX == i && players[i2].tileY == i1) {
						players[i2].draw(g, originX, originY);
					}
				}
				if (players[currentPlayer].tileX == i && players[currentPlayer].tileY == i1) {
					players[currentPlayer].draw(g, originX, originY);
				}
				if (mapObjects[i][i1] == 1 || mapObjects[i][i1] > 20) {
					drawBuilding(g, i, i1, mapObjects[i][i1]);
				}
			}
		}
		// Marker above the current player, bobbing 0 to 2 pixels.
		g.drawImage(arrowImage, originX + players[currentPlayer].screenX() - 20,
				originY + players[currentPlayer].screenY() - 30 + frameCounter % 3, 0);
	}

	/**
	 * 与drawBoard相同,但当前玩家画成行走状态,且不画指示箭头
	 * @param g
	 */
	private void drawBoardMoving(Graphics g) {
		// Same order as drawBoard, used while walking; the walker uses its walking frames and no
		// marker is drawn.
		for (int i = 0; i < mapTerrain.length; i++) {
			for (int i1 = 0; i1 < mapTerrain[0].length; i1++) {
				if (mapObjects[i][i1] > 1 && mapObjects[i][i1] < 20) {
					drawItemTile(g, i, i1, mapObjects[i][i1]);
				}
				if (mapObjects[i][i1] == 100) {
					if (mapTerrain[i][i1] != 1 && mapTerrain[i][i1] != 3) {
						RenderUtil.drawImageClipped(g, originX - i * 60 / 2 + i1 * 60 / 2 + 10,
								originY + i1 * 30 / 2 + i * 30 / 2 - 10, 34, 38, roadblockImage, 34, 0);
					} else {
						RenderUtil.drawImageClipped(g, originX - i * 60 / 2 + i1 * 60 / 2,
								originY + i1 * 30 / 2 + i * 30 / 2, 34, 38, roadblockImage, 0, 0);
					}
				} else if (mapObjects[i][i1] == 101) {
					g.drawImage(landmineImage, originX - i * 60 / 2 + i1 * 60 / 2 + 20,
							originY + i1 * 30 / 2 + i * 30 / 2, 0);
				}
				for (int i2 = 0; i2 < players.length; i2++) {
					if (i2 != currentPlayer && players[i2].tileX == i && players[i2].tileY == i1) {
						players[i2].draw(g, originX, originY);
					}
				}
				if (players[currentPlayer].tileX == i && players[currentPlayer].tileY == i1) {
					players[currentPlayer].drawWalking(g, originX, originY);
				}
				if (mapObjects[i][i1] == 1 || mapObjects[i][i1] > 20) {
					drawBuilding(g, i, i1, mapObjects[i][i1]);
				}
			}
		}
	}

	/**
	 * 画地形,只画屏幕内的格子
	 * @param g
	 */
	private void drawFloor(Graphics g) {
		// Only tiles whose corner lies inside (-60, 240) by (-30, 320) are drawn, a margin of one
		// tile size.
		for (int i = 0; i < mapTerrain.length; i++) {
			for (int i1 = 0; i1 < mapTerrain[0].length; i1++) {
				int posX = originX - i * 60 / 2 + i1 * 60 / 2;
				int posY = originY + i1 * 30 / 2 + i * 30 / 2;
				if (posX > -60 && posX < 240 && posY > -30 && posY < 320) {
					// Terrain 31 is drawn as plain tile 0 with its own image shifted 15 right and
					// 20 up.
					if (mapTerrain[i][i1] == 31) {
						g.drawImage(tileImages[0], posX, posY, 0);
						g.drawImage(tileImages[mapTerrain[i][i1]], posX + 15, posY - 20, 0);
					} else {
						g.drawImage(tileImages[mapTerrain[i][i1]], posX, posY, 0);
					}
				}
			}
		}
	}

	/**
	 * 画空地(1)或房屋(大于20)
	 */
	private void drawBuilding(Graphics g, int i, int i1, int value) {
		// Lots get the empty lot image; buildings get an owner base plus an upper frame picked by
		// level.
		if (value != 1 && value < 20) {
			return;
		}
		int posX = originX - i * 60 / 2 + i1 * 60 / 2;
		int posY = originY + i1 * 30 / 2 + i * 30 / 2;
		if (posX > -60 && posX < 240 && posY > -30 && posY < 320) {
			if (value == 1) {
				g.drawImage(buildPane, posX, posY, 0);
				return;
			}
			// ZZ family 21 to 59: base buildImagesZZ[owner-1], upper frame at x (tens - 3) * 60;
			// e.g. 43 uses base 2 and x 60.
			if (value > 20 && value < 60) {
				int width = buildZZImage.getWidth();
				g.drawImage(buildImagesZZ[value % 10 - 1], posX, posY, 0);
				RenderUtil.drawImageClipped(g, posX, posY - 44, 60, width, buildZZImage,
						(value / 10 - 3) * 60, 0);
			} else {
				// XZ family 61 to 98: base buildImagesXZ[owner-1], upper frame at x (tens - 7) *
				// 60; e.g. 83 uses base 2 and x 60.
				if (value <= 60 || value >= 99) {
					return;
				}
				int width = buildXZImage.getWidth();
				g.drawImage(buildImagesXZ[value % 10 - 1], posX, posY, 0);
				RenderUtil.drawImageClipped(g, posX, posY - 61, 60, width, buildXZImage,
						(value / 10 - 7) * 60, 0);
			}
		}
	}

	/**
	 * 画格子上的事件物体(2到20)
	 */
	private void drawItemTile(Graphics g, int i, int i1, int value) {
		// Item images are the tileImages entry with the same number, shifted 8 right and 8 up.
		if (value != 1 && value <= 20) {
			int posX = originX - i * 60 / 2 + i1 * 60 / 2;
			int posY = originY + i1 * 30 / 2 + i * 30 / 2;
			g.drawImage(tileImages[mapObjects[i][i1]], posX + 8, posY - 8, 0);
			return;
		}
	}

	/**
	 * 上方状态栏: 金钱、点卷和附体状态
	 * @param g
	 */
	private void drawHud(Graphics g) {
		// Shows the current player's points and coupons; a god icon is added only for modes 6, 7
		// and 8.
		g.drawImage(topPaneBg, 0, 0, 0);
		g.drawImage(moneyIcon, 5, 2, 0);
		g.drawImage(paneImage, 240 - paneImage.getWidth(), 0, 0);
		g.drawImage(menuIcon, 240 - menuIcon.getWidth(), 320 - menuIcon.getHeight(), 0);
		RenderUtil.drawNumber(g, numberSheet, players[currentPlayer].points, 26, 7, 7, 9, 0, false);
		RenderUtil.drawNumber(g, numberSheet, players[currentPlayer].coupons, 26, 24, 7, 9, 0, false);
		Image godImage;
		// Mode 6 draws godCsImage, 7 godSsImage, 8 godTdImage.
		if (players[currentPlayer].mode == 6) {
			godImage = godCsImage;
		} else if (players[currentPlayer].mode == 7) {
			godImage = godSsImage;
		} else {
			if (players[currentPlayer].mode != 8) {
				return;
			}
			godImage = godTdImage;
		}
		g.drawImage(godImage, 240 - paneImage.getWidth() + 2, 2, 0);
	}

	/**
	 * 在空地上建房或把已有房屋加盖一层
	 */
	private boolean buildOrUpgrade(int i, int i1) {
		// Returns false when nothing can be built, so callers end the turn.
		byte value;
		// On a lot, buildType 0 starts at 20 and buildType 1 at 60, plus the owner's npcType. E.g.
		// type 3 choosing 1 gives 63.
		if ((value = mapObjects[i][i1]) == 1) {
			if (buildType == 0) {
				mapObjects[i][i1] = 20;
			} else {
				if (buildType != 1) {
					return true;
				}
				mapObjects[i][i1] = 60;
			}
			mapObjects[i][i1] += players[currentPlayer].npcType;
			return true;
		}
		// Upgrades add 10: ZZ 23 becomes 33, 43, then 53, after which 51 to 59 refuse; XZ 63
		// climbs to 93 and 90 and up refuse.
		if (value > 20 && value < 50) {
			mapObjects[i][i1] += 10;
			return true;
		}
		if (value > 50 && value < 60) {
			return false;
		}
		if (value > 60 && value < 90) {
			mapObjects[i][i1] += 10;
			return true;
		}
		return false;
	}

	/**
	 * 购买或升级的价格
	 */
	private int buyPrice(int value) {
		// r adds a random 0 to 3 step to each price.
		int price = 0;
		int r = (random.nextInt() >>> 1) % 4;
		// A lot costs 150 * (12..15) = 1800 to 2250 for XZ or 80 * (18..21) = 1440 to 1680 for ZZ.
		if (value == 1) {
			if (buildType == 1) {
				price = 150 * (r + 12);
			} else {
				if (buildType != 0) {
					return price;
				}
				price = 80 * (r + 18);
			}
		} else if (value > 20 && value < 30) {
			// ZZ upgrades are priced from the current level: 225 * (r+12) for level 2x, times 1.2
			// for 3x, times 1.2 * 1.3 for 4x; e.g. 33 with r=1 costs 3510.
			price = 15 * (r + 12) * 15;
		} else if (value > 30 && value < 40) {
			price = (int) (15 * (r + 12) * 15 * 1.2);
		} else if (value > 40 && value < 50) {
			price = (int) (15 * (r + 12) * 15 * 1.2 * 1.3);
		} else {
			// Top levels (51 to 59, 90 and up) price 0, matching buildOrUpgrade refusing them.
			if (value > 50 && value < 60) {
				return price;
			}
			if (value > 60 && value < 70) {
				price = 8 * (r + 18) * 14;
			} else if (value > 70 && value < 80) {
				price = (int) (8 * (r + 18) * 14 * 1.3);
			} else {
				if (value <= 80 || value >= 90) {
					return price;
				}
				price = (int) (8 * (r + 18) * 14 * 1.3 * 1.4);
			}
		}
		return price;
	}

	/**
	 * 过路费
	 */
	private int tollPrice(int value) {
		// Same ladder as buyPrice, but top levels double the level below; the result is then cut
		// to 80% plus 100.
		int price = 0;
		int r = (random.nextInt() >>> 1) % 4;
		if (value == 1) {
			if (buildType == 1) {
				price = 150 * (r + 12);
			} else if (buildType == 0) {
				price = 80 * (r + 18);
			}
		} else if (value > 20 && value < 30) {
			price = 15 * (r + 12) * 15;
		} else if (value > 30 && value < 40) {
			price = (int) (15 * (r + 12) * 15 * 1.2);
		} else if (value > 40 && value < 50) {
			price = (int) (15 * (r + 12) * 15 * 1.2 * 1.3);
		} else if (value > 50 && value < 60) {
			price = (int) (15 * (r + 12) * 15 * 1.2 * 1.3 * 2.0);
		} else if (value > 60 && value < 70) {
			price = 8 * (r + 18) * 14;
		} else if (value > 70 && value < 80) {
			price = (int) (8 * (r + 18) * 14 * 1.3);
		} else if (value > 80 && value < 90) {
			price = (int) (8 * (r + 18) * 14 * 1.3 * 1.4);
		} else if (value > 90 && value < 100) {
			price = (int) (8 * (r + 18) * 14 * 1.3 * 1.4 * 2.0);
		}
		// A value outside every band gives price 0 and a toll of 100.
		return (int) (price * 0.8 + 100.0);
	}

	/**
	 * 根据房屋数值的个位找到房主在players中的下标
	 */
	private byte findPlayer(int value) {
		// Returns the first player whose npcType matches the ones digit, or -1; with repeated
		// npcTypes the lowest index wins.
		for (int i = 0; i < players.length; i++) {
			if (players[i].npcType == value % 10) {
				return (byte) i;
			}
		}
		return -1;
	}

	/**
	 * Puts the current player's screen point at (120, 100).
	 */
	private void centerCamera() {
		originX = -players[currentPlayer].screenX() + 120;
		originY = -players[currentPlayer].screenY() + 100;
	}

	/**
	 * 镜头向指定玩家移动一半距离
	 */
	private void panCameraTo(int index) {
		// Moves half the remaining gap per call with integer division; a 100-pixel gap shrinks 50,
		// 25, 13, 7, 4, 2, 1 and then stays at 1.
		int targetX = -players[index].screenX() + 120;
		int targetY = -players[index].screenY() + 100;
		originX += (targetX - originX) / 2;
		originY += (targetY - originY) / 2;
	}

	/**
	 * Computer roll: input stays off through the dice animation.
	 */
	private void startRoll() {
		MainCanvas.inputEnabled = false;
		rollDice();
		frameCounter = 0;
		subState = 2;
	}

	/**
	 * 使用道具卡
	 * @return 0-使用成功并结束菜单 1-道具不足 2-其他
	 */
	private byte useCard(byte card) {
		// Returns 1 when the player has none of the card; 0 for cards that take effect here and
		// close the menu; 2 otherwise, including cards that switch screenState themselves or could
		// not be used.
		if (card > 7) {
			return 2;
		}
		byte[] counts;
		if ((counts = players[currentPlayer].counts)[card] <= 0) {
			return 1;
		}
		// Cards 0 to 2 open their own screens; the count drops when the card is chosen, not when
		// placed.
		switch (card) {
		case 0:
			screenState = 4;
			counts[card]--;
			return 2;
		case 1:
			screenState = 5;
			counts[card]--;
			return 2;
		case 2:
			screenState = 3;
			counts[card]--;
			return 2;
		// Demolition works on the building beside the player, found as in payToll, and only above
		// level 1.
		case 3: {
			if (players[currentPlayer].direction != 6 && players[currentPlayer].direction != 7) {
				if (players[currentPlayer].direction != 8 && players[currentPlayer].direction != 9) {
					return 2;
				}
				byte house;
				// && binds tighter than ||, so this reads (31..59) or (71..99); e.g. 43 drops to
				// 33.
				if ((house = mapObjects[players[currentPlayer].tileX - 1][players[currentPlayer].tileY]) > 30
						&& house < 60 || house > 70 && house < 100) {
					mapObjects[players[currentPlayer].tileX - 1][players[currentPlayer].tileY] -= 10;
					counts[card]--;
					subMode = 0;
					if (MainCanvas.soundSetting == 1) {
						musicRequest = 1;
					}
					screenState = 1;
					return 2;
				}
				return 2;
			}
			byte house;
			if ((house = mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY - 1]) > 30
					&& house < 60 || house > 70 && house < 100) {
				mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY - 1] -= 10;
				counts[card]--;
				subMode = 0;
				if (MainCanvas.soundSetting == 1) {
					musicRequest = 1;
				}
				screenState = 1;
				return 2;
			}
			return 2;
		}
		// Building adds a level to the building beside the player below top level: 21..49 or
		// 61..89.
		case 4: {
			if (players[currentPlayer].direction != 6 && players[currentPlayer].direction != 7) {
				if (players[currentPlayer].direction != 8 && players[currentPlayer].direction != 9) {
					return 2;
				}
				byte house;
				if ((house = mapObjects[players[currentPlayer].tileX - 1][players[currentPlayer].tileY]) > 20
						&& house < 50 || house > 60 && house < 90) {
					mapObjects[players[currentPlayer].tileX - 1][players[currentPlayer].tileY] += 10;
					counts[card]--;
					if (MainCanvas.soundSetting == 1) {
						musicRequest = 1;
					}
					screenState = 1;
					subMode = 0;
					return 2;
				}
				return 2;
			}
			byte house;
			if ((house = mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY - 1]) > 20
					&& house < 50 || house > 60 && house < 90) {
				mapObjects[players[currentPlayer].tileX][players[currentPlayer].tileY - 1] += 10;
				counts[card]--;
				subMode = 0;
				if (MainCanvas.soundSetting == 1) {
					musicRequest = 1;
				}
				screenState = 1;
				return 2;
			}
			return 2;
		}
		// Hibernation, mode 4, for 3 on every other player still in the game.
		case 5:
			for (int i = 0; i < players.length; i++) {
				if (i != currentPlayer && players[i].mode != Npc.MODE_BANKRUPT) {
					players[i].setMode((byte) 4, (byte) 3);
				}
			}
			counts[card]--;
			return 0;
		// Turtle, mode 5, for 3: rollDice and onFire then give those players 1 step.
		case 6:
			for (int i = 0; i < players.length; i++) {
				if (i != currentPlayer && players[i].mode != Npc.MODE_BANKRUPT) {
					players[i].setMode((byte) 5, (byte) 3);
				}
			}
			counts[card]--;
			return 0;
		// The free card is not used from the menu and is not counted down here.
		case 7:
			return 2;
		default:
			return 2;
		}
	}

	/**
	 * The direction is fixed before the steps are set so the first step follows the path.
	 */
	private void rollDice() {
		chooseDirection(players[currentPlayer]);
		byte steps = (byte) ((random.nextInt() >>> 1) % 6 + 1);
		if (players[currentPlayer].mode == 5) {
			steps = 1;
		}
		players[currentPlayer].setSteps(steps);
	}

	/**
	 * 破产玩家的房屋全部变回空地
	 */
	private void clearBuilds(int npcType) {
		// Owned buildings (20 to 99) with this owner digit become lots; roadblocks and landmines
		// stay.
		for (int i = 0; i < mapObjects.length; i++) {
			for (int i1 = 0; i1 < mapObjects[i].length; i1++) {
				if (mapObjects[i][i1] >= 20 && mapObjects[i][i1] < 100
						&& mapObjects[i][i1] % 10 == npcType) {
					mapObjects[i][i1] = 1;
				}
			}
		}
	}

	/**
	 * 按当前方向的优先顺序选择下一步可走的方向
	 */
	private void chooseDirection(Npc npc) {
		// Directions: 6 is tileX-1, 7 tileX+1, 8 tileY-1, 9 tileY+1. The walker keeps going
		// straight if it can, otherwise turns one way, then the other, and never turns back; with
		// no way open the direction stays.
		short dir;
		// The canMove checks read the current player's tile, and every call here passes
		// players[currentPlayer].
		switch (npc.direction) {
		case 6:
			if (canMoveUp()) {
				dir = 6;
				break;
			}
			if (canMoveLeft()) {
				dir = 8;
				break;
			}
			if (canMoveRight()) {
				dir = 9;
				break;
			}
			return;
		case 7:
			if (canMoveDown()) {
				dir = 7;
				break;
			}
			if (canMoveRight()) {
				dir = 9;
				break;
			}
			if (canMoveLeft()) {
				dir = 8;
				break;
			}
			return;
		case 8:
			if (canMoveLeft()) {
				dir = 8;
				break;
			}
			if (canMoveUp()) {
				dir = 6;
				break;
			}
			if (canMoveDown()) {
				dir = 7;
				break;
			}
			return;
		case 9:
			if (canMoveRight()) {
				dir = 9;
				break;
			}
			if (canMoveDown()) {
				dir = 7;
				break;
			}
			if (canMoveUp()) {
				dir = 6;
				break;
			}
			return;
		default:
			return;
		}
		npc.setDirection(dir);
	}

	/**
	 * A neighbour is walkable when its terrain is 1 to 6.
	 */
	private boolean canMoveUp() {
		if (mapTerrain[players[currentPlayer].tileX - 1][players[currentPlayer].tileY] > 0
				&& mapTerrain[players[currentPlayer].tileX - 1][players[currentPlayer].tileY] <= 6) {
			return true;
		}
		return false;
	}

	private boolean canMoveDown() {
		if (mapTerrain[players[currentPlayer].tileX + 1][players[currentPlayer].tileY] > 0
				&& mapTerrain[players[currentPlayer].tileX + 1][players[currentPlayer].tileY] <= 6) {
			return true;
		}
		return false;
	}

	private boolean canMoveLeft() {
		if (mapTerrain[players[currentPlayer].tileX][players[currentPlayer].tileY - 1] > 0
				&& mapTerrain[players[currentPlayer].tileX][players[currentPlayer].tileY - 1] <= 6) {
			return true;
		}
		return false;
	}

	private boolean canMoveRight() {
		if (mapTerrain[players[currentPlayer].tileX][players[currentPlayer].tileY + 1] > 0
				&& mapTerrain[players[currentPlayer].tileX][players[currentPlayer].tileY + 1] <= 6) {
			return true;
		}
		return false;
	}

	/**
	 * 方向键处理
	 */
	public final void handleKey(int key) {
		// Keys 6 and 7 are up and down, 8 and 9 left and right.
		switch (screenState) {
		case 0:
			return;
		case 1:
			handlePlayingKey(key);
			return;
		case 2:
			if (subMode == 0) {
				switch (key) {
				case 6:
					if (menuIndex > 0) {
						menuIndex--;
					}
					return;
				case 7:
					if (menuIndex < 2) {
						menuIndex++;
					}
					return;
				default:
					break;
				}
				return;
			}
			if (subMode == 1) {
				switch (key) {
				case 6:
					return;
				case 7:
					return;
				// Left and right wrap through the eight cards; scrollOffset 80 restarts the
				// description.
				case 8:
					if (cardIndex > 0) {
						cardIndex = (byte) (cardIndex - 1);
					} else {
						cardIndex = 7;
					}
					scrollOffset = 80;
					return;
				case 9:
					if (cardIndex < 7) {
						cardIndex = (byte) (cardIndex + 1);
					} else {
						cardIndex = 0;
					}
					scrollOffset = 80;
					break;
				default:
					break;
				}
				return;
			}
			if (subMode == 3) {
				switch (key) {
				case 6:
					if (selIndex > 0) {
						selIndex--;
					}
					return;
				case 7:
					if (selIndex < 4) {
						selIndex++;
					}
					return;
				default:
					break;
				}
				return;
			}
			if (subMode == 4) {
				switch (key) {
				case 8:
				case 9:
					if (soundToggle == 0) {
						soundToggle = 1;
						return;
					}
					soundToggle = 0;
					break;
				default:
					break;
				}
				return;
			}
			return;
		case 3:
			switch (key) {
			case 8:
				if (diceChoice > 0) {
					diceChoice--;
				}
				return;
			case 9:
				if (diceChoice < 5) {
					diceChoice++;
				}
				return;
			default:
				break;
			}
			return;
		case 4:
		case 5:
			switch (key) {
			case 6:
				// Up and down change cursorCol, left and right cursorRow; a move is allowed only
				// while the cursor's current screen x lies inside 0..240 (or y inside 0..320 for
				// left and right).
				if (originX - cursorCol * 60 / 2 + cursorRow * 60 / 2 - 4 > 0
						&& originX - cursorCol * 60 / 2 + cursorRow * 60 / 2 - 4 < 240) {
					cursorCol--;
				}
				return;
			case 7:
				if (originX - cursorCol * 60 / 2 + cursorRow * 60 / 2 - 4 > 0
						&& originX - cursorCol * 60 / 2 + cursorRow * 60 / 2 - 4 < 240) {
					cursorCol++;
				}
				return;
			case 8:
				if (originY + cursorRow * 30 / 2 + cursorCol * 30 / 2 - 2 > 0
						&& originY + cursorRow * 30 / 2 + cursorCol * 30 / 2 - 2 < 320) {
					cursorRow--;
				}
				return;
			case 9:
				if (originY + cursorRow * 30 / 2 + cursorCol * 30 / 2 - 2 > 0
						&& originY + cursorRow * 30 / 2 + cursorCol * 30 / 2 - 2 < 320) {
					cursorRow++;
				}
				return;
			default:
				break;
			}
			return;
		// Any move in the shop restarts the description scroll from 30.
		case 6:
			switch (key) {
			case 8:
				if (shopIndex > 0) {
					shopIndex--;
				}
				break;
			case 9:
				if (shopIndex < 7) {
					shopIndex++;
				}
				break;
			default:
				return;
			}
			scrollOffset = 30;
			return;
		default:
			return;
		}
	}

	/**
	 * On the board only the building type choice reacts to direction keys.
	 */
	private void handlePlayingKey(int key) {
		switch (subState) {
		case 0:
			return;
		case 1:
			return;
		case 2:
			return;
		case 5:
			if (confirmStep == 1) {
				switch (key) {
				case 8:
				case 9:
					// Left and right both flip the building type between 0 and 1. Clearing amount makes
					// drawPropertyBuy price the lot again for the new type.
					if (buildType == 0) {
						buildType = 1;
					} else {
						buildType = 0;
					}
					amount = 0;
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 左软键处理
	 */
	public final void onLeftSoft() {
		// An open return popup takes the key before anything else.
		if (popupState == 1) {
			popupState = 2;
			return;
		}
		switch (screenState) {
		case 1:
			switch (subState) {
			case 1:
				return;
			case 5:
				// First press on the buy question moves to the type choice; the next press, or the
				// only press on an upgrade question (confirmStep 2), pays.
				if (confirmStep == 0) {
					confirmStep = 1;
					return;
				}
				if (confirmStep >= 1) {
					// The side tile is chosen by direction as in payToll; points go down before
					// buildOrUpgrade runs.
					if (players[currentPlayer].points >= amount) {
						players[currentPlayer].addPoints(-amount);
						boolean built = false;
						switch (players[currentPlayer].direction) {
						case 6:
						case 7:
							built = buildOrUpgrade(players[currentPlayer].tileX, players[currentPlayer].tileY - 1);
							break;
						case 8:
						case 9:
							built = buildOrUpgrade(players[currentPlayer].tileX - 1, players[currentPlayer].tileY);
							break;
						default:
							break;
						}
						// A top-level building (price 0) gains nothing: the turn ends as when declined.
						if (!built) {
							subState = 10;
							return;
						}
						message = "购买成功";
						frameCounter = 0;
						subState = 9;
						return;
					}
					message = "金额不足";
					frameCounter = 0;
					subState = 9;
					break;
				}
				return;
			default:
				break;
			}
			return;
		case 2:
			switch (subMode) {
			case 0:
				switch (menuIndex) {
				case 0:
					subMode = 1;
					frameCounter = 0;
					break;
				case 1:
					subMode = 4;
					// soundSetting is held at -1 while the sound page is open; the right soft key
					// puts back savedSoundSetting.
					MainCanvas.soundSetting = -1;
					frameCounter = 0;
					break;
				case 2:
					subMode = 3;
					frameCounter = 0;
					break;
				default:
					break;
				}
				break;
			case 1:
				// A card that worked (0) closes the menu; a missing card (1) shows the notice; 2
				// leaves state to useCard.
				switch (useCard(cardIndex)) {
				case 0:
					subMode = 0;
					cardIndex = 0;
					if (MainCanvas.soundSetting == 1) {
						musicRequest = 1;
					}
					screenState = 1;
					frameCounter = 0;
					break;
				case 1:
					subMode = 2;
					cardIndex = 0;
					frameCounter = 0;
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (selIndex) {
				case 0:
					if (MainCanvas.soundSetting == 1) {
						musicRequest = 1;
					}
					screenState = 1;
					break;
				case 1:
					screenState = 8;
					frameCounter = 0;
					break;
				case 2:
					screenState = 7;
					frameCounter = 0;
					break;
				case 3:
					popupState = 1;
					break;
				case 4:
					exitRequested = true;
					break;
				default:
					break;
				}
				break;
			case 4:
				// Applies the switch, asks for music on or off, and returns to the board.
				if (soundToggle == 0) {
					musicRequest = 1;
				} else {
					musicRequest = 0;
				}
				subMode = 0;
				cardIndex = 0;
				screenState = 1;
				frameCounter = 0;
				break;
			default:
				break;
			}
			scrollOffset = 80;
			return;
		case 6:
			// Buys one card per press when coupons cover UiMetrics.cardPrices; otherwise nothing
			// happens.
			if (players[currentPlayer].coupons >= UiMetrics.cardPrices[shopIndex]) {
				players[currentPlayer].addCoupons(-UiMetrics.cardPrices[shopIndex]);
				players[currentPlayer].incrementCount(shopIndex);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called when the menu opens so it starts on the first tab with fresh selections.
	 */
	public final void resetMenu() {
		scrollOffset = 80;
		menuIndex = 0;
		selIndex = 0;
		cardIndex = 0;
		diceChoice = 0;
		subMode = 0;
	}

	/**
	 * 右软键处理
	 */
	public final void onRightSoft() {
		switch (screenState) {
		case 1:
			switch (subState) {
			case 1:
				// The menu opens only while waiting to roll; current music state is kept in both
				// fields before the music stops.
				MainCanvas.soundSetting = MusicPlayer.musicEnabled ? (byte) 1 : (byte) 0;
				savedSoundSetting = MainCanvas.soundSetting;
				musicRequest = 0;
				screenState = 2;
				resetMenu();
				break;
			case 5:
				// Declining the buy question (0) or the upgrade question (2) ends the turn unpaid.
				if (confirmStep != 1) {
					subState = 10;
					break;
				}
				if (confirmStep == 1) {
					// Backs out of the type choice to the buy question.
					confirmStep = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (subMode) {
			// On the tab page the right key closes the menu; on other pages it goes back to the
			// tabs.
			case 0:
				if (MainCanvas.soundSetting == 1) {
					musicRequest = 1;
				}
				screenState = 1;
				break;
			case 1:
				subMode = 0;
				break;
			case 3:
				subMode = 0;
				selIndex = 0;
				break;
			case 4:
				subMode = 0;
				MainCanvas.soundSetting = savedSoundSetting;
				break;
			default:
				break;
			}
			scrollOffset = 80;
			break;
		// Leaving the shop ends the turn.
		case 6:
			if (MainCanvas.soundSetting == 1) {
				musicRequest = 1;
			}
			screenState = 1;
			subState = 10;
			break;
		case 7:
			if (MainCanvas.soundSetting == 1) {
				musicRequest = 1;
			}
			screenState = 1;
			break;
		default:
			break;
		}
		// Runs after the screen switch, so the right key also acts on the screen under an open
		// popup.
		if (popupState == 1) {
			popupState = 0;
		}
	}

	/**
	 * 确定键处理
	 */
	public final void onFire() {
		// A confirmed popup sets 2 and leaves all else unchanged.
		if (popupState == 1) {
			popupState = 2;
			return;
		}
		switch (screenState) {
		case 1:
			switch (subState) {
			case 1: {
				// Human roll: turtle mode gives 1 step, modes 0 and 6 to 8 a random 1 to 6; input
				// stays off until the next turn start.
				byte mode = players[currentPlayer].mode;
				chooseDirection(players[currentPlayer]);
				if (mode == 5) {
					players[currentPlayer].setSteps((byte) 1);
				} else if (mode == 0 || mode >= 6 && mode < 9) {
					int steps;
					if ((steps = (random.nextInt() >>> 1) % 6 + 1) <= 0 && steps >= 5) {
						steps = 1;
					}
					players[currentPlayer].setSteps((byte) steps);
				}
				subState = 2;
				frameCounter = 0;
				MainCanvas.inputEnabled = false;
				return;
			}
			default:
				return;
			}
		case 2:
			// Fire mirrors the left soft key on the menu pages.
			switch (subMode) {
			case 0:
				switch (menuIndex) {
				case 0:
					subMode = 1;
					frameCounter = 0;
					return;
				case 1:
					subMode = 4;
					MainCanvas.soundSetting = -1;
					frameCounter = 0;
					return;
				case 2:
					subMode = 3;
					frameCounter = 0;
					return;
				default:
					return;
				}
			case 1:
				switch (useCard(cardIndex)) {
				case 0:
					subMode = 0;
					cardIndex = 0;
					if (MainCanvas.soundSetting == 1) {
						musicRequest = 1;
					}
					screenState = 1;
					frameCounter = 0;
					return;
				case 1:
					subMode = 2;
					cardIndex = 0;
					frameCounter = 0;
					return;
				default:
					return;
				}
			case 3:
				switch (selIndex) {
				case 0:
					if (MainCanvas.soundSetting == 1) {
						musicRequest = 1;
					}
					screenState = 1;
					return;
				case 1:
					frameCounter = 0;
					screenState = 8;
					return;
				case 2:
					screenState = 7;
					frameCounter = 0;
					return;
				case 3:
					popupState = 1;
					return;
				case 4:
					exitRequested = true;
					break;
				default:
					break;
				}
				return;
			case 4:
				MainCanvas.soundSetting = -1;
				if (soundToggle == 0) {
					musicRequest = 1;
				} else {
					musicRequest = 0;
				}
				subMode = 0;
				cardIndex = 0;
				screenState = 1;
				frameCounter = 0;
				break;
			default:
				break;
			}
			return;
		case 3:
			chooseDirection(players[currentPlayer]);
			// Remote dice: diceChoice 0-5 gives 1-6 steps and jumps straight to the dice animation.
			players[currentPlayer].setSteps((byte) (diceChoice + 1));
			subMode = 0;
			cardIndex = 0;
			if (MainCanvas.soundSetting == 1) {
				musicRequest = 1;
			}
			screenState = 1;
			subState = 2;
			frameCounter = 0;
			return;
		case 4:
			// A roadblock goes only on terrain 1 to 7 with nothing on it; otherwise the key does
			// nothing and the cursor stays.
			if (mapTerrain[cursorCol][cursorRow] > 0 && mapTerrain[cursorCol][cursorRow] < 8
					&& mapObjects[cursorCol][cursorRow] == 0) {
				mapObjects[cursorCol][cursorRow] = 100;
				if (MainCanvas.soundSetting == 1) {
					musicRequest = 1;
				}
				break;
			}
			return;
		case 5:
			if (mapTerrain[cursorCol][cursorRow] > 0 && mapTerrain[cursorCol][cursorRow] < 8
					&& mapObjects[cursorCol][cursorRow] == 0) {
				mapObjects[cursorCol][cursorRow] = 101;
				if (MainCanvas.soundSetting == 1) {
					musicRequest = 1;
				}
				break;
			}
			return;
		default:
			return;
		}
		// Back to the board in the same turn phase, with the cursor cleared so the next placement
		// starts from the player's tile.
		screenState = 1;
		frameCounter = 0;
		cursorCol = 0;
		cursorRow = 0;
	}

	/**
	 * 把玩家、场景物体和道具卡写入记录
	 */
	private void saveGame() {
		// Needs at least two players, since players[1] is read first; empty slots are saved as 0,
		// which initLevel reads as fewer players.
		byte type1 = players[1].npcType;
		byte type2 = 0;
		byte type3 = 0;
		if (players.length == 3) {
			type1 = players[1].npcType;
			type2 = players[2].npcType;
		}
		if (players.length == 4) {
			type1 = players[1].npcType;
			type2 = players[2].npcType;
			type3 = players[3].npcType;
		}
		RecordStorage.saveRecord(new int[] { players[0].npcType, type1, type2, type3 });
		byte x1 = 0;
		byte x2 = 0;
		byte x3 = 0;
		byte y1 = 0;
		byte y2 = 0;
		byte y3 = 0;
		byte dir1 = 0;
		byte dir2 = 0;
		byte dir3 = 0;
		byte mode1 = 0;
		byte mode2 = 0;
		byte mode3 = 0;
		byte turns1 = 0;
		byte turns2 = 0;
		byte turns3 = 0;
		int points1 = 0;
		int points2 = 0;
		int points3 = 0;
		int coupons1 = 0;
		int coupons2 = 0;
		int coupons3 = 0;
		// Slots for absent players stay 0.
		if (players.length == 2) {
			x1 = players[1].tileX;
			y1 = players[1].tileY;
			dir1 = players[1].direction;
			mode1 = players[1].mode;
			turns1 = players[1].timer;
			points1 = players[1].points;
			coupons1 = players[1].coupons;
		} else if (players.length == 3) {
			x1 = players[1].tileX;
			y1 = players[1].tileY;
			dir1 = players[1].direction;
			mode1 = players[1].mode;
			turns1 = players[1].timer;
			points1 = players[1].points;
			coupons1 = players[1].coupons;
			x2 = players[2].tileX;
			y2 = players[2].tileY;
			dir2 = players[2].direction;
			mode2 = players[2].mode;
			turns2 = players[2].timer;
			points2 = players[2].points;
			coupons2 = players[2].coupons;
		} else if (players.length == 4) {
			x1 = players[1].tileX;
			y1 = players[1].tileY;
			dir1 = players[1].direction;
			mode1 = players[1].mode;
			turns1 = players[1].timer;
			points1 = players[1].points;
			coupons1 = players[1].coupons;
			x2 = players[2].tileX;
			y2 = players[2].tileY;
			dir2 = players[2].direction;
			mode2 = players[2].mode;
			turns2 = players[2].timer;
			points2 = players[2].points;
			coupons2 = players[2].coupons;
			x3 = players[3].tileX;
			y3 = players[3].tileY;
			dir3 = players[3].direction;
			mode3 = players[3].mode;
			turns3 = players[3].timer;
			points3 = players[3].points;
			coupons3 = players[3].coupons;
		}
		// 28 ints, seven per player in the order initLevel reads them back.
		RecordStorage.saveNpc(new int[] { players[0].tileX, players[0].tileY, players[0].direction,
				players[0].mode, players[0].timer, players[0].points, players[0].coupons,
				x1, y1, dir1, mode1, turns1, points1, coupons1,
				x2, y2, dir2, mode2, turns2, points2, coupons2,
				x3, y3, dir3, mode3, turns3, points3, coupons3 });
		// Objects only; terrain is reloaded from the map choice.
		RecordStorage.saveMap(flatten(mapObjects));
		RecordStorage.saveProc(collectCards());
	}

	/**
	 * Row-major, sized from the first row, so all rows must have equal length; e.g. a 2x3 grid
	 * gives [a00, a01, a02, a10, a11, a12].
	 */
	private static int[] flatten(byte[][] grid) {
		int[] values = new int[grid.length * grid[0].length];
		int index = 0;
		for (int i = 0; i < grid.length; i++) {
			for (int i1 = 0; i1 < grid[i].length; i1++) {
				values[index] = grid[i][i1];
				index++;
			}
		}
		return values;
	}

	/**
	 * Inverse of flatten: entry i goes to row i / width, column i % width; e.g. with width 3,
	 * entry 7 goes to row 2, column 1. values.length must be a multiple of width.
	 */
	private static byte[][] reshape(int[] values, int width) {
		byte[][] grid = new byte[values.length / width][width];
		for (int i = 0; i < values.length; i++) {
			grid[i / width][i % width] = (byte) values[i];
		}
		return grid;
	}

	/**
	 * Narrows the saved counts to bytes for player 0.
	 */
	private void restoreCards(int[] values) {
		byte[] counts = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			counts[i] = (byte) values[i];
		}
		players[0].setCounts(counts);
	}

	/**
	 * Eight counts for player 0, matching loadProc(8) on restore.
	 */
	private int[] collectCards() {
		int[] values = new int[8];
		for (int i = 0; i < values.length; i++) {
			values[i] = players[0].counts[i];
		}
		return values;
	}

	/**
	 * 载入界面所需所有图片
	 */
	private void loadImages() {
		// Each tile file number matches its tileImages index. If one load throws, the stack trace
		// is printed and the images after it stay null.
		try {
			pauseImage = Image.createImage("/Main_Pause.png");
			godTdImage = Image.createImage("/m_GodTD.png");
			godCsImage = Image.createImage("/M_GodCS.png");
			godSsImage = Image.createImage("/m_GodSS.png");
			tileImages[0] = Image.createImage("/0.png");
			tileImages[1] = Image.createImage("/1.png");
			tileImages[2] = Image.createImage("/2.png");
			tileImages[3] = Image.createImage("/3.png");
			tileImages[4] = Image.createImage("/4.png");
			tileImages[5] = Image.createImage("/5.png");
			tileImages[6] = Image.createImage("/6.png");
			tileImages[7] = Image.createImage("/7.png");
			tileImages[8] = Image.createImage("/8.png");
			tileImages[9] = Image.createImage("/9.png");
			tileImages[10] = Image.createImage("/10.png");
			tileImages[11] = Image.createImage("/11.png");
			tileImages[12] = Image.createImage("/12.png");
			tileImages[13] = Image.createImage("/13.png");
			tileImages[14] = Image.createImage("/14.png");
			tileImages[15] = Image.createImage("/15.png");
			tileImages[16] = Image.createImage("/16.png");
			tileImages[17] = Image.createImage("/17.png");
			tileImages[18] = Image.createImage("/18.png");
			tileImages[19] = Image.createImage("/19.png");
			tileImages[20] = Image.createImage("/20.png");
			tileImages[21] = Image.createImage("/21.png");
			tileImages[22] = Image.createImage("/22.png");
			tileImages[23] = Image.createImage("/23.png");
			tileImages[24] = Image.createImage("/24.png");
			tileImages[25] = Image.createImage("/25.png");
			tileImages[26] = Image.createImage("/26.png");
			tileImages[27] = Image.createImage("/27.png");
			tileImages[28] = Image.createImage("/28.png");
			tileImages[29] = Image.createImage("/29.png");
			tileImages[30] = Image.createImage("/30.png");
			tileImages[31] = Image.createImage("/31.png");
			tileImages[32] = Image.createImage("/32.png");
			tileImages[33] = Image.createImage("/33.png");
			tileImages[34] = Image.createImage("/34.png");
			tileImages[35] = Image.createImage("/35.png");
			menuIcon = Image.createImage("/i_menu.png");
			moneyIcon = Image.createImage("/i_money.png");
			paneImage = Image.createImage("/i_pane.png");
			numberSheet = Image.createImage("/m_num.png");
			topPaneBg = Image.createImage("/m_UIUnPane.png");
			goPane = Image.createImage("/m_go.png");
			buildPane = Image.createImage("/m_buildPane.png");
			buildNumImage = Image.createImage("/m_BuildNum.png");
			isBuyPane = Image.createImage("/m_IsBuyPane.png");
			choiceImage = Image.createImage("/m_Choice.png");
			underPane = Image.createImage("/m_UnderPane.png");
			buildChangePane = Image.createImage("/m_BuildChanegPane.png");
			changePane = Image.createImage("/m_ChangePane.png");
			buildXZImage = Image.createImage("/m_Build_XZ.png");
			buildZZImage = Image.createImage("/m_Build_ZZ.png");
			buildImagesXZ[0] = Image.createImage("/m_baseXZ1.png");
			buildImagesXZ[1] = Image.createImage("/m_baseXZ2.png");
			buildImagesXZ[2] = Image.createImage("/m_baseXZ3.png");
			buildImagesXZ[3] = Image.createImage("/m_baseXZ4.png");
			buildImagesZZ[0] = Image.createImage("/m_baseZZ1.png");
			buildImagesZZ[1] = Image.createImage("/m_baseZZ2.png");
			buildImagesZZ[2] = Image.createImage("/m_baseZZ3.png");
			buildImagesZZ[3] = Image.createImage("/m_baseZZ4.png");
			diceImage = Image.createImage("/m_dice.png");
			upBuildPane = Image.createImage("/m_IsUpBuild.png");
			menuBg = Image.createImage("/m_MenuBg.png");
			menuCg = Image.createImage("/m_MenuCg.png");
			menuSet = Image.createImage("/m_MenuSet.png");
			menuUnCg = Image.createImage("/m_MenuUnCg.png");
			menuUtilBg = Image.createImage("/m_MenuUtilBg.png");
			menuArrow = Image.createImage("/menu_arraw.png");
			menuUtilPane = Image.createImage("/m_MenuUtilPane.png");
			menuUtilPaneSel = Image.createImage("/m_MenuUtilPane_s.png");
			menuWord = Image.createImage("/m_MenuWord.png");
			cardImage = Image.createImage("/m_card.png");
			arrowImage = Image.createImage("/m_arrow.png");
			cgPane = Image.createImage("/m_CgPane.png");
			roadblockImage = Image.createImage("/m_LZ.png");
			landmineImage = Image.createImage("/m_DL.png");
			talkPane = Image.createImage("/m_talkPane.png");
			musicCg = Image.createImage("/m_MuiscCg.png");
			shopImage = Image.createImage("/m_shop.png");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

}
