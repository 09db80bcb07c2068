import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Single canvas that drives every screen. screenState selects the screen for paint, run and
 * keyPressed. Key handlers only store a command code in subState. The next paint acts on that code
 * and usually resets it to 0.
 */
public final class MainCanvas extends Canvas implements Runnable {
  private static Displayable instance;
  public static boolean stopped = true;
  private int screenState;
  private int subState;
  public static boolean inputEnabled = true;
  private SplashScreen splashScreen;
  private MenuScreen2 mapSelectScreen;
  private HelpScreen helpScreen;
  private MenuScreen3 storyScreen;
  private GameScreen gameState;
  private StoryScreen titleScreen;
  private CreditsScreen endingScreen;
  private MenuScreen logoScreen;
  private MusicPlayer soundPlayer = new MusicPlayer();
  
  public static byte soundSetting = -1;// music state when the game was paused: 0 off, 1 on
  
  /**
   * Created once; later calls return the same canvas whatever MIDlet is passed.
   */
  public synchronized static Displayable getInstance(MIDlet midlet) {
    if(instance == null)
      instance = new MainCanvas();
    return instance;
  }
  
  private MainCanvas() {
    // Set before initGame starts the splash loop, so splash frames are drawn in full-screen mode.
    setFullScreenMode(true);
    initGame();
  }
  
  /**
   * Runs when the canvas becomes visible again. Only a running game (state 20) with no overlay
   * open is paused. Overlay 1 opens, and the game's own screenState is kept in moveCount so a
   * later key in paintGame can restore it.
   */
  public final void showNotify() {
    if(this.screenState != 20) 
      return;
    
    if(gameState.overlayMode != 0)
      return;
    
    gameState.overlayMode = 1;
    gameState.moveCount = gameState.screenState;
    
    // While input is off (an opponent's turn, the player's roll or walk), overlay 2 turns it on
    // here so a key can close the picture; closing it in paintGame turns input off again.
    if (!inputEnabled) {
      gameState.overlayMode = 2;
      inputEnabled = true;
    }
    // Game screen states 2 and 7 keep their music and menu. For the others, the music setting is
    // remembered in soundSetting, and saveFlag 0 makes the next game frame stop the music.
    if(gameState.screenState != 2 && gameState.screenState != 7) {
      soundSetting = (byte)(MusicPlayer.musicEnabled ? 1 : 0);
      GameScreen.savedSoundSetting = soundSetting;
      gameState.saveFlag = 0;
      gameState.resetMenu();
    }
  }
  
  /**
   * First screen is the splash (state 18). Input stays off until paintMapSelect's idle frame turns
   * it on.
   */
  private void initGame() {
    inputEnabled = false;
    
    screenState = 18;
    subState = 0;
    splashScreen = new SplashScreen();
    startThread();
  }
  
  /**
   * Every screen switch keeps this order: stop the loop thread, set screenState and subState,
   * build the screen, start a new thread. run() reads screenState only when a thread starts.
   */
  private void showTitle() {
    stopThread();
    screenState = 14;
    subState = 0;
    titleScreen = new StoryScreen();
    startThread();
  }
  
  private void showMapSelect() {
    stopThread();
    screenState = 10;
    subState = 0;
    mapSelectScreen = new MenuScreen2();
    startThread();
  }
  
  private void showStory() {
    stopThread();
    inputEnabled = true;
    screenState = 13;
    subState = 0;
    if(MusicPlayer.musicEnabled){
      soundPlayer.stop();
    }
    storyScreen = new MenuScreen3();
    startThread();
  }

  /**
   * subState 8888 makes the first game frame turn input back on, after the continue path in
   * handleMapChoice turned it off. That path keeps mapSelectScreen for the loading frames, so its
   * images are released here.
   */
  private void startGame() {
    stopThread();
    mapSelectScreen.releaseImages();
    mapSelectScreen = null;
    screenState = 20;
    subState = 8888;
    gameState = new GameScreen();
    startThread();
  }
  
  /**
   * Unlike startGame, subState is 0 and inputEnabled is left as it is.
   */
  private void resumeGame() {
    stopThread();
    
    screenState = 20;
    subState = 0;
    gameState = new GameScreen();
    startThread();
  }
  
