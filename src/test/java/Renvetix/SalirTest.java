/*
 * Presses the "Salir" soft key on the ship select screen. It then checks, with ExitTest's helpers,
 * that the progress made there was saved and that the MIDlet was destroyed.
 */
package Renvetix;

import org.junit.Test;

public class SalirTest {

    @Test
    public void theSalirSoftKeySavesTheRecordsAndDestroysTheMidlet() {
        Player.toMenu();
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_SHIP_SELECT, 2000);
        ExitTest.makeProgress(Player.game);
        Player.command("Salir");
        ExitTest.assertSavedAndDestroyed(Player.game);
    }
}
