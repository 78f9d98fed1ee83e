/*
 * Builds a 20 by 12 map of 8-pixel tiles over a sheet of sixteen flat-coloured tiles, and draws
 * TileMap's 44 by 26 view of it. Every pixel is then compared with the colour of the map tile
 * under it, so a wrong scroll offset, wrap or stale cell shows up as a colour mismatch with its
 * pixel position. The sheet is built once for the class. Each test calls setUp itself to fill a
 * fresh map and TileMap.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TileMap draws through MIDP images, so the host is started for its device. */
public class TileMapTest {

    /**
     * In 8-pixel tiles the map is 160 by 96 pixels.
     */
    private static final int MAP_WIDTH = 20;
    private static final int MAP_HEIGHT = 12;
    /**
     * 44 and 26 are not multiples of 8, so most scroll positions cut tiles at all four edges of
     * the view.
     */
    private static final int VIEW_WIDTH = 44;
    private static final int VIEW_HEIGHT = 26;

    private static Image sheet;
    private byte[] map = new byte[MAP_WIDTH * MAP_HEIGHT];
    private TileMap tiles = new TileMap();

    @BeforeClass
    public static void startHost() {
        Player.start();
        // Sixteen tiles, four to a row, each a flat colour of its own.
        sheet = Image.createImage(32, 32);
        Graphics g = sheet.getGraphics();
        // Tile i sits at column i % 4 and row i / 4 of the sheet; tile 5, for example, has its top
        // left pixel at (8, 8).
        for (int i = 0; i < 16; i++) {
            g.setColor(colour(i));
            g.fillRect(i % 4 * 8, i / 4 * 8, 8, 8);
        }
    }

    private static int colour(int tile) {
        // Each channel grows by a fixed step that never carries into the next channel: tile 15 is
        // 0x102030 + 15 × 0x0b0905 = 0xb5a77b. All sixteen colours therefore differ.
        return 0x102030 + tile * 0x0b0905;
    }

    /** One column to the right is one tile further, one row down five tiles further. */
    private void setUp() {
        for (int y = 0; y < MAP_HEIGHT; y++) {
            for (int x = 0; x < MAP_WIDTH; x++) {
                // Example: cell (4, 3) holds (4 + 15) % 16 = 3. Neighbouring cells always differ,
                // so an off-by-one tile shows.
                map[y * MAP_WIDTH + x] = (byte) ((x + 5 * y) % 16);
            }
        }
        tiles.init(VIEW_WIDTH, VIEW_HEIGHT);
        tiles.setMap(map, MAP_WIDTH, MAP_HEIGHT, sheet, 4);
    }

    /** Every pixel of the view shows the map pixel at the view's position, wrapped at the edges. */
    private void assertView(int viewX, int viewY) {
        Image view = Image.createImage(VIEW_WIDTH, VIEW_HEIGHT);
        // The view is drawn into a fresh image, so every pixel checked comes from drawTo.
        tiles.drawTo(view);
        int[] rgb = new int[VIEW_WIDTH * VIEW_HEIGHT];
        view.getRGB(rgb, 0, VIEW_WIDTH, 0, 0, VIEW_WIDTH, VIEW_HEIGHT);
        for (int y = 0; y < VIEW_HEIGHT; y++) {
            for (int x = 0; x < VIEW_WIDTH; x++) {
                // floorMod wraps negative positions as well: view x −100 plus pixel 0 gives
                // floorMod(−100, 160) = 60, which is map column 7.
                int mapX = Math.floorMod(viewX + x, MAP_WIDTH * 8) / 8;
                int mapY = Math.floorMod(viewY + y, MAP_HEIGHT * 8) / 8;
                assertEquals("view " + viewX + "," + viewY + " pixel " + x + "," + y,
                        colour(map[mapY * MAP_WIDTH + mapX]), rgb[y * VIEW_WIDTH + x] & 0xffffff);
            }
        }
    }

