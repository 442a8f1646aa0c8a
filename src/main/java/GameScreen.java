/*
 * Runs every menu, profile, results, loading and intro screen of a 240 by 320 game as a static
 * state machine, and saves profiles, event records and the sound setting to a record store. Each
 * frame paint reads keys through Engine and dispatches on state to an update method. These methods
 * redraw only what changed, and the show methods switch screens through setState, which repaints
 * the background and marks every menu row dirty. Popups run beside this: setMode and addEntry fill
 * an entry list that paintMenu grows, draws and answers, remembering the screen underneath in
 * previousScreen. A round loads its event's images and sounds one per frame before
 * Engine.enterScreen takes over. start must run before anything else, because it sets the
 * graphics, fonts and line metrics that every drawing method reads.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Holds all of its state in static fields, so at most one screen flow exists at a time; the
 * constructor does nothing.
 */
public final class GameScreen {

   public static Font
     smallFont;

   /**
    * paint treats every value below STATE_LOADING as a menu state when it plays the title tune and
    * draws the footer labels, so new menu states must stay below 50.
    */
   public static final int
      STATE_PLAY_MENU =          1,
      STATE_EVENT_MENU =         2,
      STATE_ROUND_RESULTS =      3,
      STATE_PROFILE_MENU =       5,
      STATE_NAME_ENTRY =         6,
      STATE_PLAYERS_LIST =       7,
      STATE_HIGH_SCORE_VIEW =    8,
      STATE_FINAL_STANDINGS =    9,
      STATE_VIEW_INSTRUCTIONS =  10,
      STATE_TITLE_MENU =         11,
      STATE_INSTRUCTIONS_MENU =  12,
      STATE_VIEW_CREDITS =       13,
      STATE_VIEW_MESSAGE =       14,
      STATE_LOADING =            50,
      STATE_INTRO_TEXT =         51,
      STATE_INTRO_VIDEO =        52,
      STATE_SELECT_LANGUAGE =    53;

   // Values of playMode: how the events are played.
   private static final int
      PLAY_ALL_EVENTS =  0,
      PLAY_SOME_EVENTS = 1,
      PLAY_ONE_EVENT =   2,
      PLAY_PRACTICE =    3;

   // Items of the title menu.
   private static final int
      TITLE_PLAY =         0,
      TITLE_INSTRUCTIONS = 1,
      TITLE_CREDITS =      2,
      TITLE_SOUND =        3,
      TITLE_EXIT =         4;

   // Kinds of popup drawn by paintMenu.
   private static final byte
      MODE_TRY_AGAIN =      0,
      MODE_EVENT_OVER =     1,
      MODE_PAUSED =         2,
      MODE_QUIT =           3,
      MODE_CONTINUE =       4,
      MODE_GAME_PROMPT =    5,
      MODE_DELETE_PROFILE = 6,
      MODE_NO_PROFILES =    7,
      MODE_NO_EVENTS =      8,
      MODE_PLAYER_EXISTS =  9,
      MODE_INSTRUCTIONS =   10;

   // Format version of the saved record.
   private static final byte
      VERSION = 3;

   private static final int
      COLOR_WHITE = 0xffffff,
      COLOR_BLACK = 0x000000;


   public static final Language
     strings = new Language();

   /**
    * State that was showing when drawPaused switched to STATE_VIEW_MESSAGE; restoreScreen returns
    * to it.
    */
   public static int
      lastState;

   /**
    * Position in the current event's resource sequence while STATE_LOADING runs; startRound resets
    * it to 0.
    */
   private static short
      sequenceIndex;

   // Resources loaded for each event; entries with 0x100 set are sounds.
   private static short[][]
      sequences = { Engine.eventResources0, Engine.eventResources1,
         Engine.eventResources2, Engine.eventResources3,
         Engine.eventResources4, Engine.eventResources5 };

   /**
    * When non-zero, paint waits until 3000 ms after this time, plays the title tune if a menu
    * state is showing, then clears it.
    */
   public static long
      timerStart = 0;

   /**
    * MIDI resource names without the leading slash or the .mid suffix; loadSound and the low byte
    * of sound entries in sequences index this array.
    */
   private static String
     soundFiles[] = {
         "title_tune_major",
         "land_board",
         "land_board_good",
         "fall_over",
         "skate",
         "good_trick",
         "better_trick",
         "disc_land",
         "fall_off_bike",
         "kick1",
         "sack_on_floor",
         "seagull"
   };

   /**
    * Next free player slot for an effect; it starts at 1 because slot 0 belongs to the title tune,
    * and releaseSounds sets it back to 1.
    */
   public static int
      soundCount = 1;

	/**
	 * Saved in byte 1 of the record. While false, playSound does nothing and loadSound reports
	 * success without loading anything.
	 */
	private static boolean
      soundOn;

   /**
    * Time the current state began; it drives intro timing and credit scrolling, and the 1000 ms
    * guard on the results screens.
    */
   public static long
      stateStart;


   public GameScreen() { }


   /**
    * Event records that resetProfiles installs, in event order. The third event keeps scores in
    * tenths, so 58 shows as 5.8.
    */
   private static final int[]
      defaultScores =
   	{
      	18000,
      	20000,
      	58,
      	1500,
      	12000,
      	950
   	};

   /**
    * Record holders installed with defaultScores; each name must fit the 8 chars of a bestNames
    * row.
    */
   private static final String[]
      defaultNames =
   	{
      	"COMET",
      	"ORBIT",
      	"PIXEL",
      	"ROCKET",
      	"TURBO.X",
      	"ZIP"
   	};


   /**
    * Reassigned by every paint and paintMenu call; every drawing helper draws through it.
    */
   private static Graphics
   	graphics;

   public static Font
      font;

   /**
    * Font height plus 2, set by start; lineSpacing, the step between menu rows, is one more.
    */
   public static int
      lineHeight;

   private static int
      rowsPerPage;            // Used for multiple pages in the instructions.

   /**
    * Row colors by place index 0 to 3 on the results screens; index 3 also covers every zero
    * result.
    */
   private static final int[]
      rowColors =
   	{
      	0xffd000,
      	0xc0c0c0,
      	0xf07050,
      	0xffffff
   	};

   /**
    * Which MODE_* popup paintMenu is showing; it decides what the select and back keys do there.
    */
   public static byte
      menuMode;

   /**
    * Text lines of the current popup in order. The 16 slots of entryHighlight bound how many a
    * popup can hold.
    */
   private static Vector
      entries = new Vector();

   private static boolean[]
      entryHighlight = new boolean[16];

   /**
    * panelWidth and panelHeight are the popup's target size in pixels. The Cur pair is its current
    * size in 16.16 fixed point, which paintMenu eases toward the target. highlightCount counts
    * selectable entries, and previousScreen is the Engine.screen value found under the first
    * popup.
    */
   private static int
      highlightCount,
      panelWidth,
      panelHeight,
      panelWidthCur,
      panelHeightCur,
      previousScreen;

   /**
    * Set once the popup's width step falls under one pixel; paintMenu ignores popup keys until
    * then.
    */
   private static boolean
      panelOpen;

   public static byte
      playMode;

   /**
    * eventIndex (0 to 5) picks the entry in sequences, the event name at strings 12 plus index,
    * and the column in the score arrays. state holds one of the STATE_* values.
    */
   public static int
      eventIndex,
      state;

   /**
    * cursor is the selected row of the current menu, or the selected item among a popup's
    * selectable entries. savedCursor keeps a menu row so the menu can reopen on it after a popup
    * or text view.
    */
   private static int
      cursor,
      savedCursor;

   /**
    * Color of the row under the cursor, and of the arrows on the high score view.
    */
   public static int
      highlightColor;

   /**
    * Rows that handleMenu must redraw this frame; the row under the cursor is redrawn regardless.
    */
   private static boolean[]
      itemDirty = new boolean[16];

   /**
    * Header text last drawn by showMessage, kept so restoreScreen can draw it again; setState
    * clears it.
    */
   private static String
      message;

   /**
    * menuWidth is the width of bars drawn by drawTitleBar, and 0 makes handleMenu measure the
    * widest item again. lineSpacing is the vertical step between menu rows.
    */
   private static int
      menuWidth,
      lineSpacing;

   /**
    * Time of the last auto-repeated letter change in name entry.
    */
   private static long
      keyRepeatTime;

   // Holds delay amount for user input.
   private static int
      repeatDelay;

   /**
    * Rows of the current menu; null means the state shows no menu, which restoreScreen checks.
    */
   private static String[]
      menuItems;


   // Variable to hold the characters which are used when a user is
   // entering their name.
   private static String
      charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

   /**
    * profileCount counts stored profiles, kept packed in the first slots. profileIndex is the
    * profile playing or being edited, and playedCount counts the profiles selected for a game.
    * nameIndex and charIndex are the edited letter position and its place in charset.
    */
   private static int
      profileCount,
      profileIndex,
      playedCount,
      nameIndex,
      charIndex;

   /**
    * Eight chars per profile, ended early by a 0 char; a 0 first char marks the slot as empty.
    */
   private static char[][]
      profileNames = new char[6][8];

   /**
    * Best score per profile and event; saving keeps only the low 24 bits of each.
    */
   private static int[][]
      profileBest = new int[6][6];

   /**
    * Skill 0 to 8 per profile; clearProfile sets 4. It selects the label at strings 41 plus skill
    * and the frame of the skill strip image.
    */
   private static byte[]
      profileSkill = new byte[6];

   /**
    * Overall record per event, shown with the holder names in bestNames.
    */
   private static int[]
      bestScores = new int[6];

   private static char[][]
      bestNames = new char[6][8];

   /**
    * Profiles taking part in the next game; toggled in the profile menu.
    */
   private static boolean[]
      profileSelected = new boolean[6];

   /**
    * Each profile's score in the current event. showResults(true) overwrites it with points so the
    * same ranking code can sort totals.
    */
   private static int[]
      profileResults = new int[6];

   /**
    * Points summed over the events of one game; cleared when a game starts.
    */
   private static short[]
      profilePoints = new short[6];

   private static boolean[]
      eventSelected = new boolean[6];

   /**
    * Points for place index 0 to 3: first, second and third get 5, 3 and 1, and anything lower or
    * a zero score gets 0.
    */
   private static short[]
      pointValues = { 5, 3, 1, 0 };

   /**
    * 6 shows the overall records; 0 to 5 shows that profile's own bests.
    */
   private static short
      viewSlot;

   /**
    * Wrapped text for the instructions, the credits and the in-event instructions popup. Each
    * viewer sets it to null on leaving so the memory can be reclaimed.
    */
   private static Vector
      lines;

   /**
    * pageCount holds the index of the last page rather than a count (see showLines). scrollOffset
    * is the first wrapped line shown in the instructions popup.
    */
   private static int
      pageIndex,
      pageCount,
      scrollOffset;

   private static VolumeControl
      volumeControl;

   /**
    * x position of the skill strip in 16.16 fixed point, eased toward its target by
    * nameEntryUpdate.
    */
   private static int
      scrollX;

   /**
    * Player slot now playing, or -1 when none is.
    */
   private static int
      currentSound = -1;

   /**
    * Slot 0 holds the looping title tune; slots from 1 up hold the effects loaded for the current
    * event.
    */
   private static Player[]
      players = new Player[5];

   /**
    * Maps each player slot to its soundFiles index; playSound searches it to find the slot for a
    * sound.
    */
   private static int[]
      soundIndex = new int[5];

