/*
 * Sets up a Spanish game with a player whose name has a non-ASCII letter, plays event 2 and
 * changes the sound setting. After the app is destroyed and restarted, the test checks that the
 * player, the best score, the record and the sound setting are all read back from the record
 * store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RestartTest {

   /**
    * Names are held as char arrays padded to a fixed length, so they are trimmed before comparing.
    */
   private static String name(String field, int slot) {
      return new String(((char[][])Game.field(field))[slot]).trim();
   }

   @Test
   public void playersBestsRecordsAndSoundAreReadBackAfterARestart() throws Exception {
      Game.start();
      Game.toTitleMenu(4);
      Game.toPlayers(2);
      Game.addPlayer("\u00d1A", 2);
      Game.press(Game.UP, Game.UP, Game.UP, Game.FIRE, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      // Ten centred moves in event 2 give 100 tenths, which the restart must read back as the best
      // score and as the record.
      Game.play(300, 300, 300, 300, 300, 300, 300, 300, 300, 300);
      Game.popup(1);
      Game.press(Game.FIRE);
      Game.roundResults();
      // The last keys leave for the menus and step to a setting that, as the final check shows,
      // turns sound off.
      Game.press(Game.FIRE, Game.BACK, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);

      MIDletBridge.getMIDletAccess().destroyApp(true);
      // Restart keeps the in-memory record store, so everything checked below comes from what was
      // saved.
      Game.restart();
      assertEquals("\u00d1A", name("profileNames", 0));
      assertEquals(6, ((byte[])Game.field("profileSkill"))[0]);
      assertEquals(100, ((int[][])Game.field("profileBest"))[0][2]);
      assertEquals("\u00d1A", name("bestNames", 2));
      assertEquals(100, ((int[])Game.field("bestScores"))[2]);
      assertFalse((Boolean)Game.field("soundOn"));
   }
}
