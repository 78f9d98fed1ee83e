package Renvetix;

import org.junit.Test;

public class SalirTest {

    @Test
    public void theSalirSoftKeySavesTheRecordsAndDestroysTheMidlet() {
        Player.toMenu();
        Player.menu(0);
        Player.waitState(RenvetixMain.STATE_EDIT, 2000);
        Player.game.maxLevel = 4;
        RenvetixMain.names[5] = "EXT";
        Player.command("Salir");
        ExitTest.assertSavedAndDestroyed(Player.game);
    }
}