   /**
    * Frame countdown. While it is positive, paint only counts it down, and when it reaches 0
    * resumeScreen draws the pause message.
    */
   public static int
      delay = 0;


   /**
    * Sets the graphics and fonts, loads the saved data or the defaults, clears all selections,
    * loads the title tune into slot 0 and starts the opening intro with audio.
    */
   public static final void start(Graphics g) {
      timerStart = 0;
      graphics = g;

      font = Font.getFont(Font.FACE_SYSTEM,
         Font.STYLE_PLAIN, Font.SIZE_LARGE);

      lineHeight = font.getHeight() + 2;
      lineSpacing = lineHeight + 1;

      graphics.setFont(font);

      // Rows of text per instruction page, keeping two rows free; a font 18 pixels high gives
      // lineHeight 20 and 320 / 20 - 2 = 14 rows.
      rowsPerPage = 320 / lineHeight - 2;

      smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
         Font.STYLE_PLAIN, Font.SIZE_SMALL);
      smallFont.getHeight();

      // Must come before any screen is built, because it sets profileCount and soundOn, which the
      // menus read.
      loadRecords();

      for(int i = 0; i < 6; i++)
      {
         profileSelected[i] = false;
      }
      for(int i = 0; i < 6; i++)
      {
         eventSelected[i] = false;
      }

      loadSound(0);

