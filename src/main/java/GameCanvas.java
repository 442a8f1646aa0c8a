import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the frames. Everything is drawn into one offscreen image, which paint copies to the screen.
 */
public final class GameCanvas extends Canvas {

   private final Image
      image = Image.createImage(240, 320);

   public final Graphics
      graphics = image.getGraphics();

   private boolean
      started,
      hidden;

   // Masks of the keys down now, and of those gone down since the last frame.
   private int
      keysDown,
      keysNew;


   /**
    * One frame of the screen Engine.screen names, then a sleep to fill 50 ms.
    */
   public final void run() {
      if(!started) {
         started = true;
         GameScreen.start(graphics);
      }
      Engine.now = Engine.frameTime = System.currentTimeMillis();
      synchronized(this) {
         Engine.keys = keysNew;
         Engine.held = keysDown;
         keysNew = 0;
      }

      // The cursor colour pulses between orange and yellow.
      int
         pulse = (int)(Engine.now >> 4) & 63;
      if(pulse > 31) {
         pulse = 63 - pulse;
      }
      GameScreen.highlightColor = 0xff8000 + (pulse << 10);

      switch(Engine.screen) {
         case 7:
            GameScreen.paint(graphics);
            break;

         case 8:
            GameScreen.paintMenu(graphics);
            break;

         default:
            Engine.paintEvent();
            break;
      }
      Engine.refresh();

      long
         wait = 50 - (System.currentTimeMillis() - Engine.frameTime);
      if(wait > 0) {
         try {
            Thread.sleep(wait);
         } catch(InterruptedException e) {
         }
      }
   }


   protected final void paint(Graphics g) {
      g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
   }


   private int mask(int keyCode) {
      switch(keyCode) {
         case -6:
            return 512;

         case -7:
            return 256;

         case -8:
            return 1024;
      }
      switch(getGameAction(keyCode)) {
         case LEFT:
            return 16;

         case RIGHT:
            return 32;

         case UP:
            return 64;

         case DOWN:
            return 128;

         case FIRE:
            return 512;
      }
      return 0;
   }


   protected final synchronized void keyPressed(int keyCode) {
      int
         m = mask(keyCode);
      keysDown |= m;
      keysNew |= m;
   }


   protected final synchronized void keyReleased(int keyCode) {
      keysDown &= ~mask(keyCode);
   }


   protected final void hideNotify() {
      hidden = true;
      GameScreen.stopAllSound();
      if(Engine.screen < 7) {
         Engine.setPaused(true);
      }
   }


   /**
    * After a hide, the menus show their paused message a few frames later, and the title tune
    * starts again 3 s after that.
    */
   protected final void showNotify() {
      if(hidden && Engine.screen == 7) {
         GameScreen.delay = 3;
         GameScreen.timerStart = System.currentTimeMillis();
      }
      hidden = false;
   }
}