  private void showHelp() {
    stopThread();
    screenState = 12;
    subState = 0;
    helpScreen = new HelpScreen();
    startThread();
  }
  
  private void showEnding() {
    stopThread();
    screenState = 22;
    subState = 0;
    endingScreen = new CreditsScreen();
    startThread();
  }
  
  private void showLogo() {
    stopThread();
    screenState = 23;
    logoScreen = new MenuScreen();
    startThread();
  }
  
  private void closeEnding() {
    stopThread();
    
    endingScreen.release();
    endingScreen = null;
    screenState = 10;
    subState = 0;
    mapSelectScreen = new MenuScreen2();
    startThread();
  }
  
  private void closeStory() {
    stopThread();
    
    MenuScreen3.collectGarbage();
    storyScreen = null;
    screenState = 10;
    subState = 0;
    mapSelectScreen = new MenuScreen2();
    startThread();
  }

  /**
   * sceneCount must be written before showLogo changes screenState; paintLogo goes back to this
   * value when the logo screen exits.
   */
  private void saveStateAndShowLogo() {
    MenuScreen.sceneCount = this.screenState;
    showLogo();
  }
  
  public final void paint(Graphics graphics) {
    switch(this.screenState) {
    case 10: 
      paintMapSelect(graphics);
      return;
    case 12: 
      paintHelp(graphics);
      return;
    case 13: 
      paintStory(graphics);
      return;
    case 14: 
      paintTitle(graphics);
      return;
    case 18: 
      paintSplash(graphics);
      return;
    case 20: 
      paintGame(graphics);
      return;
    case 22: 
      paintEnding(graphics);
      return;
    case 23: 
      paintLogo(graphics);
    }
  }