      startIntro(true);
   }


   /**
    * Called once per frame with the current graphics, and called again directly by paintMenu after
    * some popups close so the menu underneath is redrawn at once.
    */
   public static final void paint(Graphics g) {
      graphics = g;

      Engine.resetClip();
      if(timerStart != 0) {
         if((Engine.now - timerStart) > 3000) {
            // States from STATE_LOADING up are the loading and intro screens, so "<
            // STATE_LOADING" marks the menu states here and below.
            if(state < STATE_LOADING) {
               playSound(0);
            }
            timerStart = 0;
         }
      }
      // A pending delay takes the whole frame, so no state update or footer is drawn until it runs
      // out.
      if(delay > 0) {
         delay--;
         if(delay == 0) {
            resumeScreen();
            return;
         }
      } else {
         switch(state) {
            case STATE_PLAY_MENU:
               // Key 256 here leaves the play menu for the title menu with Play selected.
               if(Engine.keyPressed(256)) {
                  showTitleMenu(TITLE_PLAY);
                  break;
               }
               if(handleMenu()) {
                  // Menu positions 0 to 3 equal the PLAY_* values, so showPlayMenu(playMode)
                  // later puts the cursor back on the same item.
                  switch(cursor) {
                     case 0:
                        playMode = PLAY_ALL_EVENTS;
                        showProfiles();
                        break;

                     case 1:
                        playMode = PLAY_SOME_EVENTS;
                        showProfiles();
                        break;

                     case 2:
                        playMode = PLAY_ONE_EVENT;
                        showProfiles();
                        break;

                     case 3:
                        playMode = PLAY_PRACTICE;
                        showEventMenu();
                        break;

                     case 4:
                        // Slot 6 selects the overall records view rather than one profile's bests.
                        viewSlot = 6;
                        drawHighScores();
                        break;
                  }
               }
               break;

            case STATE_EVENT_MENU:
               eventMenuUpdate();
               break;

            case STATE_ROUND_RESULTS:
               roundResultUpdate();
               break;

            case STATE_PROFILE_MENU:
               profileMenuUpdate();
               break;

            case STATE_NAME_ENTRY:
               nameEntryUpdate();
               break;

            case STATE_PLAYERS_LIST:
               playersListUpdate();
               break;

            case STATE_HIGH_SCORE_VIEW:
               highScoreViewUpdateSlots();
               break;

            case STATE_FINAL_STANDINGS:
               finalStandingsUpdate();
               break;

            case STATE_VIEW_INSTRUCTIONS:
               scrollUpdate();
               break;

            case STATE_TITLE_MENU:
               if(Engine.keyPressed(256)) {
                  // Saved so the popup can reopen the title menu on the same item.
                  savedCursor = cursor;
                  showQuit();
                  break;
               }
               if(handleMenu()) {
                  switch(cursor) {
                     case TITLE_PLAY:
                        showPlayMenu(0);
                        break;

                     case TITLE_INSTRUCTIONS:
                        showInstructionsMenu(0);
                        break;

                     case TITLE_CREDITS:
                        showCredits();
                        break;

                     // Toggles sound, swaps the row label, saves the setting and marks the row
                     // dirty so handleMenu draws the new label next frame.
                     case TITLE_SOUND:
                        soundOn = !soundOn;
                        if(soundOn) {
                           menuItems[TITLE_SOUND] = strings.strings[100];
                           playSound(0);
                        } else {
                           menuItems[TITLE_SOUND] = strings.strings[101];
                           stopMusic();
                        }
                        saveRecords();
                        itemDirty[TITLE_SOUND] = true;
                        break;

                     case TITLE_EXIT:
                        savedCursor = cursor;
                        showQuit();
                        break;
                  }
               }
               break;

            case STATE_INSTRUCTIONS_MENU:
               if(Engine.keyPressed(256)) {
                  showTitleMenu(TITLE_INSTRUCTIONS);
                  break;
               }
               // Rows 0 to 5 are the six events and row 6 is the extra item; showLines shows the
               // text at strings 115 plus the row.
               if(handleMenu()) {
                  savedCursor = cursor;
                  showLines(cursor);
               }
               break;

            case STATE_VIEW_CREDITS:
               creditsUpdate();
               break;

            case STATE_VIEW_MESSAGE:
               if(Engine.keyPressed(256) && delay == 0) {
                  restoreScreen();
               }
               break;

            // Loads one resource per frame. When loading fails, sequenceIndex stays put and the
            // same entry is tried again next frame. Once every entry is done, Engine.enterScreen
            // starts the event.
            case STATE_LOADING: {
               short[] sequence = sequences[eventIndex];
               boolean load;
               if(sequenceIndex == sequence.length) {
                  Engine.enterScreen(eventIndex);
                  break;
               }
               short action = sequence[sequenceIndex];
               // A set 0x100 bit marks a sound whose soundFiles index is the low byte; any other
               // entry is an image number passed to Engine.loadImage.
               if((action & 0x100) != 0) {
                  load = loadSound(action & 0xff);
               } else {
                  load = Engine.loadImage(action);
               }
               if(load) {
                  sequenceIndex++;
                  // Each step widens the bar by 224 / length, rounded down, so the last step is
                  // forced to the full 224. With 9 entries the unit is 24 and 9 steps reach only
                  // 216 before the override.
                  int index = 0,
                     barUnit = 224 / sequence.length,
                     barSize = barUnit * sequenceIndex;

                  if(barSize > 224 || sequenceIndex == sequence.length) {
                     barSize = 224;
                  }
                  // Clips a strip of image 16 to the bar's width, so the filled part grows from
                  // the left inside the white frame drawn next.
                  graphics.setClip(8, 271, barSize, lineHeight);
                  graphics.drawImage(Engine.images[16], 0, 0, Graphics.TOP |
                     Graphics.LEFT);
                  Engine.resetClip();
                  graphics.setColor(
                     COLOR_WHITE);
                  graphics.drawRect(7, 270, 226, lineHeight + 1);
                  drawText(strings.strings[143],
                     120, 272,
                     Graphics.TOP | Graphics.HCENTER,
                     COLOR_WHITE);
               }
               break;
            }

            case STATE_INTRO_TEXT:
               introUpdate();
               break;

            case STATE_INTRO_VIDEO:
               // The splash image stays up for 4000 ms or until key 512, then the language menu
               // opens.
               if((Engine.now - stateStart) > 4000 || Engine.keyPressed(512)) {
                  Engine.clearKeys();
                  showLanguageMenu();
               } else {
                  Engine.resetClip();
                  graphics.setColor(
                     COLOR_BLACK);
                  graphics.fillRect(
                     0, 0, 240, 320);
                  graphics.drawImage(Engine.images[35],
                     120, 160, Graphics.VCENTER |
                     Graphics.HCENTER);
               }
               break;

            case STATE_SELECT_LANGUAGE:
               // The footer is repainted within the bottom row only, using labels indexed by
               // cursor so they appear in the language under the cursor.
               graphics.setClip(0, 320 - lineHeight, 240, lineHeight);
               graphics.drawImage(Engine.images[15], 0, 0, Graphics.TOP | Graphics.LEFT);
               drawText(strings.selectLabels[cursor], 1, 319, Graphics.BOTTOM | Graphics.LEFT,
                  COLOR_WHITE);
               drawText(strings.exitLabels[cursor], 239, 319, Graphics.BOTTOM | Graphics.RIGHT,
                  COLOR_WHITE);

               // Key 256 clears CGames.running and returns at once, skipping the shared footer
               // code.
               if(Engine.keyPressed(256)) {
                  CGames.running = false;
                  return;
               } else if(handleMenu()) {
                  strings.loadLanguage(cursor);
                  if(cursor == 4) { // Use \u00d1 in charset.
                     charset = "ABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ0123456789";
                  }
                  // Images 25 and 36 are the popup background tile used by drawBox and the skill
                  // strip used in name entry and the continue popup.
                  Engine.loadImage(25);
                  Engine.loadImage(36);
                  showTitleMenu(TITLE_PLAY);
               }
               break;

         }
         Engine.resetClip();

         // Both results screens and the high score view show only the left footer label.
         if(state == STATE_HIGH_SCORE_VIEW || state == STATE_ROUND_RESULTS ||
            state == STATE_FINAL_STANDINGS) {
            drawText(strings.strings[78], 1, 319, Graphics.BOTTOM | Graphics.LEFT,
               COLOR_WHITE);
            return;
         }
         // The title menu shows strings 1 on the right and other menu states show strings 53. Text
         // views show no left label.
         if(state < STATE_LOADING) {
            if(state == STATE_TITLE_MENU) {
               drawText(strings.strings[1], 239, 319,
                  Graphics.BOTTOM | Graphics.RIGHT,
                  COLOR_WHITE);
            } else {
               drawText(strings.strings[53], 239, 319,
                  Graphics.BOTTOM | Graphics.RIGHT,
                  COLOR_WHITE);
            }
            if(state != STATE_VIEW_INSTRUCTIONS && state !=
               STATE_VIEW_CREDITS && state != STATE_VIEW_MESSAGE) {
               drawText(strings.strings[0], 1, 319,
                  Graphics.BOTTOM | Graphics.LEFT,
                  COLOR_WHITE);
            }
         }
      }
   }


   /**
    * Moves the cursor with keys 128 and 64, wrapping at both ends, redraws dirty rows and the
    * cursor row, and returns true when key 512 is pressed. Every menu state calls it each frame
    * before acting on cursor; restoreScreen also calls it once to repaint.
    */
   private static boolean
   handleMenu() {
      int itemCount = menuItems.length;

      // menuWidth 0, as setState leaves it, means the bar width has not been measured: it becomes
      // the widest item plus 12 pixels.
      if(menuWidth == 0) {
         for(int i = 0; i < menuItems.length; i++) {
            int w = font.stringWidth(menuItems[i]);
            if(w > menuWidth) { menuWidth = w; }
         }
         menuWidth += 12;
      }

      if(Engine.keyPressed(128)) {
         // Marks the old row dirty so it is redrawn without the highlight; the new cursor row is
         // drawn regardless.
         itemDirty[cursor] = true;
         cursor++;
         if(cursor == itemCount) { cursor = 0; }
      } else if(Engine.keyPressed(64)) {
         itemDirty[cursor] = true;
         if(cursor == 0) {
            cursor = itemCount - 1;
         } else {
            cursor -= 1;
         }
      }

      int
         y;

      // Title and play menus start 16 pixels below logo image 0. Other menus are centered
      // vertically: 5 rows with lineSpacing 21 start at (320 - 105) >> 1 = 107.
      if(state == STATE_PLAY_MENU || state == STATE_TITLE_MENU) {
         y = Engine.images[0].getHeight() + 16;
      } else {
         y = (320 - lineSpacing * menuItems.length) >> 1;
      }

      for(int i = 0; i < menuItems.length; i++) {
         if(itemDirty[i] || i == cursor) {
            itemDirty[i] = false;
            int c = 0;
            // Toggled rows in the profile menu, or in the multi-event menu, are drawn yellow;
            // under the cursor they take highlightColor with its blue channel cleared, so both
            // marks stay visible.
            if((state == STATE_PROFILE_MENU && i < profileCount &&
               profileSelected[i]) || (state == STATE_EVENT_MENU &&
               playMode == PLAY_SOME_EVENTS && i < 6 &&
               eventSelected[i])) {
               if(i == cursor) {
                  c = highlightColor & 0xffff00;
               } else {
                  c = 0xffe000;
               }
            } else if(i == cursor) {
               c = highlightColor;
            } else {
               c = COLOR_WHITE;
            }
            // Redrawing the bar under the row erases the old text before the new color is drawn.
            drawTitleBar(y - 1, lineSpacing);
            Engine.resetClip();
            drawText(menuItems[i], 120, y, Graphics.TOP | Graphics.HCENTER, c);
         }

         y += lineSpacing;

      }

      if(Engine.keyPressed(512)) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * Opens the play menu with the cursor on the given row; callers pass a PLAY_* value or 4 to
    * return to the item they left.
    */
   private static void showPlayMenu(int selection) {
      Engine.screen = 7;
      Engine.loadImage(0);
      Engine.loadImage(15);
      Engine.loadImage(16);
      setState(STATE_PLAY_MENU);
      cursor = selection;
      menuItems = new String[] {
         strings.strings[3],
         strings.strings[4],
         strings.strings[5],
         strings.strings[6],
         strings.strings[7] };
      playSound(0);
   }


   /**
    * Clears message and menuItems, so callers must set menuItems and the header after calling it.
    * It then repaints background image 15, adds logo image 0 on the title and play menus, marks
    * every row dirty, resets menuWidth and stamps stateStart.
    */
   private static void setState(int s) {
      message = null;
      menuItems = null;

      System.gc();

      state = s;

      Engine.resetClip();
      graphics.drawImage(Engine.images[15], 0, 0, Graphics.TOP |
         Graphics.LEFT);

      Engine.refresh();

      if(state == STATE_PLAY_MENU || state == STATE_TITLE_MENU) {
         graphics.drawImage(Engine.images[0], 120, 8,
            Graphics.TOP | Graphics.HCENTER);
      }
      for(int i = 0; i < itemDirty.length; i++) {
         itemDirty[i] = true;
      }

      menuWidth = 0;
      Engine.screen = 7;
      stateStart = Engine.now;
   }


   /**
    * Drops the current menu and pending keys, and restarts Engine.frameTime from the current clock
    * before asking Engine to refresh.
    */
   private static void refreshScreen() {
      menuItems = null;
      Engine.clearKeys();
      Engine.frameTime = System.currentTimeMillis();
      Engine.refresh();
   }


   /**
    * Draws a black copy one pixel down and right as a shadow, then the text in color. HCENTER is
    * turned into LEFT by subtracting half the text width, because the mask 0xfffe clears the
    * HCENTER bit.
    */
   public static final void drawText(String s, int x, int y, int anchor, int color) {
      if((anchor & Graphics.HCENTER) != 0) {
         x -= (font.stringWidth(s) >> 1);
         anchor = (anchor & 0xfffe) | Graphics.LEFT;
      }
      graphics.setColor(COLOR_BLACK);
      graphics.drawString(s, x + 1, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(s, x, y, anchor);
   }


   /**
    * The record is 230 bytes: the version, the sound flag, then for each of 6 profiles 8 name
    * bytes, 1 skill byte and 6 three-byte bests (27 bytes each), then 6 records of 8 name bytes
    * and 3 score bytes. That makes 2 + 162 + 66 = 230.
    */
   private static void loadRecords() {
      byte[]
         record = null;

      try {
         RecordStore
            rs = null;

         // Opening without create throws RecordStoreNotFoundException when no store exists. An
         // existing store with no records leaves record null, and the read of record[0] then
         // throws into the general catch. Every one of these cases installs the defaults.
         if((rs = RecordStore.openRecordStore("calgames", false)) != null) {
            if(rs.getNumRecords() > 0) {
               record = rs.getRecord(1);
            }

            rs.closeRecordStore();

            System.out.println("Reading records");

            int
               index = 2;
            // A record of any other version is discarded and replaced by the defaults.
            if(record[0] != VERSION) {
               resetProfiles();
            } else {
               if(record[1] == 0) {
                  soundOn = false;
               } else {
                  soundOn = true;
               }

                  // Read out the saved profiles.
               for(int i = 0; i < 6; i++) {
                     // Read name.
                  for(int j = 0; j < 8; j++) {
                                // If name[i][j] = ? the character is \u00d1
                     if(record[index] == 63) {
                        profileNames[i][j] = '\u00d1';
                     } else {
                        profileNames[i][j] = (char)record[index];
                     }
                     index++;
                  }
                  profileSkill[i] = record[index++];
                     // Read event bests.
                  for(int j = 0; j < 6; j++) {
                     // Scores are three bytes, low byte first; the bytes 0x10, 0x27, 0x00 read
                     // back as 10000.
                     profileBest[i][j] = (record[index++] & 0xff) |
                        ((record[index++] & 0xff) << 8) |
                        ((record[index++] & 0xff) << 16);
                  }
               }
               for(int i = 0; i < 6; i++) {
                     // Read name.
                  for(int j = 0; j < 8; j++) {
                     // Record holder names are read as raw bytes masked to 0 to 255, without the
                     // '?' mapping used for profile names.
                     bestNames[i][j] = (char)(record[index++] & 0xff);
                  }
                     // Read score.
                  bestScores[i] = (record[index++] & 0xff) |
                     ((record[index++] & 0xff) << 8) |
                     ((record[index++] & 0xff) << 16);
               }
            }
         } else {
            resetProfiles();
         }
      }
      catch(RecordStoreNotFoundException e) {
         resetProfiles();
      }
      catch(Exception e) {
         resetProfiles();
      }
      // Counts slots whose name starts with a nonzero char. deleteProfile keeps used slots packed
      // at the front, and the menus depend on that when they treat slots 0 to profileCount - 1 as
      // the stored profiles.
      profileCount = 0;
      for(int i = 0; i < 6; i++) {
         if(profileNames[i][0] != 0) {
            profileCount++;
         }
      }
   }


   /**
    * Empties a slot: a zero name marks it unused, its bests become 0 and its skill returns to the
    * middle value 4.
    */
   private static final void clearProfile(int p) {
      for(int i = 0; i < 8; i++) {
         profileNames[p][i] = 0;
      }
      for(int i = 0; i < 6; i++) {
         profileBest[p][i] = 0;
      }
      profileSkill[p] = 4;
   }


   /**
    * Also writes the defaults back to the store, so the next start finds a valid record.
    */
   private static final void resetProfiles() {
      System.out.println("Setting default profiles");
      soundOn = true;
      for(int i = 0; i < 6; i++) {
         clearProfile(i);
      }
      for(int i = 0; i < 6; i++) {
         bestScores[i] = defaultScores[i];
         defaultNames[i].getChars(0, defaultNames[i].length(),
            bestNames[i], 0);
      }
      saveRecords();
   }


   /**
    * Packs the profiles, the records and the sound flag into the 230-byte layout that loadRecords
    * reads.
    */
   public static final void saveRecords() {
      byte[]
         b;

      b = new byte[230];
      int
         index = 2;
      b[0] = VERSION;
      if(soundOn) {
         b[1] = 1;
      } else {
         b[1] = 0;
      }
      for(int i = 0; i < 6; i++) {
            // Write out profile name.
         for(int j = 0; j < 8; j++) {
                  // If name[i][j] = \u00d1 then convert to integer value of ?.
            if(profileNames[i][j] == '\u00d1') {
               b[index] = 63;
            } else {
               b[index] = (byte)profileNames[i][j];
            }
            index++;
         }
         b[index++] = (byte)profileSkill[i];
            // Write out event bests.
         for(int j = 0; j < 6; j++) {
            int
               num = profileBest[i][j];
            b[index++] = (byte)num;
            b[index++] = (byte)(num >> 8);
            b[index++] = (byte)(num >> 16);
         }
      }

      for(int i = 0; i < 6; i++) {
            // Write out record holder name.
         for(int j = 0; j < 8; j++) {
            b[index++] = (byte)bestNames[i][j];
         }
            // Write score.
         int
            num = bestScores[i] & 0x00ffffff;
         b[index++] = (byte)num;
         b[index++] = (byte)(num >> 8);
         b[index++] = (byte)(num >> 16);
      }


      try{
         RecordStore
            rs = RecordStore.openRecordStore("calgames", true);

         // An existing store is deleted and made again, so the data is always the store's only
         // record, at id 1, which loadRecords reads. Any exception ends the save without report.
         if(rs.getNumRecords() == 0) {
            rs.addRecord(b, 0, b.length);
         } else {
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("calgames");

            rs = RecordStore.openRecordStore("calgames", true);
            rs.addRecord(b, 0, b.length);
         }

         rs.closeRecordStore();
      }
      catch(Exception e) {
      }
   }


   /**
    * newGame true clears the next free slot, the one at profileCount, and seeds its first letter.
    * false keeps the name already typed, as when returning from the name-taken popup.
    */
   private static void startNameEntry(boolean newGame) {
      setState(STATE_NAME_ENTRY);
      cursor = 0;

      showMessage(strings.strings[36]);

      Engine.resetClip();
      drawText(strings.strings[39], 120, (lineHeight * 3) - 2,
         Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);
      drawText(strings.strings[40], 120, (lineHeight * 6) - 2,
         Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);

      profileIndex = profileCount;

      if(newGame) {
         nameIndex = 0;
         charIndex = 0;
         clearProfile(profileIndex);
         profileNames[profileIndex][0] = charset.charAt(0);
      }

      // Starts the skill strip 24 pixels left of where nameEntryUpdate aims it, so the strip
      // slides into place.
      scrollX = (120 - profileSkill[profileIndex] * 56 - 48) << 16;
      // Backdating the last repeat by the full 200 ms delay lets the first held key act at once.
      keyRepeatTime = Engine.now - 200;
      repeatDelay = 200;
   }


   /**
    * Redraws the name and skill boxes every frame. Cursor 0 edits the name letter by letter and
    * cursor 1 picks the skill; confirming both stores the profile.
    */
   private static void nameEntryUpdate() {
      int
         x = 80,
         y;

      // Letters start at x 86 and step 10 pixels; empty positions show an underscore.
      x += 6;
      y = lineHeight * 4;

      menuWidth = 216;
      drawTitleBar(y - 1, lineSpacing);
      for(int i = 0; i < 8; i++) {
         char
            c = profileNames[profileIndex][i];
         if(c != 0) {
            int
               color;
            if(i == nameIndex && cursor == 0) {
               color = highlightColor;
            } else {
               color = COLOR_WHITE;
            }
            drawText(String.valueOf(c), x, y, Graphics.TOP | Graphics.HCENTER, color);
            x += 10;
         } else {
            drawText("_", x, y, Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);
            x += 10;
         }
      }

      y = lineHeight * 7;

      drawTitleBar(y - 1, (lineSpacing + 21) + 16);
      int
         color;

      if(cursor == 1) {
         color = highlightColor;
      } else {
         color = COLOR_WHITE;
      }

      y += 2;

      // Ease the skill strip (16.16 fixed point) toward the chosen skill.
      int
         destX = 120 - (profileSkill[profileIndex] * 56) - 24,
         step;

      destX <<= 16;

      // Each frame closes a quarter of the gap, and once the step is under 8192 (one eighth of a
      // pixel) the strip snaps. A 24 pixel gap gives steps of 6, 4.5 and 3.4 pixels and so on.
      step = (destX - scrollX) >> 2;
      if(step > 8192 || step < -8192) {
         scrollX += step;
      } else {
         scrollX = destX;
      }
      int
         ix = scrollX >> 16;
      // Draws up to 9 skill frames of image 36, each 48 wide and spaced 56 apart. Frame i is
      // picked by shifting the image left by i * 48 inside a 48-wide clip, held between x 12 and
      // 228. At skill 4 the target is 120 - 224 - 24 = -128, so frame 4 lands at x 96, inside the
      // frame drawn next.
      for(int i = 0; i < 9 && ix < 228; i++) {
         if(ix > -36) {
            int
               drawX,
               drawWidth;

            drawX = ix;
            if(ix < 12) {
               drawX = 12;
               drawWidth = 36 + ix;
            } else {
               drawWidth = 228 - ix;
               if(drawWidth > 48) {
                  drawWidth = 48;
               }
            }
            graphics.setClip(drawX, y, drawWidth, 32);
            graphics.drawImage(Engine.images[36], ix - (i * 48), y,
               Graphics.TOP | Graphics.LEFT);
         }
         ix += 56;
      }

      Engine.resetClip();

      graphics.setColor(color);
      // The frame spans x 95 to 144, around the 48-wide skill frame that easing parks at x 96.
      graphics.drawRect(95, y - 1, 49, 33);

      drawText(strings.strings[41 + profileSkill[profileIndex]],
         120, y + 19 + 16,
         Graphics.TOP | Graphics.HCENTER, color);

      switch(cursor) {
         case 0:
            if((Engine.now - keyRepeatTime) >= repeatDelay) {
               // Holding key 128 steps back through charset and key 64 steps forward, wrapping at
               // both ends. Each repeat shortens the delay by 10 ms, down to 80.
               if(Engine.keyHeld(128)) {
                  if(charIndex == 0) {
                     charIndex = charset.length() - 1;
                  } else {
                     charIndex -= 1;
                  }
                  profileNames[profileIndex][nameIndex] = charset.charAt(charIndex);
                  keyRepeatTime = Engine.now;
                  if(repeatDelay > 80) {
                     repeatDelay -= 10;
                  }
               } else if(Engine.keyHeld(64)) {
                  if(charIndex == charset.length() - 1) {
                     charIndex = 0;
                  } else {
                     charIndex++;
                  }
                  profileNames[profileIndex][nameIndex] = charset.charAt(charIndex);
                  keyRepeatTime = Engine.now;
                  if(repeatDelay > 80) {
                     repeatDelay -= 10;
                  }
               } else {
                  keyRepeatTime = Engine.now - 200;
                  repeatDelay = 200;
               }
            }
            // Key mask 1040 deletes the letter under the cursor and steps back one; charIndex is
            // recovered from the previous letter. The first letter can't be deleted.
            if(Engine.keyPressed(1040) && nameIndex > 0) {
               profileNames[profileIndex][nameIndex] = 0;
               nameIndex -= 1;
               charIndex = charset.indexOf(profileNames[profileIndex][nameIndex]);
               return;
            }

            // Key 32 moves to the next of 8 positions. A new position takes the current letter; an
            // existing one sets charIndex from its letter.
            if(Engine.keyPressed(32) && nameIndex < 7) {
               nameIndex += 1;
               if(profileNames[profileIndex][nameIndex] == 0) {
                  profileNames[profileIndex][nameIndex] = charset.charAt(charIndex);
               } else {
                  charIndex = charset.indexOf(profileNames[profileIndex][nameIndex]);
               }
               return;
            }

            if(Engine.keyPressed(512)) {
               // Make sure the name doesn't already exist.
               boolean
                  valid = true;

               for(int i = 0; i < 6; i++) {
                  if(i != profileIndex && charsToString(profileNames[i]).
                     compareTo(charsToString(profileNames[profileIndex])) == 0) {
                     valid = false;
                     break;
                  }
               }
               if(valid) {
                  cursor++;
               } else {
                  setMode(MODE_PLAYER_EXISTS);
                  addEntry(strings.strings[113], false);
                  addEntry(strings.strings[78], true);
               }
               return;
            }

            // Backing out clears the first letter, so the slot stays empty and profileCount is
            // unchanged.
            if(Engine.keyPressed(256)) {
               profileNames[profileIndex][0] = 0;
               showProfiles();
               return;
            }

            break;

         case 1:
            if(Engine.keyPressed(16)) {
               if(profileSkill[profileIndex] > 0) {
                  profileSkill[profileIndex]--;
                  return;
               }
               break;
            }
            if(Engine.keyPressed(32)) {
               if(profileSkill[profileIndex] < 8) {
                  profileSkill[profileIndex]++;
                  return;
               }
               break;
            }
            if(Engine.keyPressed(512)) {
               // Raising profileCount is what makes the slot count as stored; it is then saved.
               profileCount++;
               saveRecords();
               showProfiles();
               return;
            }
            if(Engine.keyPressed(256)) {
               cursor--;
            }
            break;
      }
   }


   /**
    * Lists the stored profile names, then the new-player item while fewer than 6 exist, the delete
    * item while any exist, and the final item; the cursor starts on that final item.
    * profileMenuUpdate tells the extra items apart by their text, since their positions vary.
    */
   private static void showProfiles() {
      setState(STATE_PROFILE_MENU);
      Vector
         items = new Vector();

      showMessage(strings.strings[104]);

      for(int i = 0; i < profileCount; i++) {
         items.addElement(charsToString(profileNames[i]));
      }
      if(profileCount < 6) {
         items.addElement(strings.strings[36]);
      }
      if(profileCount > 0) {
         items.addElement(strings.strings[37]);
      }
      items.addElement(strings.strings[38]);

      menuItems = new String[items.size()];
      for(int i = 0; i < items.size(); i++) {
         menuItems[i] = (String)items.elementAt(i);
      }

      cursor = items.size() - 1;
   }


   private static void profileMenuUpdate() {
      if(handleMenu()) {
         // Rows below profileCount are profiles and toggle their selection; rows after them are
         // matched by text.
         if(cursor < profileCount) {
            profileSelected[cursor] = !profileSelected[cursor];
            itemDirty[cursor] = true;
         } else if(menuItems[cursor].compareTo(strings.strings[36])
            == 0) {
            startNameEntry(true);
         } else if(menuItems[cursor].compareTo(strings.strings[37])
            == 0) {
            showPlayersList(-1);
         } else if(menuItems[cursor].compareTo(strings.strings[38])
            == 0) {
            // Starting needs at least one selected profile. Points are cleared and profileIndex is
            // set to the first selected profile before the first event or the event menu.
            playedCount = 0;

            for(int i = 0; i < profileCount; i++) {
               if(profileSelected[i]) {
                  playedCount++;
               }
            }
            if(playedCount > 0) {
               for(int i = 0; i < 6; i++) {
                  profilePoints[i] = 0;
               }
               findFirstSelected();
               if(playMode == PLAY_ALL_EVENTS) {
                  eventIndex = 0;
                  startRound();
               } else {
                  showEventMenu();
               }
            } else {
               setMode(MODE_NO_PROFILES);
               addEntry(strings.strings[107], false);
               addEntry(strings.strings[108], false);
               addEntry(strings.strings[78], true);
            }
         }
      }

      if(Engine.keyPressed(256)) {
         showPlayMenu(playMode);
      }
   }


   /**
    * Draws a white outline with a one-pixel black shadow on the right and bottom, black inner top
    * and left edges, then fills the inside with image 25.
    */
   private static void drawBox(int x, int y, int width, int height) {
      Engine.resetClip();

      graphics.setColor(COLOR_WHITE);
      graphics.drawRect(x, y, width - 1, height - 1);

      graphics.setColor(COLOR_BLACK);

         // Shadow.
      graphics.fillRect(x + width, y + 1, 1, height);
      graphics.fillRect(x + 1, y + height, width, 1);

      width -= 2;
      height -= 2;

      x++;
      y++;

      graphics.setColor(COLOR_BLACK);
      graphics.fillRect(x, y, width, 1);
      graphics.fillRect(x, y + 1, 1, height - 1);

      x++;
      y++;
      height--;
      width--;

      int
         imgX,
         imgY,
         imgW,
         imgH,
         clipY,
         totalHeight = y + height;

      // Tile the background image in 32 pixel steps.
      for(imgY = y & 0xfe0; imgY < totalHeight; imgY += 32) {
         int
            totalWidth = x + width;

         if(imgY < y) {
            clipY = y;
         } else {
            clipY = imgY;
         }
         imgH = totalHeight - imgY;
         if(imgH > 32) {
            imgH = 32;
         }
         for(imgX = x & 0xfe0; imgX < totalWidth; imgX += 32) {
            imgW = totalWidth - imgX;
            if(imgW > 32) {
               imgW = 32;
            }
            if(imgX < x) {
               graphics.setClip(x, clipY, imgW, imgH);
            } else {
               graphics.setClip(imgX, clipY, imgW, imgH);
            }
            graphics.drawImage(Engine.images[25], imgX, imgY, Graphics.TOP | Graphics.LEFT);
         }
      }
   }


   /**
    * Draws a bar menuWidth wide, centered horizontally, with a black one-pixel shadow. Its fill is
    * image 16 drawn at the origin and clipped to the bar, so each bar shows the part of the
    * background image at its own position.
    */
   private static void drawTitleBar(int y, int height) {
      int
         x;

      x = (240 - menuWidth) >> 1;

      height -= 2;

      Engine.resetClip();

      graphics.setColor(COLOR_BLACK); // Draw shadow.
      graphics.fillRect(x + menuWidth, y + 1, 1, height);
      graphics.fillRect(x + 1, y + height, menuWidth, 1);

      graphics.setClip(x, y, menuWidth, height);
      graphics.drawImage(Engine.images[16],
         0, 0, Graphics.TOP | Graphics.LEFT);
   }


   /**
    * Slot -1 puts the cursor on the final item, the one after the profiles; any other slot
    * reselects that profile's row.
    */
   private static void showPlayersList(int slot) {
      setState(STATE_PLAYERS_LIST);

      showMessage(strings.strings[37]);

      Vector
         items = new Vector();

      for(int i = 0; i < 6; i++) {
         if(profileNames[i][0] != 0) {
            items.addElement(charsToString(profileNames[i]));
         }
      }
      items.addElement(strings.strings[38]);

      menuItems = new String[items.size()];
      for(int i = 0; i < items.size(); i++) {
         menuItems[i] = (String)items.elementAt(i);
      }

      if(slot == -1) {
         cursor = profileCount;
      } else {
         cursor = slot;
      }
   }


   private static void playersListUpdate() {
      if(handleMenu()) {
         if(cursor < profileCount) {
            // The chosen row is kept in savedCursor for the confirmation popup. Cursor 1
            // preselects its second choice, since popup cursors count selectable entries only.
            savedCursor = cursor;

            setMode(MODE_DELETE_PROFILE);
            addEntry(strings.strings[99], false);
            addEntry(charsToString(profileNames[savedCursor]), false);
            addEntry("", false);
            addEntry(strings.strings[76], true);
            addEntry(strings.strings[77], true);
            cursor = 1;
         } else {
            showProfiles();
         }
      } else if(Engine.keyPressed(256)) {
         showProfiles();
      }
   }


   /**
    * In multi-event mode a seventh row starts play and the other rows toggle. Otherwise choosing
    * an event starts it at once.
    */
   private static void showEventMenu() {
      setState(STATE_EVENT_MENU);
      cursor = 0;

      if(playMode == PLAY_SOME_EVENTS) {
         showMessage(strings.strings[105]);
         menuItems = new String[7];
         menuItems[6] = strings.strings[38];
      } else {
         showMessage(strings.strings[106]);
         menuItems = new String[6];
      }

      for(int i = 0; i < 6; i++) {
         menuItems[i] = strings.strings[12 + i];
      }
   }


   private static final void eventMenuUpdate() {
      if(handleMenu()) {
         if(playMode == PLAY_SOME_EVENTS) {
            if(cursor == 6) {
               int
                  i;
               for(i = 0; i < 6; i++) {
                  if(eventSelected[i]) {
                     break;
                  }
               }
               // Play begins at the first selected event; roundResultUpdate moves on to the later
               // selected ones.
               if(i < 6) {
                  eventIndex = i;
                  startRound();
               } else {
                  setMode(MODE_NO_EVENTS);
                  addEntry(strings.strings[107], false);
                  addEntry(strings.strings[109], false);
                  addEntry(strings.strings[78], true);
               }
            } else {
               eventSelected[cursor] = !eventSelected[cursor];
               itemDirty[cursor] = true;
            }
            return;
         }

         eventIndex = cursor;
         startRound();
         return;
      }

      // From practice, back returns to the play menu on the practice row; otherwise it returns to
      // profile selection.
      if(Engine.keyPressed(256)) {
         if(playMode == PLAY_PRACTICE) {
            showPlayMenu(PLAY_PRACTICE);
            return;
         }
         showProfiles();
      }
   }


   /**
    * Draws the loading panel over a fresh background and switches to STATE_LOADING with
    * sequenceIndex 0, so paint loads this event's resources on the following frames.
    */
   private static void startRound() {
      Engine.loadImage(15);

      setState(STATE_LOADING);

      int
         y = 160 - lineHeight,
         w = 176,
         h = (lineHeight << 1) + 4;
      menuWidth = w;

      drawTitleBar(y - 2, h);
      drawText(strings.strings[61], 120, y, Graphics.TOP | Graphics.HCENTER,
         COLOR_WHITE);
      drawText(strings.strings[12 + eventIndex], 120, y + lineHeight,
         Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);

      refreshScreen();

      Engine.loadImage(21);
      Engine.activeEvent = null;
      sequenceIndex = 0;
   }


   /**
    * Frees the effect sounds and, for Engine screens 2, 3 and 4, drops the matching Engine data
    * field before asking for garbage collection.
    */
   public static final void releaseResources() {
      Engine.clearKeys();
      releaseSounds();
      switch(Engine.screen) {
         case 2:
            Engine.menuData = null;
            break;

         case 3:
            Engine.animData = null;
            break;

         case 4:
            Engine.helpData = null;
            break;

      }
      System.gc();
   }


   /**
    * previousScreen keeps the screen that was under the first popup. Opening a popup over a popup
    * (screen 8) leaves it alone, so closing returns past both.
    */
   public static final void setMode(byte menuMode) {
      entries.removeAllElements();

      if(Engine.screen != 8) {
         previousScreen = Engine.screen;
      }
      Engine.screen = 8;

      // A zero size makes paintMenu grow the panel from nothing; the previous popup's cursor and
      // count of selectable entries are also reset.
      panelHeightCur = panelWidthCur = panelHeight = 0;
      panelWidth = 0;

      panelOpen = false;
      GameScreen.menuMode = menuMode;
      cursor = 0;
      highlightCount = 0;
   }


   /**
    * The entry's position in entries indexes entryHighlight; only highlighted entries can be
    * selected.
    */
   public static final void addEntry(String item, boolean highlight) {
      entries.addElement(item);
      entryHighlight[entries.size() - 1] = highlight;
      if(highlight) {
         highlightCount += 1;
      }
   }


   /**
    * Called every frame while a popup is up. It draws the box at its current eased size and the
    * text laid out for the final height, so the text stays still while the clip grows around it.
    * Once the panel is open it also handles the keys.
    */
   public static final void paintMenu(Graphics g) {
      graphics = g;

      int
         size;

      if((size = entries.size()) > 0) {
         byte
            highlightIndex = 0;

         // Final height is the rows plus 16 pixels of margin; 3 entries at lineHeight 20 give 76.
         panelHeight = ((size * lineHeight) + 8) + 8;

         // Draw the menu box.
         int
            x,
            y,
            width = panelWidthCur >> 16,
            height = panelHeightCur >> 16;

         x = (240 - width) >> 1;
         y = (320 - height) >> 1;
         drawBox(x, y, width, height);
         x++;
         y++;

         graphics.setClip(x, y, width - 2, height - 2);

         // Draw the menu items.
         int
            textY = (320 - panelHeight) >> 1;

         textY += 5;

         for(int i = 0; i < entries.size(); i++) {
            String
               s = (String)entries.elementAt(i);
            int
               w = font.stringWidth(s),
               textX,
               color;

            // The panel widens to the widest entry. The instructions popup keeps the fixed 220 set
            // by showEventInstructions so that paging can't change its width.
            if(menuMode != MODE_INSTRUCTIONS && w > panelWidth) {
               panelWidth = w;
            }
            textX = (240 - w) >> 1;

            // Continue popup entries 2 and 3 (the skill heading and skill name) are yellow.
            // Instructions entry 8, the paging line, is cyan.
            if(menuMode == MODE_CONTINUE && (i == 2 || i == 3)) {
               color = 0xffe000;
            } else if(menuMode == MODE_INSTRUCTIONS && i == 8) {
               color = 0x00ffff;
            } else {
               color = COLOR_WHITE;
            }
            if(entryHighlight[i]) {
               // An 8 pixel gap goes before the first selectable entry. cursor is compared with
               // highlightIndex, which counts selectable entries only.
               if(highlightIndex == 0) { textY += 8; }
               if(cursor == highlightIndex) {
                  color = highlightColor;
               }
               highlightIndex++;
            }
            drawText(s, textX, textY, Graphics.TOP | Graphics.LEFT, color);

            textY += lineHeight;
         }

         if(menuMode == MODE_CONTINUE) {
            // The continue popup draws the current player's skill frame from image 36 in its two
            // blank rows, clipped to 48 pixels from x 96.
            int
               imageY = textY - (((lineHeight * 3) - 4) + 8);
            if(x < 96) { x = 96; }
            if(width > 48)  { width = 48; }

            graphics.setClip(x, y, width, height);
            graphics.drawImage(Engine.images[36],
               96 - (profileSkill[profileIndex] * 48), imageY,
               Graphics.TOP | Graphics.LEFT);
         }

         int
            t;

         // Width and height each close a quarter of the gap per frame in 16.16 fixed point. For a
         // 150 pixel target the first width step is 37.5 pixels, and the panel counts as open once
         // a step is under one pixel (65536).
         t = (((panelWidth + 12) << 16) - panelWidthCur) >> 2;
         panelWidthCur += t;
         panelHeightCur += (((panelHeight) << 16) -
            panelHeightCur) >> 2;
         if(t < 65536) {
            panelOpen = true;
         }

         if(panelOpen) {
            // Handle paging through the text lines.
            if(menuMode == MODE_INSTRUCTIONS) {
               // Pages 8 lines at a time, matching the 8 entries filled by showEventInstructions
               // and refreshLines.
               if(Engine.keyPressed(16) && scrollOffset > 0) {
                  scrollOffset -= 8;
                  refreshLines();
               } else if(Engine.keyPressed(32) && scrollOffset < lines.size() -
                  8) {
                  scrollOffset += 8;
                  refreshLines();
               }
            }

            // Handle menu items.
            if(Engine.keyPressed(256)) {
               // Handle return key behavior.
               switch(menuMode) {
                  case MODE_QUIT:
                     if(previousScreen == 7) {
                        showTitleMenu(savedCursor);
                     }
                     break;

                  case MODE_DELETE_PROFILE:
                     showPlayersList(savedCursor);
                     break;

                  case MODE_NO_PROFILES:
                     showProfiles();
                     break;

                  case MODE_NO_EVENTS:
                     showEventMenu();
                     cursor = 6;
                     break;

                  case MODE_PLAYER_EXISTS:
                     startNameEntry(false);
                     break;
               }
               if(previousScreen == 7) {
                  paint(graphics);
               }
            } else if(Engine.keyPressed(512)) {
               switch(menuMode) {
                  case MODE_TRY_AGAIN:
                     // Cursor 0 re-enters the event screen; the other choice frees the event's
                     // resources and returns to the play menu.
                     if(cursor == 0) {
                        Engine.enterScreen(previousScreen);
                        break;
                     }
                     releaseResources();
                     showPlayMenu(0);
                     break;

                  case MODE_EVENT_OVER:
                     if(playMode == PLAY_PRACTICE) {
                        showTryAgain();
                        break;
                     }
                     // The finished player's score is kept for the results. When no selected
                     // profile follows, the resources are freed and the round results are shown;
                     // otherwise the event restarts for the next player.
                     profileResults[profileIndex] = Engine.score;
                     // Move on to the next selected player.
                     do {
                        profileIndex++;
                     } while(profileIndex < 6 && !profileSelected[profileIndex]);
                     if(profileIndex == 6) {
                        releaseResources();
                        showResults(false);
                        break;
                     }
                     Engine.enterScreen(previousScreen);
                     break;

                  case MODE_PAUSED:
                     // Cursor 0 resumes, cursor 1 opens the instructions popup for this event, and
                     // the last choice asks to quit.
                     if(cursor == 0) {
                        Engine.screen = previousScreen;
                        Engine.resume();
                        break;
                     }
                     if(cursor == 1) {
                        showEventInstructions();
                        break;
                     }
                     showQuit();
                     break;

                  case MODE_QUIT:
                     if(previousScreen == 7) {
                        // From a menu, cursor 0 starts the closing intro without audio, which ends
                        // the game after 5000 ms; the other choice reopens the title menu on its
                        // saved row.
                        if(cursor == 0) {
                           startIntro(false);
                           Engine.screen = 7;
                           stateStart = System.currentTimeMillis();
                        } else {
                           showTitleMenu(savedCursor);
                        }
                        paint(graphics);
                        break;
                     }
                     // During an event, cursor 0 drops the event's resources and returns to the
                     // title menu; the other choice unpauses.
                     if(cursor == 0) {
                        releaseResources();
                        showTitleMenu(TITLE_PLAY);
                        break;
                     }
                     Engine.setPaused(false);
                     break;

                  // Returns to the event screen and repaints the whole screen that the popup
                  // covered.
                  case MODE_CONTINUE:
                     Engine.screen = previousScreen;
                     Engine.repaintArea(0, 0, 240, 320);
                     break;

                  case MODE_GAME_PROMPT:
                     Engine.confirm();
                     break;

                  case MODE_DELETE_PROFILE:
                     if(cursor == 0) {
                        deleteProfile(savedCursor);
                     } else {
                        showPlayersList(savedCursor);
                     }
                     paint(graphics);
                     break;

                  case MODE_NO_PROFILES:
                     showProfiles();
                     paint(graphics);
                     break;

                  case MODE_NO_EVENTS:
                     showEventMenu();
                     cursor = 6;
                     paint(graphics);
                     break;

                  case MODE_PLAYER_EXISTS:
                     startNameEntry(false);
                     paint(graphics);
                     break;

                  // Frees the wrapped text and unpauses the event.
                  case MODE_INSTRUCTIONS:
                     lines = null;
                     System.gc();
                     Engine.setPaused(false);
                     break;

               }
            }
            // Keys 64 and 128 move among the selectable entries only, wrapping at both ends.
            if(highlightCount > 0) {
               if(Engine.keyPressed(64)) {
                  if(cursor == 0) {
                     cursor = highlightCount - 1;
                  } else {
                     cursor -= 1;
                  }
               } else if(Engine.keyPressed(128)) {
                  if(cursor == highlightCount - 1) {
                     cursor = 0;
                  } else {
                     cursor += 1;
                  }
               }
            }
         }
      }
   }


   public static final void showTryAgain() {
      setMode(MODE_TRY_AGAIN);
      addEntry(strings.strings[74], false);
      addEntry(strings.strings[76], true);
      addEntry(strings.strings[77], true);
   }


   /**
    * Only shown between players of a multi-player game, not in practice. The two blank entries
    * leave room for the skill image that paintMenu draws, and entries 2 and 3 are colored yellow
    * there.
    */
   public static final void showContinue() {
      if(playMode != PLAY_PRACTICE) {
         if(playedCount > 1) {
						setMode(MODE_CONTINUE);
						addEntry(strings.strings[75], false);
            drawProfileName();
						addEntry(strings.strings[114], false);
						addEntry(strings.strings[41 + profileSkill[profileIndex]], false);
						addEntry("", false);
						addEntry("", false);
						addEntry(strings.strings[78], true);
         }
      }
   }


   /**
    * Requires at least one selected profile; the loop has no bound of its own.
    */
   private static void findFirstSelected() {
      profileIndex = 0;
      while(!profileSelected[profileIndex]) {
         profileIndex++;
      }
   }


   public static final void drawProfileName() {
      addEntry(charsToString(profileNames[profileIndex]), false);
   }


   /**
    * Ranks the selected profiles by result, best first, giving tied players the same place. For
    * one event it shows each score and awards points; for the final standings it ranks by total
    * points.
    */
   private static void showResults(boolean finalStandings) {
      int
         count = 0;

      Engine.loadImage(15);
      Engine.loadImage(16);

      if(finalStandings) {
         setState(STATE_FINAL_STANDINGS);
      } else {
         setState(STATE_ROUND_RESULTS);
      }

      if(finalStandings) {
         showMessage(strings.strings[89]);

         // Copying points into profileResults lets the same sort and place logic rank totals.
         for(int i = 0; i < 6; i++) {
            profileResults[i] = profilePoints[i];
         }
      } else {
         showMessage(strings.strings[90] + " " +
            strings.strings[12 + eventIndex]);
      }

      menuWidth = 242 - 6;

      int[]
         order = new int[6];

      for(int i = 0; i < 6; i++) {
         if(profileSelected[i]) {
            order[count] = i;
            count++;
         }
      }

      boolean
         doAgain = true;

      int
         t;
      // Sort the players by result, best first.
      while(doAgain) {
         doAgain = false;
         for(int i = 0; i < count - 1; i++) {
            if(profileResults[order[i]] < profileResults[order[i + 1]]) {
               doAgain = true;
               t = order[i];
               order[i] = order[i + 1];
               order[i + 1] = t;
            }
         }
      }

      // Rows are lineHeight + 1 apart and the block is centered; the column headings go one row
      // above.
      int
         y = (320 - (count * (1 + lineHeight))) >> 1,
         index = 0,
         color,
         tiedCount = 1;

      Engine.resetClip();

      drawText(strings.strings[91], 2 + 2, y - lineHeight - 2, Graphics.TOP |
         Graphics.LEFT, COLOR_WHITE);
      if(!finalStandings) {
         drawText(strings.strings[23], 120,
            y - lineHeight - 2, Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);
      }
      drawText(strings.strings[92], (240 - 6) + 2,
         y - lineHeight - 2, Graphics.TOP | Graphics.RIGHT, COLOR_WHITE);

      for(int i = 0; i < count; i++) {
         int
            profile = order[i];

         // A zero result forces place index 3, worth 0 points. Results are sorted best first and
         // the index only grows, so every following row is a zero result too.
         if(profileResults[profile] == 0) {
            index = 3;
         }

         color = rowColors[index];

         drawTitleBar(y - 1, lineSpacing);

         drawText(charsToString(profileNames[profile]), 2 + 2, y,
            Graphics.TOP | Graphics.LEFT, color);
         if(finalStandings) {
            drawText(String.valueOf(profilePoints[profile]),
               (240 - 6) + 2, y, Graphics.TOP | Graphics.RIGHT, color);
         } else {
            // The third event keeps scores in tenths, so 58 shows as 5.8.
            if(eventIndex == 2) {
               drawText((profileResults[profile] / 10)
                  + "." + (profileResults[profile] % 10),
                  120, y, Graphics.TOP | Graphics.HCENTER, color);
            } else {
               drawText(String.valueOf(profileResults[profile]),
                  120, y, Graphics.TOP | Graphics.HCENTER, color);
            }
            // Points are added only on the per-event screen; the final standings only show the
            // sums.
            profilePoints[profile] += pointValues[index];
            drawText(String.valueOf(pointValues[index]),
               (240 - 6) + 2, y, Graphics.TOP | Graphics.RIGHT, color);

         }
         // Tied players share a place.
         if(i < count - 1 && profileResults[profile] ==
            profileResults[order[i + 1]]) {
            tiedCount += 1;
         } else {
            index += tiedCount;
            if(index > 3) {
               index = 3;
            }
            tiedCount = 1;
         }

         y += lineHeight + 1;
      }
      playSound(0);
   }


   /**
    * Select is ignored for the first 1000 ms of the screen. Single-event games return to the play
    * menu; otherwise the next event starts, and after the last one come the final standings.
    */
   private static void roundResultUpdate() {
      if(Engine.keyPressed(512) && (Engine.now - stateStart) > 1000) {
         if(playMode == PLAY_ONE_EVENT) {
            showPlayMenu(0);
            return;
         }

         // Resets profileIndex so the next event begins with the first selected player.
         findFirstSelected();
         if(playMode == PLAY_ALL_EVENTS) {
            eventIndex++;
         } else {
            // Multi-event games skip to the next selected event; all-events games take the six in
            // order.
            do {
               eventIndex += 1;
            } while(eventIndex < 6 && !eventSelected[eventIndex]);
         }

         if(eventIndex < 6) {
            startRound();
         } else {
            int
               eventCount = 0;

            for(int i = 0; i < 6; i++) {
               if(eventSelected[i]) {
                  eventCount++;
               }
            }
            // Final standings appear only when more than one event was played; a single selected
            // event returns straight to the play menu.
            if(eventCount > 1 || playMode == PLAY_ALL_EVENTS) {
               showResults(true);
            } else {
               showPlayMenu(0);
            }
         }
      }
   }


   private static void finalStandingsUpdate() {
      if(Engine.keyPressed(512)) {
         if((Engine.now - stateStart) > 1000) {
            showPlayMenu(0);
         }
      }
   }


   /**
    * Called while a popup is being built: a new personal best adds the text at strings 96, and one
    * that also beats the event record adds strings 97 and takes over the record. A tie changes
    * nothing, and every change is saved.
    */
   public static final void recordScore() {
      if(playMode != PLAY_PRACTICE) {
         if(Engine.score > profileBest[profileIndex][eventIndex]) {
            profileBest[profileIndex][eventIndex] = Engine.score;
            if(Engine.score > bestScores[eventIndex]) {
               addEntry(strings.strings[97], false);
               bestScores[eventIndex] = Engine.score;
               for(int i = 0; i < 8; i++) {
                  bestNames[eventIndex][i] = profileNames[profileIndex][i];
               }
            } else {
               addEntry(strings.strings[96], false);
            }
            saveRecords();
         }
      }
   }


   /**
    * Draws the header in a small bold font and the six rows in a medium font, then restores the
    * main font. The rows show the overall records with holder names for slot 6, or the profile's
    * own bests.
    */
   private static void drawHighScores() {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
         Font.STYLE_BOLD, Font.SIZE_SMALL));

      setState(STATE_HIGH_SCORE_VIEW);

      if(viewSlot == 6) {
         showMessage(strings.strings[98]);
      } else {
         showMessage(strings.strings[94] + ": " +
            charsToString(profileNames[viewSlot]));
      }

      // Centering assumes rows of lineHeight + 3, though rows advance by lineHeight + 1.
      int
         y = (320 - (6 * (3 + lineHeight))) >> 1;

      menuWidth = 242 - 6;

      graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
         Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

      for(int i = 0; i < 6; i++) {
         drawTitleBar(y - 1, lineSpacing);
         drawText(strings.strings[12 + i], 2 + 1, y, Graphics.TOP |
            Graphics.LEFT, COLOR_WHITE);
         if(viewSlot == 6) {
            drawText(charsToString(bestNames[i]), 120 + 16, y,
               Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);
            if(i == 2) {
               drawText((bestScores[i] / 10) + "." +
                  (bestScores[i] % 10), 237, y, Graphics.TOP | Graphics.RIGHT, COLOR_WHITE);
            } else {
               drawText(String.valueOf(bestScores[i]), 237, y,
                  Graphics.TOP | Graphics.RIGHT, COLOR_WHITE);
            }
         } else {
            if(i == 2) {
               drawText((profileBest[viewSlot][i] / 10) + "." +
                  (profileBest[viewSlot][i] % 10),
                  237, y, Graphics.TOP | Graphics.RIGHT, COLOR_WHITE);
            } else {
               drawText(String.valueOf(profileBest[viewSlot][i]),
                  237, y, Graphics.TOP | Graphics.RIGHT, COLOR_WHITE);
            }
         }
         y += lineHeight + 1;
      }
      graphics.setFont(font);
   }


   /**
    * Left and right cycle through the views. With 3 profiles, right goes 6, 0, 1, 2 and back to 6,
    * and left from 6 goes to the last profile. Arrows appear only when a profile exists.
    */
   private static void highScoreViewUpdateSlots() {
      int
         s = viewSlot;

      if(profileCount > 0) {
         drawText("<", 6, 4, Graphics.TOP | Graphics.LEFT, highlightColor);
         drawText(">", 240 - 6, 4, Graphics.TOP | Graphics.RIGHT,
            highlightColor);
      }
      if(Engine.keyPressed(512)) {
         // Select returns to the play menu on its high scores row.
         showPlayMenu(4);
      } else if(Engine.keyPressed(16)) {
         if(s >= 6) {
            if(profileCount > 0) {
               s = profileCount - 1;
            }
         } else {
            if(s > 0) {
               s--;
            } else {
               s = 6;
            }
         }
      } else if(Engine.keyPressed(32)) {
         if(s >= 6) {
            if(profileCount > 0) {
               s = 0;
            }
         } else {
            s++;
            if(s == profileCount) {
               s = 6;
            }
         }
      }

      if(s != viewSlot) {
         viewSlot = (short)s;
         drawHighScores();
      }
   }


   /**
    * The prompt text depends on whether the popup was opened from a menu screen (screen 7) or from
    * an event. Cursor 1 preselects the second choice.
    */
   private static void showQuit() {
      setMode(MODE_QUIT);
      if(previousScreen == 7) {
         addEntry(strings.strings[83], false);
      } else {
         addEntry(strings.strings[82], false);
      }
      addEntry(strings.strings[84], false);
      addEntry(strings.strings[76], true);
      addEntry(strings.strings[77], true);
      cursor = 1;
   }


   /**
    * Stops at the first 0 char, so a full name gives all 8 chars and an empty slot gives an empty
    * string.
    */
   private static String charsToString(char[] chars) {
      int
         length = 0;
      for(int i = 0; i < chars.length; i++) {
         if(chars[i] == 0) {
            break;
         }
         length++;
      }
      return String.valueOf(chars, 0, length);
   }


   /**
    * Moves every later profile down one slot, clears the slot freed at the end and saves. Deleting
    * slot 1 of 4 moves slots 2 and 3 into 1 and 2 and clears 3. The overall records in bestNames
    * are left as they are.
    */
   private static void deleteProfile(int slot) {
      // Shift the following profiles down over the deleted one.
      for(; slot < profileCount - 1; slot++) {
         profileSelected[slot] = profileSelected[slot + 1];
         for(int j = 0; j < 8; j++) {
            profileNames[slot][j] = profileNames[slot + 1][j];
         }
         profileSkill[slot] = profileSkill[slot + 1];
         for(int j = 0; j < 6; j++) {
            profileBest[slot][j] = profileBest[slot + 1][j];
         }
      }
      profileNames[slot][0] = 0;
      profileSelected[slot] = false;
      profileCount--;
      saveRecords();
      if(profileCount == 0) {
         showProfiles();
         return;
      }
      showPlayersList(-1);
   }


   private static void showLines(int mode) {
      setState(STATE_VIEW_INSTRUCTIONS);

      wrapText(strings.strings[115 + mode], 238);
      pageIndex = 0;
      // pageCount ends as the index of the last page. With 14 rows, 30 lines give 2 (pages 0 to 2)
      // and 28 lines give 2 - 1 = 1 (pages 0 and 1).
      pageCount = (lines.size() / rowsPerPage);
      if((lines.size() % rowsPerPage) == 0) {
         pageCount--;
      }
      drawLines();
   }


   /**
    * Back reopens the instructions menu on the saved row and frees the text; keys 16 and 32 turn
    * pages when there is more than one.
    */
   private static final void scrollUpdate() {
      if(Engine.keyPressed(256)) {
         showInstructionsMenu(savedCursor);
         lines = null;
         System.gc();
         return;
      }

      if(pageCount > 0) {
         if(pageIndex > 0 && Engine.keyPressed(16)) {
            pageIndex--;
            drawLines();
         } else if(pageIndex < pageCount && Engine.keyPressed(32)) {
            pageIndex++;
            drawLines();
         }
      }
   }


   /**
    * Repaints the background and the current page. A cyan paging line shows arrows only toward
    * pages that exist.
    */
   private static final void drawLines() {
      int
         index = pageIndex * rowsPerPage,
         y = 2;
      Engine.resetClip();
      graphics.drawImage(Engine.images[15], 0, 0, Graphics.TOP |
         Graphics.LEFT);
      for(int i = 0; index + i < lines.size() && i < rowsPerPage; i++) {
         drawText((String)lines.elementAt(index + i), 120, y, Graphics.TOP |
            Graphics.HCENTER, COLOR_WHITE);
         y += lineHeight;
      }
      if(pageCount > 0) {
         String
            more = "";

         if(pageIndex > 0) {
            more = "< ";
         }
         more += strings.strings[102];
         if(pageIndex < pageCount) {
            more += " >";
         }
         drawText(more, 120, y, Graphics.TOP | Graphics.HCENTER, 0x00ffff);
      }
   }


   /**
    * Slot TITLE_SOUND starts null and is filled with the on or off label to match soundOn.
    */
   private static void showTitleMenu(int selection) {
      Engine.loadImage(0);
      Engine.loadImage(15);
      Engine.loadImage(16);
      setState(STATE_TITLE_MENU);
      cursor = selection;
      menuItems = new String[] {
         strings.strings[8],
         strings.strings[9],
         strings.strings[10],
         null,
         strings.strings[11] };
      if(soundOn) {
         menuItems[TITLE_SOUND] = strings.strings[100];
      } else {
         menuItems[TITLE_SOUND] = strings.strings[101];
      }
      playSound(0);
   }


   /**
    * Lists the six events and the extra item at strings 110; showLines maps each row to strings
    * 115 onward.
    */
   private static void showInstructionsMenu(int selection) {
      setState(STATE_INSTRUCTIONS_MENU);
      menuItems = new String[] {
         strings.strings[12],
         strings.strings[13],
         strings.strings[14],
         strings.strings[15],
         strings.strings[16],
         strings.strings[17],
         strings.strings[110] };

      cursor = selection;
   }


   /**
    * Splits s into lines no wider than width pixels, breaking at spaces and at each newline. next
    * is where the current line starts and space is the index just past the last space that still
    * fits. A word that makes the line too wide ends the line before that space. A word wider than
    * the whole width stays alone on its line. Once no space remains, the rest of the text becomes
    * the last line.
    */
   private static void wrapText(String s, int width) {
      int
         wordEnd,
         space = 0,
         length = s.length(),
         next = 0,
         newLine = s.indexOf("\n", 0);

      lines = new Vector();

      while(next < length) {
         if(space >= length) {
            lines.addElement(s.substring(next, space));
            next = length;
            continue;
         }
         wordEnd = s.indexOf(" ", space);
         if(wordEnd == -1) {
            wordEnd = length - 1;
         }
         // A newline comes before the next word ends: the line is cut at it, after first splitting
         // at the last fitting space if the text up to the newline is too wide.
         if(newLine != -1 && wordEnd > newLine) {
            if(font.stringWidth(s.substring(next, newLine)) > width) {
               lines.addElement(s.substring(next, space - 1));
               next = space;
            }
            lines.addElement(s.substring(next, newLine));
            space = newLine + 1;
            next = space;
            newLine = s.indexOf("\n", next);
            continue;
         }
         if(font.stringWidth(s.substring(next, wordEnd)) > width) {
            if(space == next) {
               space = wordEnd;
            }
            lines.addElement(s.substring(next, space - 1));
            next = space;
            continue;
         }
         space = wordEnd + 1;
      }
   }


   /**
    * Wraps the credits text with the version from CGames into lines; creditsUpdate scrolls them.
    */
   private static void showCredits() {
      setState(STATE_VIEW_CREDITS);
      wrapText(strings.strings[111] + "\n" + strings.strings[112] +
         " " + CGames.version + "\n\n" +
         strings.strings[103], 238);
   }


   /**
    * Holds still for 3000 ms, then scrolls one pixel every 128 ms inside a clip from y 20 to 300.
    * Holding key 128 skips the pause and moves 400 ms further each frame; back or the end of the
    * timer returns to the title menu.
    */
   private static void creditsUpdate() {
      if(Engine.keyPressed(256)) {
         lines = null;
         System.gc();
         showTitleMenu(TITLE_CREDITS);
         return;
      }
      if(Engine.keyHeld(128)) {
         if((Engine.now - stateStart) < 3000) {
            stateStart = Engine.now - 3000;
         }
         stateStart -= 400;
      }
      int
         t = 0,
         y;

      graphics.setClip(0, 20, 240, 320 - 40);
      graphics.drawImage(Engine.images[16], 0, 0, Graphics.TOP |
         Graphics.LEFT);
      t = ((int)(Engine.now - stateStart)) - 3000;
      // Scroll distance in ms: 40 lines at lineHeight 20 need 800 - 268 = 532 px, so 532 << 7 =
      // 68096 ms. The screen returns to the title menu 10000 ms after the end.
      y = (lines.size() * lineHeight) - 268;
      if(y < 0) {
         y = 0;
      } else {
         y <<= 7;
      }
      if(t > (y + 10000)) {
         lines = null;
         System.gc();
         showTitleMenu(TITLE_CREDITS);
         return;
      }

      if(t > y) {
         t = y;
      }
      y = 30;

      if(t >= 0) {
         y -= t >> 7;
      }
      for(int i = 0; y < 300 && i < lines.size(); i++, y += lineHeight) {
         if(y > -lineHeight) {
            drawText((String)lines.elementAt(i), 120, y, Graphics.TOP |
               Graphics.HCENTER, COLOR_WHITE);
         }
      }
   }


   /**
    * True for the startup intro and false for the closing one, which shows fixed text and ends the
    * game after 5000 ms.
    */
   private static boolean
      openingIntro;

   private static int
      introX;


   /**
    * Starts the intro text state. The closing intro (audio false) stops the title tune first.
    */
   private static void startIntro(boolean audio) {
      openingIntro = audio;
      introX = 240;
      state = STATE_INTRO_TEXT;
      Engine.loadImage(33);
      Engine.loadImage(34);
      if(!audio) {
         stopMusic();
      }
      stateStart = System.currentTimeMillis();
   }


   /**
    * In the opening intro introX slides from 240 leftward one pixel every 16 ms; the intro ends
    * after 8000 ms or on key 512. Image 34 is drawn as a 35 pixel top strip whose left piece
    * slides in, then as a lower part revealed through a widening centered window.
    */
   private static void introUpdate() {
      long
         time = System.currentTimeMillis() - stateStart;

      if(!openingIntro) {
         introX = -120;
         if(time > (3000 + 2000)) {
            CGames.running = false;
         }
      } else if(time > 8000 || Engine.keyPressed(512)) {
         Engine.clearKeys();
         endIntro();
         return;
      } else {
         introX = (int)(240 - (time >> 4));
      }

      int
         chimpy = Engine.images[34].getHeight(),
         chimpy2 = chimpy - 35,
         chimpyY = (320 - chimpy) >> 1,
         chimpyX = (240 - Engine.images[34].getWidth()) >> 1,
         chimpyEndX = chimpyX + Engine.images[34].getWidth() - 9;

      graphics.setColor(COLOR_BLACK);
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(Engine.images[33], 120, 160,
         Graphics.VCENTER | Graphics.HCENTER);

      if(!openingIntro) {
         graphics.setColor(COLOR_WHITE);
         graphics.setFont(font);
         graphics.drawString("games.example/arcade", 120, 280,
            Graphics.BOTTOM | Graphics.HCENTER);
         graphics.drawString("\u00a92005 Example Studio", 120, 80,
            Graphics.TOP | Graphics.HCENTER);
      }

      // While the slider is right of its resting x, the strip is drawn in two clips: the fixed
      // part from introX + 37 to its end and the 37 pixel piece at introX.
      if(introX > chimpyX) {
         graphics.setClip(introX + 37, chimpyY, chimpyEndX - (introX + 37), 35);
         graphics.drawImage(Engine.images[34], chimpyX, chimpyY,
            Graphics.TOP | Graphics.LEFT);
         graphics.setClip(introX, chimpyY, 37, 35);
         graphics.drawImage(Engine.images[34], introX, chimpyY,
            Graphics.TOP | Graphics.LEFT);
         return;
      }
      graphics.setClip(0, chimpyY, 240, 35);
      graphics.drawImage(Engine.images[34], chimpyX, chimpyY,
         Graphics.TOP | Graphics.LEFT);

      // introX now holds how far the slider has passed its resting x, and this serves as the
      // half-width of the reveal window. The closing intro's -120 always gives at least 120, so
      // the whole image shows there.
      introX = chimpyX - introX;

      if(introX >= 120) {
         graphics.setClip(0, chimpyY + 35, 240, chimpy2);
      } else {
         int
            x = (120 - introX);
         graphics.setClip(x, chimpyY + 35, introX << 1, chimpy2);
         graphics.setColor(COLOR_WHITE);
         graphics.fillRect(x + (introX << 1) - 1, chimpyY + 35, 1, chimpy2);
         graphics.fillRect(x, chimpyY + 35, 1, chimpy2);
      }

      graphics.drawImage(Engine.images[34], chimpyX, chimpyY,
         Graphics.TOP | Graphics.LEFT);
   }


   /**
    * Index 0 is the title tune, which loops and is reloaded if stopMusic released it; other
    * indexes play once. A call does nothing while the tune is already current or sound is off.
    */
   public static final void playSound(int index) {
      if(soundOn) {
         if(index == 0) {
            if(currentSound == 0) {
               return;
            }
            if(players[0] == null) {
               loadSound(0);
            }
         }
         int
            i;
         for(i = 0; index != soundIndex[i]; i++){
         }
         if(currentSound > 0) {
            int state = players[currentSound].getState();
            System.out.println("Sound state:"+state);
            System.out.println("-");
            // While an effect is still playing, the new one is dropped.
            if(state == Player.STARTED) {
            return;
            }
            currentSound = -1;
         }
         if(players[i] != null) {
            try {
               currentSound = i;
               if(index != 0) {
                  players[i].setLoopCount(1);
               } else {
                  players[i].setLoopCount(-1);
               }
            } catch (Exception e) {
            }
            try {
               players[i].start();
            } catch(Exception e) {
            }
         }
      }
   }


   /**
    * Stops and frees the title tune player, waiting 500 ms between stop and deallocate;
    * playSound(0) reloads it later.
    */
   public static final void stopMusic() {
      if(players[0] != null) {
         currentSound = -1;
         try{
            players[0].stop();
            try {
               Thread.sleep(500);
            } catch(Exception e) {
            }
            players[0].deallocate();
            players[0] = null;
         } catch(Exception e) {
         }
      }
   }


   /**
    * Stops whichever player is current and marks none as playing; errors from stop are ignored.
    */
   public static final void stopAllSound() {
      if(currentSound != -1) {
         try{
            players[currentSound].stop();
         } catch(Exception e) {
         }
      }
      currentSound = -1;
   }


   /**
    * Blocks for 750 ms in sleeps around each load. It returns false when creating the player
    * fails, so STATE_LOADING retries that entry next frame. With sound off it returns true at
    * once, so loading carries on without sounds.
    */
   public static final boolean loadSound(int index) {
      if(soundOn) {
         boolean
            success = false;
         stopAllSound();

         try {
            Thread.sleep(500);
         } catch(Exception e){
            System.out.println("loadFX: "+e.toString());
         }
         try {
            System.out.println("loadFX "+index+": "+soundFiles[index]+".mid");
            InputStream
				stream = CGames.canvas.getClass().getResourceAsStream(
               "/"+soundFiles[index]+".mid");
            int
               i;

            // Slot 0 is always the title tune; each effect takes the next slot from 1 up once it
            // loads, until releaseSounds resets soundCount to 1.
            if(index != 0) {
               soundIndex[soundCount]  =index;
               i = soundCount;
            } else {
               soundIndex[0] = 0;
               i = 0;
            }
            players[i] = Manager.createPlayer(stream, "audio/midi");
            players[i].realize();
            players[i].prefetch();
            if(i==0) {
               // Only the title tune's player gets its volume set, to level 50.
               volumeControl = (VolumeControl)(
                  (Controllable)players[i]).getControl(
                  "javax.microedition.media.control.VolumeControl");
               volumeControl.setLevel(50);
               }
            if(i != 0) {
               soundCount++;
            }
            success = true;
         } catch(Exception e) {
            System.out.println("Midi failed:"+e.toString());
         }
         try{
            Thread.sleep(250);
         } catch(Exception e) {
            System.out.println("loadFX: "+e.toString());
         }
         return success;
      }
      return true;
   }


   /**
    * Frees every effect player from slot 1 up, keeps the title tune in slot 0 and makes slot 1 the
    * next free one.
    */
   private static final void releaseSounds() {
      // i=1 skips "title_tune_major" for players index and soundIndex.
      for(int i = 1; i < soundCount; i++) {
         try {
            players[i].stop();
            players[i].deallocate();
            players[i] = null;
         } catch(Exception e) {
         }
      }
      System.gc();
      stopAllSound();
      soundCount = 1;
   }


   /**
    * Loads the splash image 35 and gives STATE_INTRO_VIDEO a fresh start time for its 4000 ms
    * limit.
    */
   private static final void endIntro() {
      Engine.loadImage(35);
      state = STATE_INTRO_VIDEO;
      stateStart = Engine.now;
   }


   /**
    * Draws the yellow header on a 232 pixel bar at the top, then zeroes menuWidth so handleMenu
    * measures the menu again. On the high score view the text is shifted right by one pixel per
    * character.
    */
   private static final void showMessage(String s) {
      menuWidth = 242 - 6 - 4;
      drawTitleBar(3, lineSpacing);
      if(state == STATE_HIGH_SCORE_VIEW) {
         drawText(s, 120 + s.length(), 4, Graphics.TOP | Graphics.HCENTER, 0xffe000);
      } else {
         drawText(s, 120, 4, Graphics.TOP | Graphics.HCENTER, 0xffe000);
      }
      menuWidth = 0;
      message = s;
   }


   /**
    * Uses strings.languageNames as the rows; the chosen row index goes to loadLanguage and picks
    * the footer labels.
    */
   private static final void showLanguageMenu() {
      Engine.screen = 7;
      Engine.loadImage(15);
      Engine.loadImage(16);
      setState(STATE_SELECT_LANGUAGE);
      cursor = 0;
      menuItems = strings.languageNames;
   }


   /**
    * Shows the first 8 wrapped lines as entries 0 to 7, so the text is expected to wrap to at
    * least 8 lines. Longer text adds a paging line as entry 8, which refreshLines keeps current.
    */
   private static final void showEventInstructions() {
      scrollOffset = 0;
      setMode(MODE_INSTRUCTIONS);

      panelWidth = 220;

      wrapText(strings.strings[115 + eventIndex], 220);
      for(int i = 0; i < 8; i++) {
         addEntry((String)lines.elementAt(i), false);
      }
      if(lines.size() > 8) {
         addEntry(strings.strings[102] + " >", false);
      }
      addEntry(strings.strings[78], true);
      cursor = 0;
   }


   /**
    * Rewrites the 8 text entries from scrollOffset, blanking those past the end, and updates the
    * arrows of the paging line.
    */
   private static final void refreshLines() {
      String
         s;

      for(int i = 0; i < 8; i++) {
         int
            index = i + scrollOffset;

         if(index < lines.size()) {
            s = (String)lines.elementAt(index);
            entries.setElementAt(s, i);
         } else {
            entries.setElementAt("", i);
         }
      }
      if(lines.size() > 8) {
         String
            more = "";
         if(scrollOffset > 0) {
            more = "< ";
         }
         more += strings.strings[102];
         if(scrollOffset + 8 < lines.size()) {
            more += " >";
         }
         entries.setElementAt(more, 8);
      }
   }


   /**
    * Leaves the pause message for lastState. The intro states repaint themselves every frame;
    * others redraw the background, the header, then either the menu rows, the text page or the
    * high score table.
    */
   private static final void restoreScreen() {
      Engine.refresh();
      state = lastState;
      if(state == STATE_INTRO_VIDEO || state == STATE_INTRO_TEXT) {
         return;
      }
      stateStart = Engine.now;
      Engine.resetClip();
      graphics.drawImage(Engine.images[15], 0, 0, Graphics.TOP |
         Graphics.LEFT);
      if(state == STATE_PLAY_MENU || state == STATE_TITLE_MENU) {
         graphics.drawImage(Engine.images[0], 120, 8,
            Graphics.TOP | Graphics.HCENTER);
      }
      if(message != null) {
         showMessage(message);
      }
      if(menuItems != null) {
         for(int i = 0; i < itemDirty.length; i++) {
            itemDirty[i] = true;
         }
         handleMenu();
         return;
      }
      if(state == STATE_VIEW_INSTRUCTIONS) {
         drawLines();
         return;
      }
      if(state == STATE_HIGH_SCORE_VIEW) {
         drawHighScores();
      }
   }


   /**
    * Runs when delay counts down to 0: outside the intro it puts up the pause message, and it
    * restarts the state timer.
    */
   private static void resumeScreen() {
      if(state != STATE_INTRO_TEXT && state != STATE_INTRO_VIDEO) {
         drawPaused();
      }
      stateStart = Engine.now;
   }


   /**
    * Fills the screen white and, outside the intro, draws the pause message with its footer and
    * switches to STATE_VIEW_MESSAGE. lastState is only saved when not already showing the message,
    * so repeated calls keep the real state to return to.
    */
   public static final void drawPaused() {
      graphics.setColor(COLOR_WHITE);
      graphics.fillRect(0, 0, 240, 320);
      if(state == STATE_INTRO_TEXT || state == STATE_INTRO_VIDEO) {
         return;
      }
      if(state == STATE_SELECT_LANGUAGE) {
         for(int i = 0; i < itemDirty.length; i++) {
            itemDirty[i] = true;
         }
      }
      Engine.resetClip();
      graphics.drawImage(Engine.images[15], 0, 0, Graphics.TOP |
         Graphics.LEFT);

      int
         y = (320 - lineSpacing) >> 1;
      // The bar width comes from the small font's measure of the message plus 84 pixels, though
      // the text is drawn with the main font.
      menuWidth = smallFont.stringWidth(strings.strings[142]) + 4 + 80;

      drawTitleBar(y, lineSpacing);
      drawText(strings.strings[142], 120, y,
         Graphics.TOP | Graphics.HCENTER, COLOR_WHITE);
      drawText(strings.strings[53], 239, 319,
         Graphics.BOTTOM | Graphics.RIGHT, COLOR_WHITE);

      stateStart = Engine.now;

      if(state != STATE_VIEW_MESSAGE) {
         lastState = state;
         state = STATE_VIEW_MESSAGE;
      }
   }
}
