/*
 * Tracks one character on an isometric grid: its tile coordinates, a facing direction from 6 to 9,
 * a sprite sheet chosen by npcType, per-item counts, points, coupons and a timed mode. Screen
 * positions come from the tile coordinates, with each tile step worth 30 px across and 15 px
 * vertically. drawWalking adds a per-frame offset along the facing, so five calls slide the sprite
 * toward the tile that move() steps to. nextRound counts the mode timer down once per round.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NPC entity: grid position and facing, walk animation, item counts capped
 * at 99, points and coupons, and a mode that a timer returns to idle.
 */
public final class Npc {

    /**
     * Modes other than MODE_BANKRUPT fall back to MODE_IDLE once the timer runs out;
     * MODE_BANKRUPT stays until another mode is set.
     */
    public static final byte MODE_IDLE = 0;
    public static final byte MODE_BANKRUPT = 9;

    /** NPC appearance id (0 = no sprite loaded). */
    public byte npcType;
    public byte mode = MODE_IDLE;
    public byte timer;
    public int points = 300000;
    public int coupons = 300;

    public byte tileX;
    public byte tileY;
    public byte direction = 6;

    /**
     * Sub-step within one tile of walking, drawn at 0 to 4; stepsLeft counts the whole tiles still
     * to walk and is decremented by drawWalking.
     */
    public int walkStep;
    public byte stepsLeft;

    /**
     * One count per UiMetrics.initialCardCounts entry, each capped at 99 by incrementCount.
     */
    public byte[] counts = new byte[UiMetrics.initialCardCounts.length];

    /** Sprite sheet: 21x37 frames, one row per facing direction. */
    private Image walkFrames;
    /**
     * Frame counter shared by both draw methods, wrapping to 0 past 10000.
     */
    private int frame;

    public Npc() {
        // Initial counts are copied from UiMetrics.initialCardCounts.
        for (int i = 0; i < UiMetrics.initialCardCounts.length; i++) {
            counts[i] = UiMetrics.initialCardCounts[i];
        }
        tileX = 1;
        tileY = 1;
    }

    public final void setNpcType(byte type) {
        npcType = type;
        loadWalkFrames();
    }

    public final void setPosition(byte gridX, byte gridY, byte dir) {
        tileX = gridX;
        tileY = gridY;
        direction = dir;
    }

    public final int screenX() {
        int offset = 0;
        switch (direction) {
            case 6: offset = 0 + walkStep * 6; break;
            case 7: offset = 0 - walkStep * 6; break;
            case 8: offset = 0 - walkStep * 6; break;
            case 9: offset = 0 + walkStep * 6; break;
        }

        // tileY * 60 / 2 equals tileY * 30, so tile (1,1) facing 6 with walkStep 0 gives -30 + 30
        // + 21 + 20 = 41.
        return -tileX * 30 + tileY * 60 / 2 + 21 + offset + 20;
    }

    public final int screenY() {
        int offset = 0;
        switch (direction) {
            case 6: offset = 0 - walkStep * 3; break;
            case 7: offset = 0 + walkStep * 3; break;
            case 8: offset = 0 - walkStep * 3; break;
            case 9: offset = 0 + walkStep * 3; break;
        }

        // Tile (1,1) gives 15 + 15 - 37 = -7, lifting the position by the 37 px frame height.
        return tileY * 15 + tileX * 30 / 2 - 37 + offset;
    }

    public final void draw(Graphics g, int originX, int originY) {
        originY -= 15;
        int row = 0;
        // Directions 7, 9, 6 and 8 use sheet rows 0 to 3, and any other value falls back to row 0;
        // draw ignores walkStep and always takes column 0.
        switch (direction) {
            case 7: row = 0; break;
            case 9: row = 1; break;
            case 6: row = 2; break;
            case 8: row = 3; break;
        }

        RenderUtil.drawImageClipped(g, originX - tileX * 30 + tileY * 60 / 2 + 20, originY + tileY * 15 + tileX * 30 / 2, 21, 37, walkFrames, 0, row * 37);

        frame++;
        if (frame > 10000) {
            frame = 0;
        }
    }

