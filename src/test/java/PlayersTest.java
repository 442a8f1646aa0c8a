/*
 * Adds three players with skills 0, 1 and 2 steps and opens the players list. It refuses one
 * deletion of the middle player, then confirms a second, and checks that the later player moves up
 * into the freed 27-byte slot.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayersTest {

   @Test
   public void deletingTheMiddlePlayerKeepsTheOthersPacked() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(0);
      Game.addPlayer("A", 0);
      Game.addPlayer("B", 1);
      Game.addPlayer("C", 2);
      Game.press(Game.UP, Game.FIRE);
      assertEquals(GameScreen.STATE_PLAYERS_LIST, GameScreen.state);

      Game.press(Game.UP, Game.UP, Game.FIRE);
      Game.popup(6);
      // Select on popup 6's first answer keeps B, still in the second slot at 2 + 27.
      Game.press(Game.FIRE);
      assertEquals("B", Game.name(Game.record(), 2 + 27));

      Game.press(Game.FIRE);
      Game.popup(6);
      Game.press(Game.UP, Game.FIRE);
      byte[]
         record = Game.record();
      assertEquals("A", Game.name(record, 2));
      assertEquals("C", Game.name(record, 2 + 27));
      // Two skill steps are saved as 6; the third slot's name is empty after the move.
      assertEquals(6, record[2 + 27 + 8]);
      assertEquals("", Game.name(record, 2 + 54));
      assertEquals(GameScreen.STATE_PLAYERS_LIST, GameScreen.state);
   }
}
