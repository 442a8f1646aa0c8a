/*
 * Back on the language menu ends the game. The game is then restarted once per language. Each
 * time, the test checks the word for Play and that the same 144 string entries are filled as in
 * English.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LanguageTest {

   @Test
   public void backEndsTheGameAndEachLanguageLoadsAllItsStrings() throws Exception {
      Game.start();
      Game.toLanguageMenu();
      // Back ends the MIDlet, so Game.restart can start it again in the same emulator.
      CGames.canvas.keyPressed(Game.BACK);

      String[]
         play = { "Play", "Jouer", "Spielen", "Gioca", "Jugar" };
      String
         english = null;
      for(int language = 0; language < 5; language++) {
         Game.restart();
         Game.toTitleMenu(language);
         assertEquals(play[language], Language.strings[8]);
         // The same entries are filled in every language.
         String
            filled = "";
         for(int i = 0; i < 144; i++) {
            assertNotNull(Language.strings[i]);
            // The pattern marks each entry as filled or empty, so the check is on which entries
            // have text, not on what the text is.
            filled += Language.strings[i].length() > 0 ? "x" : "-";
         }
         if(english == null) {
            english = filled;
         }
         assertEquals(english, filled);
         // Destroying the app ends its thread, which restart waits for before starting the next
         // language.
         MIDletBridge.getMIDletAccess().destroyApp(true);
      }
   }
}
