import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in-process in MicroEmulator and plays it through its keys, as a player does.
 */
final class Game {

   static final int
      UP = -1,
      DOWN = -2,
      LEFT = -3,
      RIGHT = -4,
      FIRE = -5,
      BACK = -7,
      CLEAR = -8;

   static void start() {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
         "--propertiesjad", "CGames.jad", "CGames" });
      waitFor(() -> GameScreen.state == GameScreen.STATE_INTRO_TEXT);
   }

   /** Starts the MIDlet again in the same emulator, so its record store is kept. */
   static void restart() {
      // The old game thread must be gone: a new one shares the same statics. destroyApp stops the
      // display's event thread, so a frame still under way would wait for its repaint for ever;
      // an interrupt ends that wait.
      waitFor(() -> {
         boolean
            gone = true;
         for(Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if(Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().equals("CGames"))) {
               e.getKey().interrupt();
               gone = false;
            }
         }
         return gone;
      });
      GameCanvas
         old = CGames.canvas;
      ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
      waitFor(() -> CGames.canvas != old && GameScreen.state == GameScreen.STATE_INTRO_TEXT);
   }

   static void toLanguageMenu() {
      press(FIRE);
      waitFor(() -> GameScreen.state == GameScreen.STATE_INTRO_VIDEO);
      press(FIRE);
      waitFor(() -> GameScreen.state == GameScreen.STATE_SELECT_LANGUAGE);
   }

   /** From the start to the title menu in the language at that index of the language menu. */
   static void toTitleMenu(int language) {
      toLanguageMenu();
      for(int i = 0; i < language; i++) {
         press(DOWN);
      }
      press(FIRE);
      waitFor(() -> GameScreen.state == GameScreen.STATE_TITLE_MENU);
   }

   /** From the title menu through Play and a way to play (0 to 3) to the players menu. */
   static void toPlayers(int way) {
      press(FIRE);
      for(int i = 0; i < way; i++) {
         press(DOWN);
      }
      press(FIRE);
      waitFor(() -> GameScreen.state == GameScreen.STATE_PROFILE_MENU);
   }

   /** On the players menu, with its cursor on the last item: enters a new player. */
   static void addPlayer(String name, int skillSteps) {
      press(UP);
      if(((String[])field("menuItems")).length > 2) {
         press(UP);
      }
      press(FIRE);
      waitFor(() -> GameScreen.state == GameScreen.STATE_NAME_ENTRY);
      String
         charset = (String)field("charset");
      int
         at = 0;
      for(int i = 0; i < name.length(); i++) {
         if(i > 0) {
            press(RIGHT);
         }
         // A letter key repeats while held, so each press waits out the 200 ms repeat time.
         for(int to = charset.indexOf(name.charAt(i)); at != to; at += at < to ? 1 : -1) {
            press(at < to ? UP : DOWN);
            frames(2);
         }
      }
      press(FIRE);
      for(int i = 0; i < skillSteps; i++) {
         press(RIGHT);
      }
      press(FIRE);
      waitFor(() -> GameScreen.state == GameScreen.STATE_PROFILE_MENU);
   }

   /** Waits until the round results are open and take Select, 1000 ms on. */
   static void roundResults() {
      waitFor(() -> GameScreen.state == GameScreen.STATE_ROUND_RESULTS
         && Engine.now - GameScreen.stateStart > 1000);
   }

   /** Waits until a popup of that kind is open and takes keys. */
   static void popup(int mode) {
      waitFor(() -> Engine.screen == 8 && GameScreen.menuMode == mode);
      frames(20);
   }

   /**
    * Plays one event turn from its start prompt: each move is judged with the marker that many ms
    * into its sweep (300 is the centre). Returns the score.
    */
   static int play(int... moveTimes) {
      popup(5);
      long
         t = frameAt(FIRE, 0);
      for(int time : moveTimes) {
         t = frameAt(FIRE, t + time);
      }
      return Engine.score;
   }

   /**
    * Holds the next frame at its start, then gives it the key and that time (0 keeps its own), so
    * a move is judged where the test wants it. Returns the time the frame ran with.
    */
   static long frameAt(int code, long now) {
      long
         used;
      synchronized(CGames.canvas) {
         long
            t = Engine.frameTime;
         waitFor(() -> Engine.frameTime != t);
         sleep(10);
         if(now != 0) {
            Engine.now = now;
         }
         used = Engine.now;
         CGames.canvas.keyPressed(code);
      }
      frames(1);
      CGames.canvas.keyReleased(code);
      frames(1);
      return used;
   }

   static void press(int... codes) {
      for(int code : codes) {
         CGames.canvas.keyPressed(code);
         frames(2);
         CGames.canvas.keyReleased(code);
         frames(1);
      }
   }

   /** Waits until the game has run n more frames. */
   static void frames(int n) {
      for(int i = 0; i < n; i++) {
         long
            t = Engine.frameTime;
         waitFor(() -> Engine.frameTime != t);
      }
   }

   static void waitFor(BooleanSupplier condition) {
      long
         end = System.currentTimeMillis() + 30000;
      while(!condition.getAsBoolean()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out in state " + GameScreen.state + ", screen "
               + Engine.screen + ", popup " + GameScreen.menuMode);
         }
         sleep(5);
      }
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch(InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   /** Reads a private field of GameScreen. */
   static Object field(String name) {
      try {
         Field
            f = GameScreen.class.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(null);
      } catch(ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** The saved record (layout in the comment over GameScreen.saveRecords). */
   static byte[] record() {
      try {
         RecordStore
            rs = RecordStore.openRecordStore("calgames", false);
         byte[]
            b = rs.getRecord(1);
         rs.closeRecordStore();
         return b;
      } catch(Exception e) {
         throw new AssertionError(e);
      }
   }

   /** A name as the record holds it: 8 bytes from that offset, up to the first zero. */
   static String name(byte[] record, int offset) {
      StringBuilder
         s = new StringBuilder();
      for(int i = offset; i < offset + 8 && record[i] != 0; i++) {
         s.append((char)(record[i] & 0xff));
      }
      return s.toString();
   }

   /** A three-byte score, low byte first. */
   static int score(byte[] record, int offset) {
      return (record[offset] & 0xff) | (record[offset + 1] & 0xff) << 8
         | (record[offset + 2] & 0xff) << 16;
   }
}