    @Test
    public void scrollingDrawsTheRightPartAndWrapsPastTheEdges() {
        setUp();
        assertView(0, 0);
        for (int step = 1; step < 40; step++) {
            // The positions run from (−87, −43) at step 1 to (407, 223) at step 39, so they cross
            // both map edges more than once in both directions.
            int x = step * 13 - 100;
            int y = step * 7 - 50;
            tiles.scrollTo(x, y);
            assertView(x, y);
        }
        tiles.centerOn(5, 3);
        // Centring on (5, 3) puts the view's top left at (5 − 22, 3 − 13) = (−17, −10), which
        // wraps.
        assertView(5 - VIEW_WIDTH / 2, 3 - VIEW_HEIGHT / 2);
    }

    @Test
    public void clampedScrollingKeepsTheViewInsideTheMap() {
        setUp();
        // x below zero clamps to 0, and y clamps to 96 − 26 = 70, the last row that keeps the view
        // inside the map.
        tiles.scrollClamped(-30, 500);
        assertEquals(0, tiles.pixelX);
        assertEquals(MAP_HEIGHT * 8 - VIEW_HEIGHT, tiles.pixelY);
        assertView(0, MAP_HEIGHT * 8 - VIEW_HEIGHT);
        tiles.centerOnClamped(1000, 0);
        // Centring on a far right point clamps x to 160 − 44 − 1 = 115.
        assertEquals(MAP_WIDTH * 8 - VIEW_WIDTH - 1, tiles.pixelX);
        assertEquals(0, tiles.pixelY);
        tiles.centerOnClamped(60, 40);
        // Centring on (60, 40) needs no clamping: the top left is (38, 27).
        assertEquals(60 - VIEW_WIDTH / 2, tiles.pixelX);
        assertEquals(40 - VIEW_HEIGHT / 2, tiles.pixelY);
    }

    @Test
    public void anInvalidatedCellIsDrawnAgain() {
        setUp();
        tiles.scrollTo(20, 12);
        // Cell (4, 3) covers map pixels 32–39 by 24–31, inside the view at (20, 12), and tile 15
        // replaces the tile 3 it held.
        map[3 * MAP_WIDTH + 4] = 15;
        tiles.invalidateCell(4, 3);
        // Scrolling to the same spot again must repaint the invalidated cell with its new tile.
        tiles.scrollTo(20, 12);
        assertView(20, 12);
    }

    @Test
    public void drawClippedDrawsPartOfAnImageAtMapCoordinates() {
        setUp();
        tiles.scrollTo(16, 8);
        Image view = Image.createImage(VIEW_WIDTH, VIEW_HEIGHT);
        Graphics g = view.getGraphics();
        g.setColor(0);
        // A black background shows any pixel the clipped draw touches outside its rectangle.
        g.fillRect(0, 0, VIEW_WIDTH, VIEW_HEIGHT);
        // Tile 5 of the sheet, its top left pixel at (8, 8), drawn 6 by 5 at map pixel (30, 20).
        tiles.drawClipped(sheet, 8, 8, 6, 5, g, 30, 20);
        int[] rgb = new int[VIEW_WIDTH * VIEW_HEIGHT];
        view.getRGB(rgb, 0, VIEW_WIDTH, 0, 0, VIEW_WIDTH, VIEW_HEIGHT);
        for (int y = 0; y < VIEW_HEIGHT; y++) {
            for (int x = 0; x < VIEW_WIDTH; x++) {
                // With the view at (16, 8), map pixel (30, 20) lands at view (14, 12), so the 6 by
                // 5 block covers x 14–19 and y 12–16.
                boolean inside = x >= 14 && x < 20 && y >= 12 && y < 17;
                assertEquals("pixel " + x + "," + y, inside ? colour(5) : 0, rgb[y * VIEW_WIDTH + x] & 0xffffff);
            }
        }
    }
}
