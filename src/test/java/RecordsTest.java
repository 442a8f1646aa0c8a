/*
 * With two players added, opens the records view, where viewSlot 6 shows the records and 0 and 1
 * each show a player. Right and Left step through them in a loop.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

   @Test
   public void leftAndRightStepFromTheRecordsToEachPlayer() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(0);
      Game.addPlayer("A", 0);
      Game.addPlayer("B", 0);
      Game.press(Game.BACK, Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      assertEquals(GameScreen.STATE_HIGH_SCORE_VIEW, GameScreen.state);
      // The view opens on the records, slot 6.
      assertEquals((short)6, Game.field("viewSlot"));
      Game.press(Game.RIGHT);
      assertEquals((short)0, Game.field("viewSlot"));
      Game.press(Game.RIGHT, Game.RIGHT);
      assertEquals((short)6, Game.field("viewSlot"));
      Game.press(Game.LEFT);
      // Left from the records goes to the last player, slot 1, as only two players exist.
      assertEquals((short)1, Game.field("viewSlot"));
      Game.press(Game.FIRE);
      assertEquals(GameScreen.STATE_PLAY_MENU, GameScreen.state);
   }
}
