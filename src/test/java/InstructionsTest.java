/*
 * Pages through an event's instructions with Right and Left, goes back to the instructions menu,
 * opens the controls text and returns to the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class InstructionsTest {

   @Test
   public void pagesThroughAnEventAndTheControls() {
      Game.start();
      Game.toTitleMenu(0);
      Game.press(Game.DOWN, Game.FIRE, Game.FIRE);
      assertEquals(GameScreen.STATE_VIEW_INSTRUCTIONS, GameScreen.state);
      // The page fields are read by reflection, as they are private to GameScreen.
      assertTrue((Integer)Game.field("pageCount") > 0);
      Game.press(Game.RIGHT);
      assertEquals(1, Game.field("pageIndex"));
      Game.press(Game.LEFT);
      assertEquals(0, Game.field("pageIndex"));
      Game.press(Game.BACK);
      assertEquals(GameScreen.STATE_INSTRUCTIONS_MENU, GameScreen.state);

      Game.press(Game.UP, Game.FIRE);
      // Only the first ten characters of the controls text's first line are compared with string
      // 121.
      assertEquals(Language.strings[121].substring(0, 10),
         ((String)((Vector)Game.field("lines")).elementAt(0)).substring(0, 10));
      Game.press(Game.BACK, Game.BACK);
      assertEquals(GameScreen.STATE_TITLE_MENU, GameScreen.state);
   }
}
