/*
 * Two players each play event 2. The first centres every move and the second misses every one, and
 * the test checks the first player's slot and the event's record entry.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OneEventTest {

   @Test
   public void twoPlayersPlayAnEventAndTheRecordIsSaved() {
      Game.start();
      Game.toTitleMenu(0);
      Game.toPlayers(2);
      Game.addPlayer("AB", 0);
      Game.addPlayer("C", 0);
      Game.press(Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE, Game.DOWN, Game.FIRE,
         Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitFor(() -> GameScreen.state == GameScreen.STATE_EVENT_MENU);
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);

      // Popup kind 4 opens before each player's turn, and Select closes it.
      Game.popup(4);
      Game.press(Game.FIRE);
      assertEquals(100, Game.play(300, 300, 300, 300, 300, 300, 300, 300, 300, 300));
      Game.popup(1);
      Game.press(Game.FIRE);
      Game.popup(4);
      Game.press(Game.FIRE);
      // Each move at 0 ms has the marker at x 20, 100 from the centre, so every move falls and
      // scores nothing.
      assertEquals(0, Game.play(0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
      Game.popup(1);
      Game.press(Game.FIRE);
      Game.waitFor(() -> GameScreen.state == GameScreen.STATE_ROUND_RESULTS);

      byte[]
         record = Game.record();
      // Ten great moves of 2 × 5 tenths give 100, stored at 2 + 9 + 3 × 2 in the first player's
      // slot.
      assertEquals(100, Game.score(record, 2 + 9 + 3 * 2));
      // The record entries follow six 27-byte player slots: 2 + 6 × 27 = 164. Each entry is an
      // 8-byte name and a 3-byte score, so event 2's entry is at 164 + 22.
      assertEquals("AB", Game.name(record, 164 + 11 * 2));
      assertEquals(100, Game.score(record, 164 + 11 * 2 + 8));
   }
}
