/*
 * Hides and shows the game, first on the menus and then during a move. Pausing and starting the
 * app are checked separately from a real hide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class HideTest {

   /** The host shows another screen over the game, then the game again. */
   private static void hideAndShow() {
      Display
         display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
      // Making a Form current hides the canvas, which runs GameCanvas.hideNotify; setting the
      // canvas back runs showNotify.
      display.setCurrent(new Form("Call"));
      Game.waitFor(() -> !CGames.canvas.isShown());
      display.setCurrent(CGames.canvas);
      Game.waitFor(() -> CGames.canvas.isShown());
   }

   @Test
   public void menusShowPausedAndAnEventOpensItsPausePopup() throws Exception {
      Game.start();
      Game.toTitleMenu(0);
      hideAndShow();
      // On the menus, showNotify sets a delay that opens the paused message a few frames later,
      // and Back closes it.
      Game.waitFor(() -> GameScreen.state == GameScreen.STATE_VIEW_MESSAGE);
      Game.press(Game.BACK);
      assertEquals(GameScreen.STATE_TITLE_MENU, GameScreen.state);

      Game.press(Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE);
      Game.popup(5);
      // Select on the start prompt runs Engine.confirm, so the move's clock starts at t.
      long
         t = Game.frameAt(Game.FIRE, 0);

      // The host pauses and starts the MIDlet when its window is minimized and restored.
      GameCanvas
         canvas = CGames.canvas;
      MIDletAccess
         app = MIDletBridge.getMIDletAccess();
      // After pause and start, the same canvas still runs event 0, with no popup and no move
      // judged.
      app.pauseApp();
      app.startApp();
      Game.frames(5);
      assertSame(canvas, CGames.canvas);
      assertEquals(0, Engine.screen);
      assertEquals(0, Engine.score);
      // 300 ms after t the marker is at 120: a great move of 2 × 1200 = 2400. The move's clock was
      // therefore not shifted by the pause and start.
      Game.frameAt(Game.FIRE, t + 300);
      assertEquals(2400, Engine.score);

      hideAndShow();
      // In an event, hideNotify calls setPaused, which opens popup kind 2. Select on its first
      // entry returns to event 0.
      Game.popup(2);
      Game.press(Game.FIRE);
      assertEquals(0, Engine.screen);
   }
}
