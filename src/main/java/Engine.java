import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, keys and screens, and the six events. In an event a player's turn is 10 moves; FIRE
 * judges each move by how far the marker on the meter is from its centre.
 */
public final class Engine {

   // What GameScreen loads before each event: the backdrop, then the start, good move, great move
   // and fall sounds as 0x100 | index into GameScreen.soundFiles.
   public static final short[]
      eventResources0 = { 1, 0x104, 0x101, 0x102, 0x103 },
      eventResources1 = { 2, 0x109, 0x105, 0x106, 0x10a },
      eventResources2 = { 3, 0x10b, 0x105, 0x106, 0x103 },
      eventResources3 = { 4, 0x104, 0x105, 0x106, 0x103 },
      eventResources4 = { 5, 0x104, 0x101, 0x106, 0x108 },
      eventResources5 = { 6, 0x10b, 0x107, 0x106, 0x103 };

   private static final short[][]
      eventResources = { eventResources0, eventResources1, eventResources2,
         eventResources3, eventResources4, eventResources5 };

   /**
    * Points of a good move in each event; a great move scores twice as many. Event 2 counts in
    * tenths.
    */
   private static final int[]
      points = { 1200, 1500, 5, 100, 800, 60 };

   public static Image[]
      images = new Image[37];

   public static long
      now,
      frameTime;

   /**
    * 7 shows the menus, 8 a popup, 0 to 5 the event of that index.
    */
   public static int
      screen = 7,
      score;

   // The resource list of the event loaded; null until it is entered.
   public static short[]
      activeEvent;

   public static Object
      menuData,
      animData,
      helpData;

   // Masks of the keys gone down since the last frame and of those down now, set by GameCanvas.
   static int
      keys,
      held;

   private static int
      event,
      moves;

   // False until the start prompt of this turn has been opened.
   private static boolean
      prompted;

   private static long
      moveStart,
      pauseStart;


   public static final boolean loadImage(int n) {
      if(images[n] == null) {
         try {
            images[n] = Image.createImage("/" + n + ".png");
         } catch(Exception e) {
            System.out.println("Image " + n + " failed: " + e.toString());
         }
      }
      return images[n] != null;
   }


   /**
    * A press is read once, so the screen a key opens doesn't take the same key again.
    */
   public static final boolean keyPressed(int mask) {
      boolean
         down = (keys & mask) != 0;
      keys &= ~mask;
      return down;
   }


   public static final boolean keyHeld(int mask) {
      return (held & mask) != 0;
   }


   public static final void clearKeys() {
      keys = 0;
      held = 0;
   }


   public static final void resetClip() {
      CGames.canvas.graphics.setClip(0, 0, 240, 320);
   }


   public static final void refresh() {
      CGames.canvas.repaint();
      CGames.canvas.serviceRepaints();
   }


   public static final void repaintArea(int x, int y, int w, int h) {
      CGames.canvas.graphics.setClip(x, y, w, h);
      drawScene();
      resetClip();
   }


   /**
    * Starts a player's turn in event e; its start prompt opens on the next frame.
    */
   public static final void enterScreen(int e) {
      if(activeEvent == null) {
         activeEvent = eventResources[e];
      }
      event = e;
      score = 0;
      moves = 0;
      prompted = false;
      screen = e;
      GameScreen.showContinue();
   }


   public static final void confirm() {
      screen = event;
      moveStart = now;
      GameScreen.playSound(activeEvent[1] & 0xff);
   }


   public static final void setPaused(boolean paused) {
      if(paused) {
         pauseStart = now;
         GameScreen.setMode((byte)2);
         GameScreen.addEntry(Language.strings[142], false);
         GameScreen.addEntry(Language.strings[38], true);
         GameScreen.addEntry(Language.strings[9], true);
         GameScreen.addEntry(Language.strings[11], true);
      } else {
         screen = event;
         resume();
      }
   }


   /**
    * The move's clock skips the paused time, so the marker goes on from where it stopped.
    */
   public static final void resume() {
      moveStart += now - pauseStart;
      repaintArea(0, 0, 240, 320);
   }


   /**
    * One frame of the running event.
    */
   public static final void paintEvent() {
      resetClip();
      if(!prompted) {
         prompted = true;
         drawScene();
         GameScreen.setMode((byte)5);
         GameScreen.addEntry(Language.strings[12 + event], false);
         GameScreen.addEntry(Language.strings[78], true);
         return;
      }
      if(keyPressed(256)) {
         setPaused(true);
         return;
      }
      if(keyPressed(512)) {
         int
            distance = Math.abs(markerX() - 120),
            sound;

         if(distance < 10) {
            score += points[event] << 1;
            sound = activeEvent[3];
         } else if(distance < 30) {
            score += points[event];
            sound = activeEvent[2];
         } else {
            sound = activeEvent[4];
         }
         GameScreen.playSound(sound & 0xff);
         moves++;
         moveStart = now;
      }
      drawScene();
      if(moves == 10) {
         GameScreen.setMode((byte)1);
         GameScreen.addEntry(Language.strings[12 + event], false);
         GameScreen.addEntry(Language.strings[23] + ": " + result(), false);
         GameScreen.recordScore();
         GameScreen.addEntry(Language.strings[78], true);
      }
   }


   /**
    * The marker crosses the meter (x 20 to 220) in 600 ms and comes back in 600 ms.
    */
   private static int markerX() {
      int
         t = (int)((now - moveStart) % 1200);
      if(t > 600) {
         t = 1200 - t;
      }
      return 20 + t / 3;
   }


   private static String result() {
      if(event == 2) {
         return (score / 10) + "." + (score % 10);
      }
      return String.valueOf(score);
   }


   private static void drawScene() {
      Graphics
         g = CGames.canvas.graphics;

      g.drawImage(images[activeEvent[0]], 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(images[21], 120, 276, Graphics.BOTTOM | Graphics.HCENTER);

      // The meter, its good zone (under 30 px from the centre) and its great zone (under 10 px).
      g.setColor(0x602020);
      g.fillRect(20, 280, 200, 12);
      g.setColor(0xa08000);
      g.fillRect(91, 280, 59, 12);
      g.setColor(0x20a020);
      g.fillRect(111, 280, 19, 12);
      g.setColor(0xffffff);
      g.fillRect(markerX() - 1, 276, 3, 20);

      GameScreen.drawText(result(), 2, 2, Graphics.TOP | Graphics.LEFT, 0xffffff);
      GameScreen.drawText(String.valueOf(10 - moves), 238, 2, Graphics.TOP | Graphics.RIGHT,
         0xffffff);
   }
}
