/**
 * 四张地图的场景数据。Arrays are indexed [tileX][tileY] and built anew on every call, so a game's
 * changes never reach the next game. The four maps share one terrain, a closed loop of track
 * around a block, and differ in the objects on the track.
 */
public final class MapLoader {

	/**
	 * Width and height of every map. The margin around the track keeps the screen covered and the
	 * placing cursor inside the arrays: it reaches 11 tiles below and 12 above the player in
	 * tileX, 16 below and 20 above in tileY.
	 */
	private static final int SIZE = 46;
	/** 跑道的第一格和最后一格,两个方向相同 */
	private static final int FIRST = 16;
	private static final int LAST = 25;

	/**
	 * Object codes along the loop for each map, starting at [FIRST][FIRST] and going round by
	 * tileY+1, tileX+1, tileY-1, tileX-1: 7 random event, 8 random coupons, 9 nothing, 10 shop,
	 * 11 to 13 coupons.
	 */
	private static final byte[][] events = {
			{ 0, 7, 0, 11, 0, 0, 10, 0, 0, 8, 0, 0, 0, 7, 0, 12, 0, 0, 0, 10, 0, 0, 8, 0, 0, 7, 0, 13, 0, 0, 0, 9, 0, 0, 11, 0 },
			{ 10, 0, 0, 7, 0, 8, 0, 0, 12, 0, 0, 7, 0, 0, 10, 0, 0, 11, 0, 9, 0, 7, 0, 0, 13, 0, 0, 8, 0, 0, 10, 0, 0, 7, 0, 0 },
			{ 0, 0, 7, 7, 0, 0, 11, 0, 10, 0, 0, 13, 0, 8, 0, 0, 7, 0, 0, 12, 0, 0, 10, 0, 7, 0, 9, 0, 0, 11, 0, 8, 0, 0, 7, 0 },
			{ 8, 0, 10, 0, 7, 0, 13, 0, 0, 7, 0, 11, 0, 10, 0, 0, 7, 0, 12, 0, 8, 0, 0, 7, 0, 10, 0, 11, 0, 9, 0, 7, 0, 13, 0, 0 } };

	public static byte[][] terrainMap0() {
		return terrain();
	}

	public static byte[][] terrainMap1() {
		return terrain();
	}

	public static byte[][] terrainMap2() {
		return terrain();
	}

	public static byte[][] terrainMap3() {
		return terrain();
	}

	public static byte[][] objectMap0() {
		return objects(0);
	}

	public static byte[][] objectMap1() {
		return objects(1);
	}

	public static byte[][] objectMap2() {
		return objects(2);
	}

	public static byte[][] objectMap3() {
		return objects(3);
	}

	/**
	 * 地形: 0 grass everywhere, the track 1 where it runs along tileX, 2 along tileY, 3 at the
	 * corners. Each track tile has exactly two track neighbours, so the walker never meets a fork.
	 */
	private static byte[][] terrain() {
		byte[][] map = new byte[SIZE][SIZE];
		for (int i = FIRST; i <= LAST; i++) {
			map[i][FIRST] = 1;
			map[i][LAST] = 1;
			map[FIRST][i] = 2;
			map[LAST][i] = 2;
		}
		map[FIRST][FIRST] = 3;
		map[FIRST][LAST] = 3;
		map[LAST][FIRST] = 3;
		map[LAST][LAST] = 3;
		return map;
	}

	/**
	 * 物体: empty lots (1) where GameScreen looks beside a track tile, [tileX][tileY-1] along tileX
	 * and [tileX-1][tileY] along tileY, wherever that is off the track; then the map's events.
	 */
	private static byte[][] objects(int index) {
		byte[][] map = new byte[SIZE][SIZE];
		for (int i = FIRST; i <= LAST; i++) {
			map[FIRST - 1][i] = 1;
			map[i][FIRST - 1] = 1;
			if (i > FIRST && i < LAST) {
				map[LAST - 1][i] = 1;
				map[i][LAST - 1] = 1;
			}
		}
		int x = FIRST;
		int y = FIRST;
		for (int i = 0; i < events[index].length; i++) {
			map[x][y] = events[index][i];
			if (x == FIRST && y < LAST) {
				y++;
			} else if (y == LAST && x < LAST) {
				x++;
			} else if (x == LAST && y > FIRST) {
				y--;
			} else {
				x--;
			}
		}
		return map;
	}
}