    public final void drawWalking(Graphics g, int originX, int originY) {
        originY -= 15;
        int baseX = originX - tileX * 30 + tileY * 60 / 2 + 20;
        int baseY = originY + tileY * 15 + tileX * 30 / 2;
        switch (direction) {
            // Each case shifts 6 px across and 3 px vertically per walkStep, matching the 30x15 px
            // shift a move() in the same direction causes. frame % 4 cycles four 21 px columns,
            // and the source rows match those used by draw.
            case 6: RenderUtil.drawImageClipped(g, baseX + walkStep * 6, baseY - walkStep * 3, 21, 37, walkFrames, frame % 4 * 21, 74); break;
            case 7: RenderUtil.drawImageClipped(g, baseX - walkStep * 6, baseY + walkStep * 3, 21, 37, walkFrames, frame % 4 * 21, 0); break;
            case 8: RenderUtil.drawImageClipped(g, baseX - walkStep * 6 + 0, baseY - walkStep * 3, 21, 37, walkFrames, frame % 4 * 21, 111); break;
            case 9: RenderUtil.drawImageClipped(g, baseX + walkStep * 6 + 0, baseY + walkStep * 3, 21, 37, walkFrames, frame % 4 * 21, 37); break;
        }

        // walkStep is drawn at 0 to 4. On the fifth call it reaches 5, returns to 0 and one step
        // is taken off stepsLeft.
        if (walkStep < 5) {
            walkStep++;
        }
        if (walkStep == 5) {
            walkStep = 0;
            stepsLeft--;
        }

        frame++;
        if (frame > 10000) {
            frame = 0;
        }
    }

    public final void setDirection(short dir) {
        direction = (byte) dir;
    }

    public final void setSteps(byte steps) {
        walkStep = 0;
        stepsLeft = steps;
    }

    public final void nextRound() {
        if (timer > 0) {
            timer--;
            // A timer of 12 becomes 11 and then 2. A timer of 1 becomes 0 and the NPC goes idle in
            // the same call. Negative timers are not counted down and leave the mode idle unless
            // it is bankrupt.
            if (timer > 10) {
                // Out-of-range timer snaps back in.
                timer = 2;
            }
        }
        if (timer <= 0 && mode != MODE_BANKRUPT) {
            mode = MODE_IDLE;
        }
    }

    public final void setCounts(byte[] values) {
        // values must hold at least counts.length entries; any extra entries are ignored.
        for (int i = 0; i < counts.length; i++) {
            counts[i] = values[i];
        }
    }

    public final void incrementCount(byte index) {
        // index must lie within counts, and a count already at 99 is left unchanged.
        if (counts[index] < 99) {
            counts[index]++;
        }
    }

    public final void addPoints(int delta) {
        // No limit is applied to points or coupons.
        points += delta;
    }

    public final void addCoupons(int delta) {
        coupons += delta;
    }

    public final void setMode(byte newMode, byte duration) {
        mode = newMode;
        timer = duration;
    }

    // Single grid step along the current facing direction.
    public final void move() {
        switch (direction) {
            case 6: tileX--; break;
            case 7: tileX++; break;
            case 8: tileY--; break;
            case 9: tileY++; break;
        }
    }

    private void loadWalkFrames() {
        try {
            switch (npcType) {
                case 1:
                    // A sheet is loaded only while walkFrames is null, so a later setNpcType keeps
                    // the first sheet; types outside 1 to 4 load nothing.
                    if (walkFrames == null) {
                        walkFrames = Image.createImage("/m_npc1.png");
                    }
                    break;
                case 2:
                    if (walkFrames == null) {
                        walkFrames = Image.createImage("/m_npc2.png");
                    }
                    break;
                case 3:
                    if (walkFrames == null) {
                        walkFrames = Image.createImage("/m_npc3.png");
                    }
                    break;
                case 4:
                    if (walkFrames == null) {
                        walkFrames = Image.createImage("/m_npc4.png");
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
