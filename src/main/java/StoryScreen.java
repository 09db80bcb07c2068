/*
 * Runs the setup flow before play as a state machine on screenState. A map page picks one of four
 * maps, a role page picks the player's character, and a companion page toggles the other
 * characters into a party. A check state then refuses an empty party before a run of loading
 * frames. The canvas calls render once per frame, sends cursor keys to moveSelection, and sends
 * back and confirm to onAction. The chosen role, map index and four party slots are public statics
 * reset by the constructor, so they outlive the instance. tick is shared by every page and drives
 * sprite animation, arrow blinking and the empty-party notice timer.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen {
    public static int frameDelay = 100;
    private Image bgImage;
    private Image npcImage1;
    private Image npcImage2;
    private Image npcImage3;
    private Image npcImage4;
    private Image npcNameImage;
    private Image titleImage;
    private Image paneImage;
    private Image npcPaneImage;
    private Image cgFrameImage;
    private Image npcCgImage;
    private Image heroCgImage;
    private Image selectMarkImage;
    private Image mapPaneImage;
    private Image mapWordImage;
    private Image mapArrowImage;
    private Image mapImage1;
    private Image mapImage2;
    private Image mapImage3;
    private Image mapImage4;
    private Image starImage;
    private Image numberImage;
    private Image loadBgImage;

    public static int gameStartState = 42;
    /**
     * Set to 1 when back is pressed on the map page; nothing in this class clears it.
     */
    public byte backFlag = 0;
    /**
     * 1 is the role page, 2 the companion page, 3 the map page and 5 the party check; 4 and then
     * 40 to 43 are the loading frames.
     */
    public byte screenState = 0;
    /**
     * Chosen role, numbered 1 to 4 on a two-by-two grid: 1 top left, 2 top right, 3 bottom left, 4
     * bottom right.
     */
    public static byte selectedRole = 1;
    /**
     * Companion-page cursor, using the same 1 to 4 grid numbering. It stays 0 until the role page
     * is confirmed.
     */
    private byte selectedCharacter = 0;
    /**
     * Each slot holds its own number while that character is in the party, and 0 otherwise.
     */
    public static byte slot1Selected = 0;
    public static byte slot2Selected = 0;
    public static byte slot3Selected = 0;
    public static byte slot4Selected = 0;
    /**
     * Map choice from 0 to 3, moved by actions 8 and 9 on the map page.
     */
    public static byte mapIndex = 0;
    private int tick;
    /**
     * Top-left corner that every page layout is drawn relative to.
     */
    private int originX = 33;
    private int originY = 61;
    /**
     * Half of cgFrameImage's width, plus its full height below, cached so the frame can be drawn
     * as separate left and right halves.
     */
    public int halfWidth;
    public int height;
    private String description;

    public StoryScreen() {
        // The statics keep their values from earlier instances, so they are reset here to begin
        // each visit with role 1, map 0 and an empty party.
        selectedRole = 1;
        selectedCharacter = 0;
        mapIndex = 0;
        slot1Selected = 0;
        slot2Selected = 0;
        slot3Selected = 0;
        slot4Selected = 0;
        frameDelay = 100;
        // Starts on the map page. tick starts at 50, inside the 40 to 89 range that render keeps
        // it in after its first wrap.
        screenState = 3;
        tick = 50;
        // Must run before the next two lines, which read cgFrameImage.
        loadImages();
        halfWidth = cgFrameImage.getWidth() >> 1;
        height = cgFrameImage.getHeight();
    }

    public final void render(Graphics graphics) {
        // frameDelay is static and public, so it is forced back to 100 on every frame while this
        // screen is shown.
        if (frameDelay != 100) {
            frameDelay = 100;
        }

        MainCanvas.inputEnabled = true;

        // Pages 1 to 3 and the check state 5 draw through their helpers; a state with no case,
        // such as 43, draws nothing.
        switch (screenState) {
            case 1:
                drawRolePage(graphics);
                break;
            case 2:
                drawCompanionPage(graphics);
                break;
            case 3:
                drawMapPage(graphics);
                break;
            case 4:
            case 40:
            case 41:
            case 42:
                // Each loading frame clears the screen to black and shows loadBgImage, then steps
                // the state 4 to 40, 40 to 41, 41 to 42 and 42 to 43. From 43 on, this switch has
                // no case to run.
                graphics.setFont(UiMetrics.font);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(loadBgImage, 0, 0, 0);
                graphics.setColor(0);
                if (screenState == 4) {
                    screenState = 40;
                } else {
                    screenState++;
                }
                break;
            case 5:
                drawEmptyNotice(graphics);
        }

        // Wraps tick from 89 back to 40, so the count from 0 that a confirm starts runs below 20
        // only once.
        tick++;
        if (tick == 90) {
            tick = 40;
        }
    }

    /**
     * Reached after the companion page's confirm, which zeroes tick. With every slot empty, the
     * pane is centred and the notice drawn for ticks 0 to 19; the frame where tick is 20 draws
     * nothing and returns to page 2. With any slot set, the state moves straight to the first
     * loading frame.
     */
    private void drawEmptyNotice(Graphics g) {
        if (slot1Selected == 0 && slot2Selected == 0 && slot3Selected == 0 && slot4Selected == 0) {
            if (tick < 20) {
                int x = 240 - paneImage.getWidth() >> 1;
                int y = 320 - paneImage.getHeight() >> 1;
                g.drawImage(paneImage, x, y, 0);
                g.setFont(UiMetrics.font);
                g.drawString("玩家不能为空", x + 5, y + 5, 0);
            } else {
                screenState = 2;
            }
        } else {
            screenState = 4;
        }
    }

    /**
     * Draws the layout shared by the role and companion pages. screenState, selectedRole and
     * selectedCharacter decide which title row, highlight, markers and text appear.
     */
    private void drawDialog(Graphics g) {
        byte slot1Frame = 0;
        byte slot2Frame = 0;
        byte slot3Frame = 0;
        byte slot4Frame = 0;
        // titleImage holds three stacked rows and npcNameImage four. Page 1 uses title row 0, page
        // 2 row 1 and the map page row 2. The name row follows selectedRole, so role 3 reads from
        // y = 2 * nameFrameHeight.
        int titleRowHeight = titleImage.getHeight() / 3;
        int nameFrameHeight = npcNameImage.getHeight() >> 2;

        g.drawImage(bgImage, 0, 0, 0);
        RenderUtil.drawImageClipped(g, originX + 5, originY + 10, titleImage.getWidth(), titleRowHeight, titleImage, 0, titleRowHeight * (screenState - 1));
        g.drawImage(npcPaneImage, originX + 5, originY + 50, 0);
        RenderUtil.drawImageClipped(g, originX + 100, originY + 50, npcNameImage.getWidth(), nameFrameHeight, npcNameImage, 0, nameFrameHeight * (selectedRole - 1));
        g.drawImage(paneImage, originX + 85, originY + 73, 0);
        // cgFrameImage is split at halfWidth: the left half goes at originX + 3 and the right half
        // at originX + 123.
        RenderUtil.drawImageClipped(g, originX + 3, originY + 173, halfWidth, height, cgFrameImage, 0, 0);
        RenderUtil.drawImageClipped(g, originX + 123, originY + 173, halfWidth, height, cgFrameImage, halfWidth, 0);

        // npcCgImage highlights the cursor's cell, which is the role on page 1 and the companion
        // cursor on page 2. Cells 1 and 3 sit at x offset 5 and cells 2 and 4 at 44; cells 1 and 2
        // sit at y offset 50 and cells 3 and 4 at 106.
        if (screenState == 1) {
            switch (selectedRole) {
                case 1:
                    g.drawImage(npcCgImage, originX + 5, originY + 50, 0);
                    break;
                case 2:
                    g.drawImage(npcCgImage, originX + 44, originY + 50, 0);
                    break;
                case 3:
                    g.drawImage(npcCgImage, originX + 5, originY + 106, 0);
                    break;
                case 4:
                    g.drawImage(npcCgImage, originX + 44, originY + 106, 0);
            }
        } else if (screenState == 2) {
            switch (selectedCharacter) {
                case 1:
                    g.drawImage(npcCgImage, originX + 5, originY + 50, 0);
                    break;
                case 2:
                    g.drawImage(npcCgImage, originX + 44, originY + 50, 0);
                    break;
                case 3:
                    g.drawImage(npcCgImage, originX + 5, originY + 106, 0);
                    break;
                case 4:
                    g.drawImage(npcCgImage, originX + 44, originY + 106, 0);
            }
        }

        // Only the cursor's character animates, cycling four 21-pixel frames with tick, while the
        // others show frame 0. At tick 43, 43 % 4 = 3, so its source x is 63.
        if (screenState == 1) {
            switch (selectedRole) {
                case 1:
                    slot1Frame = (byte) (tick % 4);
                    break;
                case 2:
                    slot2Frame = (byte) (tick % 4);
                    break;
                case 3:
                    slot3Frame = (byte) (tick % 4);
                    break;
                case 4:
                    slot4Frame = (byte) (tick % 4);
            }
        } else if (screenState == 2) {
            switch (selectedCharacter) {
                case 1:
                    slot1Frame = (byte) (tick % 4);
                    break;
                case 2:
                    slot2Frame = (byte) (tick % 4);
                    break;
                case 3:
                    slot3Frame = (byte) (tick % 4);
                    break;
                case 4:
                    slot4Frame = (byte) (tick % 4);
            }
        }

        RenderUtil.drawImageClipped(g, originX + 13, originY + 57, 21, 37, npcImage1, 21 * slot1Frame, 0);
        RenderUtil.drawImageClipped(g, originX + 52, originY + 57, 21, 37, npcImage2, 21 * slot2Frame, 0);
        RenderUtil.drawImageClipped(g, originX + 13, originY + 111, 21, 37, npcImage3, 21 * slot3Frame, 0);
        RenderUtil.drawImageClipped(g, originX + 52, originY + 111, 21, 37, npcImage4, 21 * slot4Frame, 0);

        // On page 2, heroCgImage marks the cell of the role already chosen, 20 pixels below the
        // cell's top, so that cell stays visibly taken.
        if (screenState == 2) {
            switch (selectedRole) {
                case 1:
                    g.drawImage(heroCgImage, originX + 5, originY + 70, 0);
                    break;
                case 2:
                    g.drawImage(heroCgImage, originX + 44, originY + 70, 0);
                    break;
                case 3:
                    g.drawImage(heroCgImage, originX + 5, originY + 126, 0);
                    break;
                case 4:
                    g.drawImage(heroCgImage, originX + 44, originY + 126, 0);
            }
        }

        // Every party member gets a mark in its own cell, whatever the cursor position.
        if (slot1Selected != 0) {
            g.drawImage(selectMarkImage, originX + 5, originY + 70, 0);
        }
        if (slot2Selected != 0) {
            g.drawImage(selectMarkImage, originX + 44, originY + 70, 0);
        }
        if (slot3Selected != 0) {
            g.drawImage(selectMarkImage, originX + 5, originY + 126, 0);
        }
        if (slot4Selected != 0) {
            g.drawImage(selectMarkImage, originX + 44, originY + 126, 0);
        }

        g.setFont(UiMetrics.font);
        // Page 1 picks the text by role and page 2 by companion cursor; the same four texts serve
        // both pages.
        if (screenState == 1) {
            if (selectedRole == 1) {
                description = "天豪，男，25岁，富家子弟，温文尔雅。              ";
            } else if (selectedRole == 2) {
                description = "天问，男，23岁，高干子弟，精明能干。              ";
            } else if (selectedRole == 3) {
                description = "雪雪，女，30岁，雷厉风行，持家有道。              ";
            } else if (selectedRole == 4) {
                description = "萌萌，女，21岁，喜欢购物，喜欢逛街。              ";
            }
        } else if (screenState == 2) {
            if (selectedCharacter == 1) {
                description = "天豪，男，25岁，富家子弟，温文尔雅。              ";
            } else if (selectedCharacter == 2) {
                description = "天问，男，23岁，高干子弟，精明能干。              ";
            } else if (selectedCharacter == 3) {
                description = "雪雪，女，30岁，雷厉风行，持家有道。              ";
            } else if (selectedCharacter == 4) {
                description = "萌萌，女，21岁，喜欢购物，喜欢逛街。              ";
            }
        }

        if (screenState == 1 || screenState == 2) {
            g.setFont(UiMetrics.font);
            RenderUtil.drawString(g, originX + 90, originY + 80, 140, 0, 0, 80, 100, UiMetrics.font, description);
        }

        System.gc();
    }

    /**
     * Both pages go through drawDialog, which branches on screenState itself.
     */
    private void drawRolePage(Graphics g) {
        drawDialog(g);
    }

    private void drawCompanionPage(Graphics g) {
        drawDialog(g);
    }

    private void drawMapPage(Graphics g) {
        g.drawImage(bgImage, 0, 0, 0);
        int titleRowHeight = titleImage.getHeight() / 3;
        // Title row 2 belongs to the map page.
        RenderUtil.drawImageClipped(g, originX + 5, originY + 10, titleImage.getWidth(), titleRowHeight, titleImage, 0, titleRowHeight * 2);
        g.drawImage(mapPaneImage, originX + 20, originY + 45, 0);
        if (screenState != 3) {
            RenderUtil.drawImageClipped(g, originX + 3, originY + 173, halfWidth, height, cgFrameImage, 0, 0);
        }
        RenderUtil.drawImageClipped(g, originX + 123, originY + 173, halfWidth, height, cgFrameImage, halfWidth, 0);
        g.drawImage(mapWordImage, originX + 5, originY + 135, 0);

        // The map preview is placed at fixed screen coordinates, not relative to originX and
        // originY.
        switch (mapIndex) {
            case 0:
                g.drawImage(mapImage1, 53, 106, 0);
                break;
            case 1:
                g.drawImage(mapImage2, 53, 106, 0);
                break;
            case 2:
                g.drawImage(mapImage3, 53, 106, 0);
                break;
            case 3:
                g.drawImage(mapImage4, 53, 106, 0);
        }

        // The arrows show on one tick in four. The left arrow is hidden at map 0 and the right at
        // map 3, matching the limits that moveSelection keeps.
        if (tick % 4 == 0) {
            if (mapIndex != 0) {
                RenderUtil.drawImageClipped(g, originX, originY + 70, 24, 27, mapArrowImage, 0, 0);
            }
            if (mapIndex != 3) {
                RenderUtil.drawImageClipped(g, originX + 149, originY + 70, 24, 27, mapArrowImage, 24, 0);
            }
        }

        // Draws mapIndex + 1 stars 23 pixels apart. For map 2, i runs -1, 0, 1, giving x offsets
        // 43, 66 and 89.
        for (int i = -1; i < mapIndex; i++) {
            g.drawImage(starImage, originX + 66 + 23 * i, originY + 130, 0);
        }

        // The same four 18 by 16 cells of numberImage are drawn whatever map is chosen.
        RenderUtil.drawImageClipped(g, originX + 45, originY + 155, 18, 16, numberImage, 0, 0);
        RenderUtil.drawImageClipped(g, originX + 45 + 20, originY + 155, 18, 16, numberImage, 54, 0);
        RenderUtil.drawImageClipped(g, originX + 45 + 40, originY + 155, 18, 16, numberImage, 18 << 1, 0);
        RenderUtil.drawImageClipped(g, originX + 45 + 60, originY + 155, 18, 16, numberImage, 18 * 4, 0);
    }

    /**
     * Moves the current page's cursor on the two-by-two grid. Actions 6 and 7 change rows by
     * subtracting or adding 2, and 8 and 9 change columns by 1. A move that would leave the grid
     * is undone or skipped.
     */
    public final void moveSelection(int action) {
        page:
        switch (screenState) {
            case 1:
                switch (action) {
                    case 6:
                        // Role 1 minus 2 gives -1, which is at or below 0, so it is restored to 1;
                        // role 3 moves up to 1.
                        selectedRole -= 2;
                        if (selectedRole <= 0) {
                            selectedRole += 2;
                        }
                        break page;
                    case 7:
                        selectedRole += 2;
                        if (selectedRole > 4) {
                            selectedRole -= 2;
                        }
                        break page;
                    case 8:
                        if (selectedRole == 2 || selectedRole == 4) {
                            --selectedRole;
                        }
                        break page;
                    case 9:
                        if (selectedRole == 1 || selectedRole == 3) {
                            ++selectedRole;
                        }
                        break;
                }
                break;
            case 2:
                switch (action) {
                    case 6:
                        // When the role sits in the other row of the same column, both row moves
                        // are ignored, so the cursor never lands on the role's cell. With role 3,
                        // character 1 cannot press 7 to reach cell 3.
                        if (Math.abs(selectedCharacter - selectedRole) == 2) {
                            break;
                        }
                        selectedCharacter -= 2;
                        if (selectedCharacter <= 0) {
                            selectedCharacter += 2;
                        }
                        break page;
                    case 7:
                        if (Math.abs(selectedCharacter - selectedRole) == 2) {
                            break;
                        }
                        selectedCharacter += 2;
                        if (selectedCharacter > 4) {
                            selectedCharacter -= 2;
                        }
                        break page;
                    case 8:
                        // A left move happens only from the right column, and only if the cell to
                        // its left is not the role.
                        if (selectedCharacter != 2 && selectedCharacter != 4 || selectedCharacter - 1 == selectedRole) {
                            break;
                        }
                        --selectedCharacter;
                        break page;
                    case 9:
                        if (selectedCharacter == 1 || selectedCharacter == 3) {
                            // A right move stops in the same way when the role owns the cell to
                            // the right.
                            if (selectedCharacter + 1 != selectedRole) {
                                ++selectedCharacter;
                            }
                        }
                        break page;
                }
                break;
            case 3:
                // On the map page only 8 and 9 act, and they keep mapIndex within 0 to 3.
                switch (action) {
                    case 6:
                    case 7:
                        break;
                    case 8:
                        if (mapIndex > 0) {
                            mapIndex = (byte) (mapIndex - 1);
                        }
                        break;
                    case 9:
                        if (mapIndex < 3) {
                            mapIndex = (byte) (mapIndex + 1);
                        }
                }
        }
    }

    /**
     * Handles back (10) and the two confirm codes (11 and 12) for pages 1 to 3. The check state
     * and the loading states ignore every action.
     */
    public final void onAction(int action) {
        page:
        switch (screenState) {
            case 1:
                switch (action) {
                    case 10:
                        screenState = 3;
                        break;
                    case 11:
                    case 12:
                        // The companion cursor starts on cell 1, or on 2 when the role is 1, so it
                        // never starts on the role's cell. The case then falls through to default,
                        // which only leaves the switch.
                        screenState = 2;
                        if (selectedRole != 1) {
                            selectedCharacter = 1;
                        } else {
                            selectedCharacter = 2;
                        }
                    default:
                        break page;
                }
                break;
            case 2:
                switch (action) {
                    case 10:
                        // Back clears the party, so the role page starts over with no companions.
                        slot1Selected = 0;
                        slot2Selected = 0;
                        slot3Selected = 0;
                        slot4Selected = 0;
                        screenState = 1;
                        break;
                    case 11:
                        // Confirming goes through state 5, which refuses an empty party. tick
                        // restarts at 0 so its notice shows for 20 frames.
                        screenState = 5;
                        tick = 0;
                        break;
                    case 12:
                        // Toggles the cursor's character in or out of the party. Each slot stores
                        // the cursor value, which equals its own number, so cell 3 toggles
                        // slot3Selected between 0 and 3.
                        switch (selectedCharacter) {
                            case 1:
                                if (slot1Selected == 0) {
                                    slot1Selected = selectedCharacter;
                                } else {
                                    slot1Selected = 0;
                                }
                                break;
                            case 2:
                                if (slot2Selected == 0) {
                                    slot2Selected = selectedCharacter;
                                } else {
                                    slot2Selected = 0;
                                }
                                break;
                            case 3:
                                if (slot3Selected == 0) {
                                    slot3Selected = selectedCharacter;
                                } else {
                                    slot3Selected = 0;
                                }
                                break;
                            case 4:
                                if (slot4Selected == 0) {
                                    slot4Selected = selectedCharacter;
                                } else {
                                    slot4Selected = 0;
                                }
                        }
                }
                break;
            case 3:
                switch (action) {
                    // 10 asks the canvas to return to the main menu.
                    case 10:
                        backFlag = 1;
                        break;
                    case 11:
                    case 12:
                        // Confirming the map clears any earlier party and opens the role page.
                        slot1Selected = 0;
                        slot2Selected = 0;
                        slot3Selected = 0;
                        slot4Selected = 0;
                        screenState = 1;
                }
        }
    }

    /**
     * Image.createImage throws IOException when a resource can't be read. The exception is
     * printed, and the fields after the failing one stay null.
     */
    private void loadImages() {
        try {
            loadBgImage = Image.createImage("/loadbg");
            numberImage = Image.createImage("/s_HumanNum.png");
            bgImage = Image.createImage("/set_bg.png");
            this.npcImage1 = Image.createImage("/m_npc1.png");
            this.npcImage2 = Image.createImage("/m_npc2.png");
            this.npcImage3 = Image.createImage("/m_npc3.png");
            this.npcImage4 = Image.createImage("/m_npc4.png");
            this.npcNameImage = Image.createImage("/m_NpcName.png");
            this.titleImage = Image.createImage("/m_storyTitle.png");
            this.paneImage = Image.createImage("/m_storyPane.png");
            this.npcPaneImage = Image.createImage("/s_NpcPane.png");
            this.cgFrameImage = Image.createImage("/s_UnCg.png");
            this.npcCgImage = Image.createImage("/s_NpcCg.png");
            this.heroCgImage = Image.createImage("/s_CgHero.png");
            this.selectMarkImage = Image.createImage("/s_CgNpc.png");
            this.mapPaneImage = Image.createImage("/s_MapPane.png");
            this.mapWordImage = Image.createImage("/s_MapWord.png");
            this.mapArrowImage = Image.createImage("/s_MapArraw.png");
            this.mapImage1 = Image.createImage("/Story_map1.png");
            this.mapImage2 = Image.createImage("/Story_map2.png");
            this.mapImage3 = Image.createImage("/Story_map3.png");
            this.mapImage4 = Image.createImage("/Story_map4.png");
            this.starImage = Image.createImage("/s_star.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * loadBgImage is not cleared, so loading states 4 and 40 to 42 still find it. The cached
     * description text is dropped along with the images.
     */
    public final void releaseImages() {
        bgImage = null;
        npcImage1 = null;
        npcImage2 = null;
        npcImage3 = null;
        npcImage4 = null;
        npcNameImage = null;
        titleImage = null;
        paneImage = null;
        npcPaneImage = null;
        cgFrameImage = null;
        npcCgImage = null;
        heroCgImage = null;
        selectMarkImage = null;
        mapPaneImage = null;
        mapWordImage = null;
        mapArrowImage = null;
        mapImage1 = null;
        mapImage2 = null;
        mapImage3 = null;
        mapImage4 = null;
        starImage = null;
        numberImage = null;
        description = null;
        System.gc();
    }
}