  private void paintLogo(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      logoScreen.render(graphics);
      if(logoScreen.exitFlag == 1) 
      {
        // return to the screen that opened the logo screen
        screenState = MenuScreen.sceneCount;
        // Only screenState changes. The logo loop thread keeps running and repaints the
        // returned-to screen every 100 ms.
        logoScreen.release();
        logoScreen = null;
      } 
      break;
    default: 
      logoScreen.onKey(this.subState);
      this.subState = 0;
      break;
    }
  }

  private void paintGame(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      gameState.paint(graphics);
      // saveFlag is a one-shot music request: 0 stops the music, 1 restarts the game track. -1
      // marks the request done so later frames skip it.
      if (gameState.saveFlag == 0) {
        if (MusicPlayer.musicEnabled) {
          MusicPlayer.musicEnabled = false;
          soundPlayer.stop();
          gameState.saveFlag = -1;
        }
      }else if( gameState.saveFlag == 1){
        if (!MusicPlayer.musicEnabled) {
          MusicPlayer.musicEnabled = true;
          soundPlayer.play("game", -1);
          soundPlayer.start();
          gameState.saveFlag = -1;
        }
      }
      // popupState 2 leaves the game for map select. Music is then restored from soundSetting as
      // it was at the last pause; -1 (never paused) leaves it unchanged.
      if(gameState.popupState == 2) {
        gameState = null;
        showMapSelect();
        if(soundSetting == 0) {
          if (MusicPlayer.musicEnabled) {
            MusicPlayer.musicEnabled = false;
            soundPlayer.stop();
          }
        } else if(soundSetting == 1) {
          MusicPlayer.musicEnabled = true;
          soundPlayer.stop();
          soundPlayer.play("game", -1);
          soundPlayer.start();
        }
       return;
      }
      // The logo screen returns to state 20 afterwards. exitRequested is cleared on the
      // still-referenced gameState so the quit is handled once.
      if(gameState.exitRequested) {  //quit
        saveStateAndShowLogo();
        gameState.exitRequested = false;
        return;
      } 
      return;
    case 6: 
    case 7: 
    case 8: 
    case 9: 
      // While an overlay is open, any key closes it instead of acting: the game screen state saved
      // in moveCount comes back, and music restarts if it was on when paused. Cases 10, 11 and 12
      // repeat this block.
      if (gameState.overlayMode == 1) {
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else if (gameState.overlayMode == 2) {
        inputEnabled = false;
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else {
        gameState.handleKey(subState);
        gameState.paint(graphics);
      } 
      break;
    // Set by startGame; the first frame only turns input back on.
    case 8888: 
      subState = 0;
      inputEnabled = true;
      return;
    case 10: 
      if (gameState.overlayMode == 1) {
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else if (gameState.overlayMode == 2) {
        inputEnabled = false;
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else {
        gameState.onLeftSoft();
      }
      break;
    case 11: 
      if (gameState.overlayMode == 1) {
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else if (gameState.overlayMode == 2) {
        inputEnabled = false;
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else {
        gameState.onRightSoft();
      }
      break;
    case 12: 
      if (gameState.overlayMode == 1) {
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else if (gameState.overlayMode == 2) {
        inputEnabled = false;
        gameState.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameState.saveFlag = 1;
        }
        gameState.screenState = gameState.moveCount;
      } else {
        gameState.onFire();
      }
      break;
    // Unknown codes are not cleared here.
    default:
      return;
    }
    // Reached after any handled key, so each key is acted on once.
    subState = 0;
  }

  private void paintSplash(Graphics graphics) {
    MainCanvas canvas;
    
    switch(this.subState) {
    case 0: 
      splashScreen.draw(graphics);
      if(splashScreen.finished) {
        splashScreen.releaseFrames();
        splashScreen = null;
        showMapSelect();
      }
      return;
    // In mode 0, command 10 plays "sound1" once and sets phase 1, which makes map select start the
    // game music. A second press in mode 1 goes straight to map select.
    case 10: 
      if (splashScreen.mode == 0) {
        soundPlayer.play("sound1", 1);
        soundPlayer.start();
        splashScreen.mode = 1;
        SplashScreen.phase = 1;
        splashScreen.loadFrames();
      } else {
        showMapSelect();
      } 
      canvas = this;
      break;
    case 11: 
      // Same as command 10 without the sound, but with phase 2, which leaves music off on map
      // select.
      if (splashScreen.mode == 0) {
        splashScreen.loadFrames();
        SplashScreen.phase = 2;
        splashScreen.mode = 1;
      } else 
        showMapSelect();
      canvas = this;
      break;
    // Other keys change nothing; the next frame draws the splash again.
    default: 
      subState = 0;
      return;
    }
    canvas.subState = 0;
  }

  private void paintStory(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      storyScreen.render(graphics);
      // Any nonzero state ends the story and returns to map select.
      if(storyScreen.nextState != 0) {
        closeStory();
      } 
      else 
        return;
      break;
    // Left and right change nothing here; the next frame draws the page again.
    case 8: 
    case 9: 
      subState = 0;
      break;
    // 10 turns music on; 11 or 12 turn it off. Either way the story is then marked done.
    case 10: 
      soundPlayer.play("game", -1);
      soundPlayer.start();
      storyScreen.markDone();
      subState = 0;
      MusicPlayer.musicEnabled = true;
      return;
    case 11: 
    case 12: 
      MusicPlayer.musicEnabled = false;
      storyScreen.markDone();
      subState = 0;
      break;
    default:
      break;
    }
  }

  private void paintHelp(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      helpScreen.render(graphics);
      return;
    case 6: 
    case 7: 
      helpScreen.onKey(this.subState);
      helpScreen.render(graphics);
      this.subState = 0;
      return;
    // showMapSelect runs first, so later paints no longer reach helpScreen once it is released.
    case 11: 
      showMapSelect();
      helpScreen.release();
      helpScreen = null;
      break;
    default:
      break;
    }
  }

  private void paintTitle(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      titleScreen.render(graphics);
      // Reaching StoryScreen.seedValue enters the game through resumeGame; flag 1 returns to map
      // select instead.
      if(titleScreen.screenState == StoryScreen.seedValue) {
        titleScreen.releaseImages();
        titleScreen = null;
        resumeGame();
      } else {
        if(titleScreen.flag == 1) {
          titleScreen.releaseImages();
          titleScreen = null;
          showMapSelect();
        }
        return;
      }
      break;
    case 6: 
    case 7: 
    case 8: 
    case 9: 
      titleScreen.moveSelection(subState);
      titleScreen.render(graphics);
      subState = 0;
      return;
    case 10: 
    case 11: 
    case 12: 
      titleScreen.onAction(this.subState);
      this.subState = 0;
      return;
    case 111: 
      resumeGame();
      break;
      default: 
        return;
    }
  }
 
  private void paintEnding(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      endingScreen.render(graphics);
      // Any nonzero nextState returns to map select.
      if(endingScreen.nextState != 0)
        closeEnding();
      return;
    case 6: 
    case 7: 
    case 12: 
      endingScreen.handleKey(this.subState);
      this.subState = 0;
      break;
      default: 
        return;
    }
  }

  private void paintMapSelect(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      // Runs on every idle frame, so input is on whenever map select is shown.
      inputEnabled = true;
      this.mapSelectScreen.renderIntro(graphics);
      
      // phase is set by the splash keys and read on the first map select frame. It is then reset
      // to 0, so music is set only once.
      if (SplashScreen.phase == 1) {
        MusicPlayer.musicEnabled = true;
        
        if(MusicPlayer.musicEnabled) {
          soundPlayer.play("game", -1);
          soundPlayer.start();
        }
      }
      else if(SplashScreen.phase == 2) {
        soundPlayer.play("game", -1);
        MusicPlayer.musicEnabled = false;
      }
      SplashScreen.phase = 0;
      if(this.mapSelectScreen.ready != 0) {
        this.handleMapChoice();
        return;
      }
      break;
    case 6: 
    case 7: 
      
      this.mapSelectScreen.moveCursor(this.subState);
      this.mapSelectScreen.renderIntro(graphics);
      this.subState = 0;
      return;
    case 10: 
    case 12: 
      
      this.mapSelectScreen.finish();
      this.subState = 0;
      return;
    // Loading takes two frames. 111 draws the loading image and asks for another repaint; 112
    // builds the game. This puts the image on screen before GameScreen is constructed.
    case 111: 
      mapSelectScreen.drawLoading(graphics, 0);
      subState = 112;
      repaint();
      return;
    case 112: 
      startGame();
      break;
    // The notice shows for nine frames, 222 to 230, one per repaint. At 230 it resets, clears
    // ready and restarts the menu animation.
    case 222: 
    case 223: 
    case 224: 
    case 225: 
    case 226: 
    case 227: 
    case 228: 
    case 229: 
    case 230: 
      // show the "no saved game" notice for a few frames
      if(subState != 230) {
        ++subState;
        mapSelectScreen.drawLoading(graphics, 1);
        return;
      }
      
      mapSelectScreen.drawLoading(graphics, 1);
      subState = 0;
      mapSelectScreen.ready = 0;
      mapSelectScreen.startAnimation();
      break;
      default: 
        return;
    }
  }

  private void handleMapChoice() {
    MainCanvas canvas;
    // Screen switches run before releaseImages, so once screenState has changed, the nulled
    // mapSelectScreen is no longer painted.
    switch(this.mapSelectScreen.cursor) {
    case 0: 
      showTitle();
      mapSelectScreen.releaseImages();
      mapSelectScreen = null;
      
      return;
    case 1: 
      // Continue goes ahead only when the "Record" store exists; input stays off until startGame's
      // 8888 frame.
      if(RecordStorage.hasRecord()) {
        GameScreen.restoringGame = true;
        
        inputEnabled = false;
        
        subState=111;
        repaint();
        return;
      } else {
        // ready is cleared at once, so a key during the notice cannot open a choice on its own.
        mapSelectScreen.ready = 0;
        subState = 222;
        repaint();
      } 
      return;
    case 2: 
      // The MIDlet exits when openUrl returns true; otherwise the menu stays.
      if (!GameMIDlet.openUrl("http://portal.example/more")) {
        subState = 0;
      } else {
        GameMIDlet.exit();
      } 
      canvas = this;
      break;
    case 3: 
      showStory();
      mapSelectScreen.releaseImages();
      mapSelectScreen = null;
      
      return;
    case 4: 
      showHelp();
      
      mapSelectScreen.releaseImages();
      mapSelectScreen = null;
      
      return;
    case 5: 
      showEnding();
      mapSelectScreen.releaseImages();
      mapSelectScreen = null;
      
      return;
    // The logo screen returns to map select (state 10). mapSelectScreen is kept, and only ready is
    // cleared.
    case 6: 
      saveStateAndShowLogo();
      
      canvas = this;
      break;
    default: 
      return;
    }
    canvas.mapSelectScreen.ready = 0;
  }

  /**
   * Runs once per thread start; the loop chosen here stays fixed until stopThread. State 21 has no
   * loop.
   */
  public final void run() {
    switch(this.screenState) {
    case 10: 
      loopMapSelect();
      return;
    case 12: 
      loopHelp();
      return;
    case 13: 
      loopStory();
      return;
    case 14: 
      loopTitle();
      return;
    case 18: 
      loopSplash();
      return;
    case 20: 
      loopGame();
      return;
    case 21: 
      return;
    case 22: 
      loopEnding();
      return;
    case 23: 
      loopLogo();
    }
  }

  /**
   * Each loop repaints at its screen's frame delay until stopped is set.
   */
  private void loopLogo() {
    while(!stopped) {
      sleep(100);
      repaint();
    }
  }

  private void loopHelp() {
    while(!stopped) {
      sleep(HelpScreen.speedLimit);
      repaint();
    }
  }

  private void loopGame() {
    while(!stopped) {
      sleep(GameScreen.animSpeed);
      repaint();
    }
  }

  private void loopSplash() {
    while(!stopped) {
      sleep(SplashScreen.fadeLevel);
      repaint();
    }
  }

  private void loopStory() {
    while(!stopped) {
      sleep(MenuScreen3.baseValue);
      repaint();
    }
  }

  private void loopTitle() {
    while(!stopped) {
      sleep(StoryScreen.baseDelay);
      repaint();
    }
  }

  private void loopMapSelect() {
    while(!stopped) {
      sleep(MenuScreen2.baseDelay);
      repaint();
    }
  }

  private void loopEnding() {
    while(!stopped) {
      sleep(CreditsScreen.defaultValue);
      repaint();
    }
  }

  public final void keyPressed(int key) {
    if(!inputEnabled) {
      return;
    } 
    
    switch(this.screenState) {
    case 10: 
      this.handleMapKey(key);
      return;
    case 12: 
      this.handleHelpKey(key);
      return;
    case 13: 
      this.handleStoryKey(key);
      return;
    case 14: 
      this.handleTitleKey(key);
      return;
    case 18: 
      this.handleSplashKey(key);
      return;
    case 20: 
      this.handleGameKey(key);
      return;
    case 22: 
      this.handleEndingKey(key);
      return;
    case 23: 
      this.handleLogoKey(key);
    }
  }

  /**
   * Only -6 and -7 are passed on, as 10 and 11.
   */
  private void handleLogoKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 11;
      break;
    case -6: 
      canvas = this;
      key = 10;
      break;
    default: 
      return;
    }
    canvas.subState = key;
  }
  
  /**
   * 50 to 56 are Canvas KEY_NUM2 to KEY_NUM8. The mapping shared by the handlers is: -1 or 2 to 6,
   * -2 or 8 to 7, -3 or 4 to 8, -4 or 6 to 9, -5 or 5 to 12, -6 to 10, -7 to 11.
   */
  private void handleSplashKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 11;
      break;
    case -6: 
      canvas = this;
      key = 10;
      break;
    case -5: 
    case 53: 
      canvas = this;
      key = 12;
      break;
    case -4: 
    case 54: 
      canvas = this;
      key = 9;
      break;
    case -3: 
    case 52: 
      canvas = this;
      key = 8;
      break;
    case -2: 
    case 56: 
      canvas = this;
      key = 7;
      break;
    case -1: 
    case 50: 
      canvas = this;
      key = 6;
      break;
    default: 
      return;
    }
    canvas.subState = key;
  }

  private void handleHelpKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 11;
      break;
    case -2: 
    case 56: 
      canvas = this;
      key = 7;
      break;
    case -1: 
    case 50: 
      canvas = this;
      key = 6;
      break;
    default: 
      return;
    }
    canvas.subState = key;
  }

  private void handleGameKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 11;
      break;
    case -6: 
      canvas = this;
      key = 10;
      break;
    case -5: 
    case 53: 
      canvas = this;
      key = 12;
      break;
    case -4: 
    case 54: 
      canvas = this;
      key = 9;
      break;
    case -3: 
    case 52: 
      canvas = this;
      key = 8;
      break;
    case -2: 
    case 56: 
      canvas = this;
      key = 7;
      break;
    case -1: 
    case 50: 
      canvas = this;
      key = 6;
      break;
    default: 
      return;
    }
    canvas.subState = key;
  }

  /**
   * Story, title, map and ending handlers also request a repaint at once instead of waiting for
   * the loop.
   */
  private void handleStoryKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 11;
      break;
    case -6: 
      canvas = this;
      key = 10;
      break;
    case -5: 
    case 53: 
      canvas = this;
      key = 12;
      break;
    case -4: 
    case 54: 
      canvas = this;
      key = 9;
      break;
    case -3: 
    case 52: 
      canvas = this;
      key = 8;
      break;
    default: 
      return;
    }
    canvas.subState = key;
    this.repaint();
  }

  private void handleTitleKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 11;
      break;
    case -6: 
      canvas = this;
      key = 10;
      break;
    case -5: 
    case 53: 
      canvas = this;
      key = 12;
      break;
    case -4: 
    case 54: 
      canvas = this;
      key = 9;
      break;
    case -3: 
    case 52: 
      canvas = this;
      key = 8;
      break;
    case -2: 
    case 56: 
      canvas = this;
      key = 7;
      break;
    case -1: 
    case 50: 
      canvas = this;
      key = 6;
      break;
    default: 
      return;
    }
    canvas.subState = key;
    this.repaint();
  }

  /**
   * Left and right share codes 6 and 7 with up and down.
   */
  private void handleMapKey(int key) {
    if (key == -5 || key == 53) {
      // fire closes the "no saved game" notice on any of its frames
      if (this.subState >= 222 && this.subState <= 230) {
        this.subState = 0;
        this.repaint();
        return;
      }
    }
    switch (key) {
    case -1:
    case 50:
      // UP_PRESSED
      this.subState = 6;
      this.repaint();
      return;
    case -2:
    case 56:
      // DOWN_PRESSED
      this.subState = 7;
      this.repaint();
      return;
    case -3:
    case 52:
      // LEFT_PRESSED
      this.subState = 6;
      this.repaint();
      return;
    case -4:
    case 54:
      // RIGHT_PRESSED
      this.subState = 7;
      this.repaint();
      return;
    case -5:
    case 53:
      this.subState = 12;
      this.repaint();
      return;
    case -6:
      this.subState = 10;
      this.repaint();
      return;
    default:
      return;
    }
  }

  /**
   * Here -7 maps to 12, not 11.
   */
  private void handleEndingKey(int key) {
    MainCanvas canvas;
    
    switch(key) {
    case -7: 
      canvas = this;
      key = 12;
      break;
    case -2: 
    case 56: 
      canvas = this;
      key = 7;
      break;
    case -1: 
    case 50: 
      canvas = this;
      key = 6;
      break;
    default: 
      return;
    }
    canvas.subState = key;
    this.repaint();
  }

  private void startThread() {
    stopped = false;
    Thread thread;
    (thread = new Thread(this)).start();
  }

  /**
   * The 500 ms wait lets the running loop wake, see the flag and return before startThread clears
   * it. A screen delay longer than this could leave the old loop running beside the new one.
   */
  private void stopThread() {
    stopped = true;
    sleep(500);
  }
  
  /**
   * Interruptions are printed and ignored, so a wait may end early.
   */
  private static void sleep(int millis) {
    try {
          Thread.sleep(millis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
