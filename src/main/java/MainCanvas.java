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
  private MenuScreen2 menuScreen;
  private HelpScreen helpScreen;
  private MenuScreen3 soundScreen;
  private GameScreen gameScreen;
  private StoryScreen setupScreen;
  private CreditsScreen creditsScreen;
  private MenuScreen exitScreen;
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
   * open is paused. Overlay 1 opens, and the game's own screenState is kept in pausedScreenState so
   * a later key in paintGame can restore it.
   */
  public final void showNotify() {
    if(this.screenState != 20) 
      return;
    
    if(gameScreen.overlayMode != 0)
      return;
    
    gameScreen.overlayMode = 1;
    gameScreen.pausedScreenState = gameScreen.screenState;
    
    // While input is off (an opponent's turn, the player's roll or walk), overlay 2 turns it on
    // here so a key can close the picture; closing it in paintGame turns input off again.
    if (!inputEnabled) {
      gameScreen.overlayMode = 2;
      inputEnabled = true;
    }
    // Game screen states 2 and 7 keep their music and menu. For the others, the music setting is
    // remembered in soundSetting, and musicRequest 0 makes the next game frame stop the music.
    if(gameScreen.screenState != 2 && gameScreen.screenState != 7) {
      soundSetting = (byte)(MusicPlayer.musicEnabled ? 1 : 0);
      GameScreen.savedSoundSetting = soundSetting;
      gameScreen.musicRequest = 0;
      gameScreen.resetMenu();
    }
  }
  
  /**
   * First screen is the splash (state 18). Input stays off until paintMenu's idle frame turns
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
  private void showSetup() {
    stopThread();
    screenState = 14;
    subState = 0;
    setupScreen = new StoryScreen();
    startThread();
  }
  
  private void showMenu() {
    stopThread();
    screenState = 10;
    subState = 0;
    menuScreen = new MenuScreen2();
    startThread();
  }
  
  private void showSoundSetting() {
    stopThread();
    inputEnabled = true;
    screenState = 13;
    subState = 0;
    if(MusicPlayer.musicEnabled){
      soundPlayer.stop();
    }
    soundScreen = new MenuScreen3();
    startThread();
  }

  /**
   * subState 8888 makes the first game frame turn input back on, after the continue path in
   * handleMenuChoice turned it off. That path keeps menuScreen for the loading frames, so its
   * images are released here.
   */
  private void startGame() {
    stopThread();
    menuScreen.releaseImages();
    menuScreen = null;
    screenState = 20;
    subState = 8888;
    gameScreen = new GameScreen();
    startThread();
  }
  
  /**
   * Unlike startGame, subState is 0 and inputEnabled is left as it is.
   */
  private void resumeGame() {
    stopThread();
    
    screenState = 20;
    subState = 0;
    gameScreen = new GameScreen();
    startThread();
  }
  
  private void showHelp() {
    stopThread();
    screenState = 12;
    subState = 0;
    helpScreen = new HelpScreen();
    startThread();
  }
  
  private void showCredits() {
    stopThread();
    screenState = 22;
    subState = 0;
    creditsScreen = new CreditsScreen();
    startThread();
  }
  
  private void showExit() {
    stopThread();
    screenState = 23;
    exitScreen = new MenuScreen();
    startThread();
  }
  
  private void closeCredits() {
    stopThread();
    
    creditsScreen.release();
    creditsScreen = null;
    screenState = 10;
    subState = 0;
    menuScreen = new MenuScreen2();
    startThread();
  }
  
  private void closeSoundSetting() {
    stopThread();
    
    MenuScreen3.collectGarbage();
    soundScreen = null;
    screenState = 10;
    subState = 0;
    menuScreen = new MenuScreen2();
    startThread();
  }

  /**
   * returnState must be written before showExit changes screenState; paintExit goes back to this
   * value when the exit screen closes.
   */
  private void saveStateAndShowExit() {
    MenuScreen.returnState = this.screenState;
    showExit();
  }
  
  public final void paint(Graphics graphics) {
    switch(this.screenState) {
    case 10: 
      paintMenu(graphics);
      return;
    case 12: 
      paintHelp(graphics);
      return;
    case 13: 
      paintSoundSetting(graphics);
      return;
    case 14: 
      paintSetup(graphics);
      return;
    case 18: 
      paintSplash(graphics);
      return;
    case 20: 
      paintGame(graphics);
      return;
    case 22: 
      paintCredits(graphics);
      return;
    case 23: 
      paintExit(graphics);
    }
  }

  private void paintExit(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      exitScreen.render(graphics);
      if(exitScreen.exitFlag == 1) 
      {
        // return to the screen that opened the exit screen
        screenState = MenuScreen.returnState;
        // Only screenState changes. The exit loop thread keeps running and repaints the
        // returned-to screen every 100 ms.
        exitScreen.release();
        exitScreen = null;
      } 
      break;
    default: 
      exitScreen.onKey(this.subState);
      this.subState = 0;
      break;
    }
  }

  private void paintGame(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      gameScreen.paint(graphics);
      // musicRequest is a one-shot request: 0 stops the music, 1 restarts the game track. -1
      // marks the request done so later frames skip it.
      if (gameScreen.musicRequest == 0) {
        if (MusicPlayer.musicEnabled) {
          MusicPlayer.musicEnabled = false;
          soundPlayer.stop();
          gameScreen.musicRequest = -1;
        }
      }else if( gameScreen.musicRequest == 1){
        if (!MusicPlayer.musicEnabled) {
          MusicPlayer.musicEnabled = true;
          soundPlayer.load("game", -1);
          soundPlayer.start();
          gameScreen.musicRequest = -1;
        }
      }
      // popupState 2 leaves the game for the main menu. Music is then restored from soundSetting as
      // it was at the last pause; -1 (never paused) leaves it unchanged.
      if(gameScreen.popupState == 2) {
        gameScreen = null;
        showMenu();
        if(soundSetting == 0) {
          if (MusicPlayer.musicEnabled) {
            MusicPlayer.musicEnabled = false;
            soundPlayer.stop();
          }
        } else if(soundSetting == 1) {
          MusicPlayer.musicEnabled = true;
          soundPlayer.stop();
          soundPlayer.load("game", -1);
          soundPlayer.start();
        }
       return;
      }
      // The exit screen returns to state 20 afterwards. exitRequested is cleared on the
      // still-referenced gameScreen so the quit is handled once.
      if(gameScreen.exitRequested) {  //quit
        saveStateAndShowExit();
        gameScreen.exitRequested = false;
        return;
      } 
      return;
    case 6: 
    case 7: 
    case 8: 
    case 9: 
      // While an overlay is open, any key closes it instead of acting: the game screen state saved
      // in pausedScreenState comes back, and music restarts if it was on when paused. Cases 10, 11
      // and 12 repeat this block.
      if (gameScreen.overlayMode == 1) {
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else if (gameScreen.overlayMode == 2) {
        inputEnabled = false;
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else {
        gameScreen.handleKey(subState);
        gameScreen.paint(graphics);
      } 
      break;
    // Set by startGame; the first frame only turns input back on.
    case 8888: 
      subState = 0;
      inputEnabled = true;
      return;
    case 10: 
      if (gameScreen.overlayMode == 1) {
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else if (gameScreen.overlayMode == 2) {
        inputEnabled = false;
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else {
        gameScreen.onLeftSoft();
      }
      break;
    case 11: 
      if (gameScreen.overlayMode == 1) {
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else if (gameScreen.overlayMode == 2) {
        inputEnabled = false;
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else {
        gameScreen.onRightSoft();
      }
      break;
    case 12: 
      if (gameScreen.overlayMode == 1) {
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else if (gameScreen.overlayMode == 2) {
        inputEnabled = false;
        gameScreen.overlayMode = 0;
        subState = 0;
        if(soundSetting == 1)
        {
          gameScreen.musicRequest = 1;
        }
        gameScreen.screenState = gameScreen.pausedScreenState;
      } else {
        gameScreen.onFire();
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
    switch(this.subState) {
    case 0: 
      splashScreen.draw(graphics);
      if(splashScreen.finished) {
        splashScreen.releaseFrames();
        splashScreen = null;
        showMenu();
      }
      return;
    // In mode 0, command 10 plays "sound1" once and sets soundChoice 1, which makes the main menu
    // start the game music. A second press in mode 1 goes straight to the main menu.
    case 10: 
      if (splashScreen.mode == 0) {
        soundPlayer.load("sound1", 1);
        soundPlayer.start();
        splashScreen.mode = 1;
        SplashScreen.soundChoice = 1;
        splashScreen.loadFrames();
      } else {
        showMenu();
      } 
      break;
    case 11: 
      // Same as command 10 without the sound, but with soundChoice 2, which leaves music off on
      // the main menu.
      if (splashScreen.mode == 0) {
        splashScreen.loadFrames();
        SplashScreen.soundChoice = 2;
        splashScreen.mode = 1;
      } else 
        showMenu();
      break;
    // Other keys change nothing; the next frame draws the splash again.
    default: 
      subState = 0;
      return;
    }
    subState = 0;
  }

  private void paintSoundSetting(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      soundScreen.render(graphics);
      // Any nonzero state ends the sound setting and returns to the main menu.
      if(soundScreen.nextState != 0) {
        closeSoundSetting();
      } 
      else 
        return;
      break;
    // Left and right change nothing here; the next frame draws the page again.
    case 8: 
    case 9: 
      subState = 0;
      break;
    // 10 turns music on; 11 or 12 turn it off. Either way the sound setting is then marked done.
    case 10: 
      soundPlayer.load("game", -1);
      soundPlayer.start();
      soundScreen.markDone();
      subState = 0;
      MusicPlayer.musicEnabled = true;
      return;
    case 11: 
    case 12: 
      MusicPlayer.musicEnabled = false;
      soundScreen.markDone();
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
    // showMenu runs first, so later paints no longer reach helpScreen once it is released.
    case 11: 
      showMenu();
      helpScreen.release();
      helpScreen = null;
      break;
    default:
      break;
    }
  }

  private void paintSetup(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      setupScreen.render(graphics);
      // Reaching StoryScreen.gameStartState enters the game through resumeGame; backFlag 1 returns
      // to the main menu instead.
      if(setupScreen.screenState == StoryScreen.gameStartState) {
        setupScreen.releaseImages();
        setupScreen = null;
        resumeGame();
      } else {
        if(setupScreen.backFlag == 1) {
          setupScreen.releaseImages();
          setupScreen = null;
          showMenu();
        }
        return;
      }
      break;
    case 6: 
    case 7: 
    case 8: 
    case 9: 
      setupScreen.moveSelection(subState);
      setupScreen.render(graphics);
      subState = 0;
      return;
    case 10: 
    case 11: 
    case 12: 
      setupScreen.onAction(this.subState);
      this.subState = 0;
      return;
    case 111: 
      resumeGame();
      break;
      default: 
        return;
    }
  }
 
  private void paintCredits(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      creditsScreen.render(graphics);
      // Any nonzero nextState returns to the main menu.
      if(creditsScreen.nextState != 0)
        closeCredits();
      return;
    case 6: 
    case 7: 
    case 12: 
      creditsScreen.handleKey(this.subState);
      this.subState = 0;
      break;
      default: 
        return;
    }
  }

  private void paintMenu(Graphics graphics) {
    switch(this.subState) {
    case 0: 
      // Runs on every idle frame, so input is on whenever the main menu is shown.
      inputEnabled = true;
      this.menuScreen.renderIntro(graphics);
      
      // soundChoice is set by the splash keys and read on the first main menu frame. It is then
      // reset to 0, so music is set only once.
      if (SplashScreen.soundChoice == 1) {
        MusicPlayer.musicEnabled = true;
        
        if(MusicPlayer.musicEnabled) {
          soundPlayer.load("game", -1);
          soundPlayer.start();
        }
      }
      else if(SplashScreen.soundChoice == 2) {
        soundPlayer.load("game", -1);
        MusicPlayer.musicEnabled = false;
      }
      SplashScreen.soundChoice = 0;
      if(this.menuScreen.ready != 0) {
        this.handleMenuChoice();
        return;
      }
      break;
    case 6: 
    case 7: 
      
      this.menuScreen.moveCursor(this.subState);
      this.menuScreen.renderIntro(graphics);
      this.subState = 0;
      return;
    case 10: 
    case 12: 
      
      this.menuScreen.finish();
      this.subState = 0;
      return;
    // Loading takes two frames. 111 draws the loading image and asks for another repaint; 112
    // builds the game. This puts the image on screen before GameScreen is constructed.
    case 111: 
      menuScreen.drawLoading(graphics, 0);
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
        menuScreen.drawLoading(graphics, 1);
        return;
      }
      
      menuScreen.drawLoading(graphics, 1);
      subState = 0;
      menuScreen.ready = 0;
      menuScreen.skipIntro();
      break;
      default: 
        return;
    }
  }

  private void handleMenuChoice() {
    // Screen switches run before releaseImages, so once screenState has changed, the nulled
    // menuScreen is no longer painted.
    switch(this.menuScreen.cursor) {
    case 0: 
      showSetup();
      menuScreen.releaseImages();
      menuScreen = null;
      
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
        menuScreen.ready = 0;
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
      break;
    case 3: 
      showSoundSetting();
      menuScreen.releaseImages();
      menuScreen = null;
      
      return;
    case 4: 
      showHelp();
      
      menuScreen.releaseImages();
      menuScreen = null;
      
      return;
    case 5: 
      showCredits();
      menuScreen.releaseImages();
      menuScreen = null;
      
      return;
    // The exit screen returns to the main menu (state 10). menuScreen is kept, and only ready is
    // cleared.
    case 6: 
      saveStateAndShowExit();
      
      break;
    default: 
      return;
    }
    menuScreen.ready = 0;
  }

  /**
   * Runs once per thread start; the loop chosen here stays fixed until stopThread. State 21 has no
   * loop.
   */
  public final void run() {
    switch(this.screenState) {
    case 10: 
      loopMenu();
      return;
    case 12: 
      loopHelp();
      return;
    case 13: 
      loopSoundSetting();
      return;
    case 14: 
      loopSetup();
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
      loopCredits();
      return;
    case 23: 
      loopExit();
    }
  }

  /**
   * Each loop repaints at its screen's frame delay until stopped is set.
   */
  private void loopExit() {
    while(!stopped) {
      sleep(100);
      repaint();
    }
  }

  private void loopHelp() {
    while(!stopped) {
      sleep(HelpScreen.frameDelay);
      repaint();
    }
  }

  private void loopGame() {
    while(!stopped) {
      sleep(GameScreen.frameDelay);
      repaint();
    }
  }

  private void loopSplash() {
    while(!stopped) {
      sleep(SplashScreen.frameDelay);
      repaint();
    }
  }

  private void loopSoundSetting() {
    while(!stopped) {
      sleep(MenuScreen3.frameDelay);
      repaint();
    }
  }

  private void loopSetup() {
    while(!stopped) {
      sleep(StoryScreen.frameDelay);
      repaint();
    }
  }

  private void loopMenu() {
    while(!stopped) {
      sleep(MenuScreen2.frameDelay);
      repaint();
    }
  }

  private void loopCredits() {
    while(!stopped) {
      sleep(CreditsScreen.frameDelay);
      repaint();
    }
  }

  public final void keyPressed(int key) {
    if(!inputEnabled) {
      return;
    } 
    
    switch(this.screenState) {
    case 10: 
      this.handleMenuKey(key);
      return;
    case 12: 
      this.handleHelpKey(key);
      return;
    case 13: 
      this.handleSoundSettingKey(key);
      return;
    case 14: 
      this.handleSetupKey(key);
      return;
    case 18: 
      this.handleSplashKey(key);
      return;
    case 20: 
      this.handleGameKey(key);
      return;
    case 22: 
      this.handleCreditsKey(key);
      return;
    case 23: 
      this.handleExitKey(key);
    }
  }

  /**
   * Only -6 and -7 are passed on, as 10 and 11.
   */
  private void handleExitKey(int key) {
    switch(key) {
    case -7: 
      key = 11;
      break;
    case -6: 
      key = 10;
      break;
    default: 
      return;
    }
    subState = key;
  }
  
  /**
   * The mapping shared by the handlers is: -1 or 2 to 6, -2 or 8 to 7, -3 or 4 to 8, -4 or 6 to 9,
   * -5 or 5 to 12, -6 to 10, -7 to 11.
   */
  private void handleSplashKey(int key) {
    switch(key) {
    case -7: 
      key = 11;
      break;
    case -6: 
      key = 10;
      break;
    case -5: 
    case KEY_NUM5: 
      key = 12;
      break;
    case -4: 
    case KEY_NUM6: 
      key = 9;
      break;
    case -3: 
    case KEY_NUM4: 
      key = 8;
      break;
    case -2: 
    case KEY_NUM8: 
      key = 7;
      break;
    case -1: 
    case KEY_NUM2: 
      key = 6;
      break;
    default: 
      return;
    }
    subState = key;
  }

  private void handleHelpKey(int key) {
    switch(key) {
    case -7: 
      key = 11;
      break;
    case -2: 
    case KEY_NUM8: 
      key = 7;
      break;
    case -1: 
    case KEY_NUM2: 
      key = 6;
      break;
    default: 
      return;
    }
    subState = key;
  }

  private void handleGameKey(int key) {
    switch(key) {
    case -7: 
      key = 11;
      break;
    case -6: 
      key = 10;
      break;
    case -5: 
    case KEY_NUM5: 
      key = 12;
      break;
    case -4: 
    case KEY_NUM6: 
      key = 9;
      break;
    case -3: 
    case KEY_NUM4: 
      key = 8;
      break;
    case -2: 
    case KEY_NUM8: 
      key = 7;
      break;
    case -1: 
    case KEY_NUM2: 
      key = 6;
      break;
    default: 
      return;
    }
    subState = key;
  }

  /**
   * Sound setting, setup, menu and credits handlers also request a repaint at once instead of
   * waiting for the loop.
   */
  private void handleSoundSettingKey(int key) {
    switch(key) {
    case -7: 
      key = 11;
      break;
    case -6: 
      key = 10;
      break;
    case -5: 
    case KEY_NUM5: 
      key = 12;
      break;
    case -4: 
    case KEY_NUM6: 
      key = 9;
      break;
    case -3: 
    case KEY_NUM4: 
      key = 8;
      break;
    default: 
      return;
    }
    subState = key;
    this.repaint();
  }

  private void handleSetupKey(int key) {
    switch(key) {
    case -7: 
      key = 11;
      break;
    case -6: 
      key = 10;
      break;
    case -5: 
    case KEY_NUM5: 
      key = 12;
      break;
    case -4: 
    case KEY_NUM6: 
      key = 9;
      break;
    case -3: 
    case KEY_NUM4: 
      key = 8;
      break;
    case -2: 
    case KEY_NUM8: 
      key = 7;
      break;
    case -1: 
    case KEY_NUM2: 
      key = 6;
      break;
    default: 
      return;
    }
    subState = key;
    this.repaint();
  }

  /**
   * Left and right share codes 6 and 7 with up and down.
   */
  private void handleMenuKey(int key) {
    if (key == -5 || key == KEY_NUM5) {
      // fire closes the "no saved game" notice on any of its frames
      if (this.subState >= 222 && this.subState <= 230) {
        this.subState = 0;
        this.repaint();
        return;
      }
    }
    switch (key) {
    case -1:
    case KEY_NUM2:
      // UP_PRESSED
      this.subState = 6;
      this.repaint();
      return;
    case -2:
    case KEY_NUM8:
      // DOWN_PRESSED
      this.subState = 7;
      this.repaint();
      return;
    case -3:
    case KEY_NUM4:
      // LEFT_PRESSED
      this.subState = 6;
      this.repaint();
      return;
    case -4:
    case KEY_NUM6:
      // RIGHT_PRESSED
      this.subState = 7;
      this.repaint();
      return;
    case -5:
    case KEY_NUM5:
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
  private void handleCreditsKey(int key) {
    switch(key) {
    case -7: 
      key = 12;
      break;
    case -2: 
    case KEY_NUM8: 
      key = 7;
      break;
    case -1: 
    case KEY_NUM2: 
      key = 6;
      break;
    default: 
      return;
    }
    subState = key;
    this.repaint();
  }

  private void startThread() {
    stopped = false;
    new Thread(this).start();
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
