/*
 * Checks that the intro can be skipped straight to the language menu, screen 7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

   @Test
   public void theIntroSkipsToTheLanguageMenu() {
      Game.start();
      Game.toLanguageMenu();
      assertEquals(7, Engine.screen);
   }
}
