/*
 * Holds one race course and everything on it: zone rectangles, a tile map loaded from a resource,
 * four cars, three pickup slots and five missiles. The constructor picks a layout by level modulo
 * 6, loads the tiles, computes the zone centers and builds the cars with distinct types. Each
 * frame, update runs input or AI for the cars and pairs nearby cars as rivals, which moves
 * tension. It then resolves collisions, refills empty pickups and moves live missiles.
 * chooseDirection and isBlocked steer cars toward their current zone center through the tile map,
 * sortGhosts ranks them, and dispose drops the arrays.
 */
package Renvetix;

import java.util.Random;

public class Track {
    /**
     * Two cars count as rivals only when their squared distance in tileX and tileY units is below
     * this, that is, when they are less than 32 units apart.
     */
    public static final int MAX_DIST_SQUARED    = 1024;
    public static final int PICKUP_COUNT        = 3;
    public static final int BULLET_COUNT        = 5;

    public static final int STATE_SCATTER       = 1;
    public static final int STATE_FRIGHTENED    = 2;
    public static final int STATE_EATEN         = 3;
    public static final int STATE_HOUSE         = 4;
    
    /**
     * For each of the six layouts, a list of rectangles given as left, top, right and bottom. Each
     * list's length equals that layout's entry in ZONE_COUNTS, and the last rectangle is the one
     * startTileX and startTileY place the grid around.
     */
    public static final int[][][] ZONES = {
        {
            { 0+11,  0+11,  0+44,  0+44}, {0+65, 0+16, 0+119, 0+43},
            {0+65, 0+36, 0+119, 0+71}, {0+164, 0+35, 0+245, 0+76},
            {0+164, 0+140, 0+243, 0+176}, {0+11, 0+124, 0+43, 0+180},
            {0+10, 0+64, 0+44, 0+72}
        },

        {
            {0+230, 0+24, 0+409, 0+109}, {0+407, 0+13, 0+469, 0+112},
            {0+407, 0+110, 0+469, 0+192}, {0+407, 0+189, 0+469, 0+246},
            {0+237, 0+189, 0+404, 0+246}, {0+70, 0+189, 0+237, 0+246},
            {0+12, 0+189, 0+70, 0+248}, {0+14, 0+67, 0+70, 0+108},
            {0+13, 0+13, 0+70, 0+71}, {0+70, 0+13, 0+230, 0+69}
        },

        {
            {0+10, 0+12, 0+43, 0+110}, {0+44, 0+13, 0+198, 0+110},
            {0+198, 0+11, 0+244, 0+110}, {0+196, 0+110, 0+244, 0+166},
            {0+88, 0+116, 0+196, 0+164}, {0+51, 0+115, 0+93, 0+164},
            {0+52, 0+164, 0+91, 0+221}, {0+91, 0+173, 0+198, 0+220},
            {0+196, 0+173, 0+246, 0+223}, {0+196, 0+221, 0+246, 0+278},
            {0+90, 0+228, 0+196, 0+277}, {0+51, 0+228, 0+93, 0+276},
            {0+51, 0+278, 0+93, 0+334}, {0+92, 0+284, 0+194, 0+334},
            {0+195, 0+283, 0+245, 0+334}, {0+195, 0+333, 0+243, 0+425},
            {0+195, 0+424, 0+245, 0+470}, {0+40, 0+412, 0+195, 0+469},
            {0+12, 0+413, 0+44, 0+470}, {0+12, 0+231, 0+44, 0+413},
            {0+11, 0+104, 0+43, 0+231}
        },

        {
            {0+20, 0+20, 0+62, 0+87}, {0+61, 0+20, 0+207, 0+84},
            {0+206, 0+19, 0+245, 0+85}, {0+204, 0+84, 0+245, 0+214},
            {0+204, 0+213, 0+243, 0+261}, {0+243, 0+212, 0+311, 0+262},
            {0+270, 0+57, 0+309, 0+212}, {0+268, 0+20, 0+310, 0+60},
            {0+310, 0+20, 0+366, 0+60}, {0+326, 0+62, 0+365, 0+302},
            {0+325, 0+300, 0+364, 0+367}, {0+180, 0+300, 0+326, 0+366},
            {0+140, 0+300, 0+179, 0+366}, {0+142, 0+150, 0+182, 0+300},
            {0+140, 0+108, 0+183, 0+148}, {0+76, 0+108, 0+140, 0+149},
            {0+78, 0+147, 0+118, 0+333}, {0+7, 0+332, 0+118, 0+366},
            {0+20, 0+332, 0+76, 0+366}, {0+20, 0+82, 0+62, 0+332}
        },

        {
            {0+11, 0+18, 0+94, 0+108}, {0+92, 0+19, 0+287, 0+52},
            {0+285, 0+19, 0+327, 0+55}, {0+285, 0+52, 0+327, 0+156},
            {0+156, 0+100, 0+286, 0+158}, {0+109, 0+99, 0+160, 0+157},
            {0+109, 0+158, 0+158, 0+212}, {0+156, 0+164, 0+286, 0+210},
            {0+284, 0+164, 0+326, 0+214}, {0+286, 0+216, 0+327, 0+253},
            {0+155, 0+220, 0+286, 0+254}, {0+108, 0+219, 0+158, 0+258},
            {0+108, 0+258, 0+158, 0+308}, {0+156, 0+260, 0+270, 0+307},
            {0+268, 0+260, 0+326, 0+308}, {0+270, 0+308, 0+327, 0+372},
            {0+70, 0+324, 0+270, 0+372}, {0+14, 0+326, 0+68, 0+372},
            {0+12, 0+304, 0+70, 0+326}, {0+12, 0+275, 0+94, 0+308},
            {0+38, 0+106, 0+94, 0+278}
        },

        {
            {0+58, 0+158, 0+130, 0+194}, {0+132, 0+156, 0+190, 0+194},
            {0+186, 0+154, 0+260, 0+196}, {0+188, 0+40, 0+260, 0+154},
            {0+186, 0+2, 0+260, 0+44}, {0+256, 0+2, 0+278, 0+44},
            {0+276, 0+2, 0+316, 0+44}, {0+276, 0+44, 0+316, 0+204},
            {0+274, 0+201, 0+318, 0+252}, {0+42, 0+202, 0+274, 0+252},
            {0+2, 0+200, 0+44, 0+250}, {0+2, 0+40, 0+44, 0+202},
            {0+4, 0+2, 0+44, 0+44}, {0+42, 0+2, 0+63, 0+44},
            {0+58, 0+2, 0+132, 0+44}, {0+60, 0+44, 0+130, 0+156}
        }
    };
    
    /**
     * The map size in tiles; the map resource must supply width times height bytes, for example 32
     * * 24 = 768 for layout 0.
     */
    public static final int[] MAP_WIDTHS   = { 32, 60, 32, 48, 44, 40 };
    public static final int[] MAP_HEIGHTS = { 24, 32, 60, 48, 48, 32 };
    public static final int[] ZONE_COUNTS  = {  7, 10, 21, 20, 21, 16 };
    

    /**
     * Slot 0 is the player's car.
     */
    Car[] ghosts;
    Missile[] bullets;

    /**
     * Row-major: the tile at column x, row y sits at x + y * mapWidth.
     */
    public byte[] tiles;
    /**
     * Parallel arrays, one entry per pickup slot; a type of 0 marks an empty slot that update
     * refills.
     */
    public byte[] pickupX;
    public byte[] pickupY;
    public byte[] pickupTypes;
    
    public int level;
    public int mapWidth;
    public int mapHeight;
    public int ghostCount;
    /**
     * Starts at 9, rises by one per frame while the player has a rival up to 16, and falls back to
     * 7 otherwise, so after the start it stays within 7..16.
     */
    public int tension;
    public int timer;
    public int zoneCount;

    /**
     * Car indices sorted by sortGhosts, leader first.
     */
    public int[] order;
    public int[][] zoneCenters;
    public int[][] zones;
    public int[]   carTypes;
    

    Random random;
    String label;
    

    public Track(int levelNumber, int playerType) {
        // levelNumber must not be negative, because a negative remainder would index outside the
        // tables. For example, levelNumber 7 uses layout 1 with reversed zones.
        level = levelNumber % 6;
        mapWidth = MAP_WIDTHS[level];
        mapHeight = MAP_HEIGHTS[level];
        zoneCount = ZONE_COUNTS[level];
        ghostCount = 4;

        zones = new int[ZONE_COUNTS[level]][4];

        // From the second round on, the zones are walked in reverse order (the last zone stays last)
        for(int z = 0; z < ZONE_COUNTS[level]; z++) {
            if(levelNumber < 6) {
                // The rows are the arrays inside ZONES itself, not copies, so writing into zones
                // would change the shared table.
                zones[z] = ZONES[level][z];
            } else {
                if(z < zoneCount - 1) {
                    // With 7 zones, z = 0 takes zone 5, z = 5 takes zone 0, and z = 6 keeps zone
                    // 6.
                    zones[z] = ZONES[level][zoneCount - 2 - z];
                } else {
                    zones[z] = ZONES[level][z];
                }
            }
        }

        tiles = new byte[mapWidth * mapHeight];
        random = new Random();

        // readFully makes a single read, so any bytes it does not deliver stay 0. Zero is not
        // among the road values in isBlocked.
        StreamUtil.readFully(getClass().getResourceAsStream(
                "/sc" + (level + 1) + ".map"), tiles, mapWidth * mapHeight);

        order = new int[ghostCount];

        for(int i = 0; i < ghostCount; i++) {
            order[i] = i;
        }

        zoneCenters = new int[zoneCount][2];

        for(int z = 0; z < zoneCount; z++) {
            // Integer midpoints: the rectangle {11, 11, 44, 44} gives the center (27, 27).
            zoneCenters[z][0] = (zones[z][0] + zones[z][2]) / 2;
            zoneCenters[z][1] = (zones[z][1] + zones[z][3]) / 2;
        }

        carTypes = new int[ghostCount];
        // Slot 0 belongs to the player and takes the chosen ship type. The other cars draw
        // distinct types from 0..8.
        carTypes[0] = playerType;

        for(int g = 1; g < ghostCount; g++) {
            while(true) {
                boolean taken = false;
                // The draw repeats until it finds a type no earlier car holds. Nine values cover
                // four cars, so the loop always ends.
                int type = Math.abs(random.nextInt()) % 9;

                for(int r = 0; r < g; r++) {
                    if(carTypes[r] == type) {
                        taken = true;
                    }
                }

                if(!taken) {
                    carTypes[g] = type;

                    break;
                }
            }
        }

        ghosts = new Car[ghostCount];

        for(int g = 0; g < ghostCount; g++) {
            // The first argument runs 5, 4, 3, 2 for slots 0 to 3.
            ghosts[g] = new Car(ghostCount + 1 - g, carTypes[g], this);
        }

        ghosts[0].isPlayer = true;
        pickupX = new byte[PICKUP_COUNT];
        pickupY = new byte[PICKUP_COUNT];
        pickupTypes = new byte[PICKUP_COUNT];

        // Every slot starts empty, so the first update places all three pickups.
        for(int t = 0; t < PICKUP_COUNT; t++) {
            pickupTypes[t] = 0;
        }

        bullets = new Missile[BULLET_COUNT];

        for(int b = 0; b < BULLET_COUNT; b++) {
            bullets[b] = new Missile();
        }

        tension = 9;
    }

    /**
     * Stores the label and sets timer to 75, which update then lowers by one per call.
     */
    public void setLabel(String s) {
        label = s;
        timer = 75;
        System.gc();
    }

    /**
     * With mode 0, car 0 loses its player flag and, like the others, is driven by chooseInput.
     * With mode 1, car 0 follows the keys and the AI loop starts at car 1.
     */
    public void update(KeyState keyList, int mode) {
        if(mode == 0) {
            ghosts[0].isPlayer = false;
        }

        if(timer > 0) {
            timer--;
        }

        if(mode == 1) {
            ghosts[0].update(keyList, this);
        }

        for(int g = mode; g < ghostCount; g++) {
            ghosts[g].chooseInput(this);
        }

        // Rival links are rebuilt from scratch every frame.
        for(int g = 0; g < ghostCount; g++) {
            ghosts[g].rival = null;
        }

        // For each car, only later cars are scanned, and bestDist resets per car. Links are
        // written on both sides but can be overwritten later: if car 0 pairs with car 2 and then
        // car 1 also pairs with car 2, car 2 points to car 1 while car 0 still points to car 2.
        // Deltas of 10 and 20 give 500, which qualifies, while 30 and 20 give 1300, which does
        // not.
        for(int g1 = 0; g1 < ghostCount; g1++) {
            int bestDist = 9999;

            for(int g2 = 0; g2 < ghostCount; g2++) {
                if(g1 < g2) {
                    int deltaX = Math.abs(ghosts[g1].tileX - ghosts[g2].tileX);
                    int deltaY = Math.abs(ghosts[g1].tileY - ghosts[g2].tileY);
                    int distSquared = deltaX * deltaX + deltaY * deltaY;

                    if(distSquared < bestDist && distSquared < MAX_DIST_SQUARED && ghosts[g1].energy > 0 && ghosts[g2].energy > 0)
                    {
                        bestDist = distSquared;
                        ghosts[g1].rival = ghosts[g2];
                        ghosts[g2].rival = ghosts[g1];
                    }
                }
            }
        }

        if(ghosts[0].rival != null && tension < 16) {
            tension++;
        }

        if(ghosts[0].rival == null && tension > 7) {
            tension--;
        }

        // The g1 < g2 test makes each unordered pair collide once per frame.
        for(int g1 = 0; g1 < ghostCount; g1++) {
            for(int g2 = 0; g2 < ghostCount; g2++) {
                if(g1 < g2) {
                    ghosts[g1].collide(ghosts[g2], this);
                }
            }
        }
        
        // Pickup slots with a zero type are placed again on a random tile of value 1, kept at
        // least 2 tiles from each edge. This needs mapWidth and mapHeight above 4, and at least
        // one such tile inside that area, or the loop never ends.
        for(int t = 0; t < PICKUP_COUNT; t++) {
            if(pickupTypes[t] == 0) {
                do {
                    // With mapWidth 32, the remainder lies in 0..27, so x lies in 2..29, which
                    // fits in a byte.
                    pickupX[t] = (byte) (2 + Math.abs(random.nextInt()) % (mapWidth - 4));
                    pickupY[t] = (byte) (2 + Math.abs(random.nextInt()) % (mapHeight - 4));

                } while(tiles[pickupX[t] + pickupY[t] * mapWidth] != 1);

                // The new type is a value from 1 to 4: boost, energy, shield or missile.
                pickupTypes[t] = (byte) (1 + Math.abs(random.nextInt()) % 4);
            }
        }

        // Only missiles that are in flight move.
        for(int b = 0; b < BULLET_COUNT; b++) {
            if(bullets[b].alive) {
                bullets[b].update(this);
            }
        }
    }

    // Grid slot positions around the center of the last zone
    public int startTileX(int idx) {
        return zoneCenters[zoneCount - 1][0] - 5 + 12 * (idx % 2);
    }

    /**
     * Rows are 10 apart: idx 0 and 1 sit at center - 8, idx 2 and 3 at center + 2.
     */
    public int startTileY(int idx) {
        return zoneCenters[zoneCount - 1][1] - 8 + 10 * (idx / 2);
    }

    /**
     * Positions outside the map are clamped, so they test the nearest edge tile. For example,
     * worldX = (5 << 13) + 100 maps to column 5, and a negative worldX shifts to a negative column
     * that is clamped to 0.
     */
    public boolean isBlocked(int worldX, int worldY) {
        // Coordinates are fixed point, one tile is 1 << 13 units
        int absX = worldX >> 13;
        int absY = worldY >> 13;

        if(absX < 0) {
            absX = 0;
        }

        if(absY < 0) {
            absY = 0;
        }

        if(absX >= mapWidth) {
            absX = mapWidth - 1;
        }

        if(absY >= mapHeight) {
            absY = mapHeight - 1;
        }

        // True means blocked: these tile values are open road, and every other value, including
        // the clamped edge tiles, blocks movement.
        switch (tiles[absY * mapWidth + absX]) {
        case 1:
        case 3:
        case 'N':
        case 'P':
        case 'Q':
            return false;
        }

        return true;
    }

    /**
     * Bounds are inclusive on all four sides, and zoneIdx must be below zoneCount.
     */
    public boolean inZone(int screenX, int screenY, int zoneIdx) {
        if(screenX >= zones[zoneIdx][0] && screenY >= zones[zoneIdx][1]
                && screenX <= zones[zoneIdx][2] && screenY <= zones[zoneIdx][3])
        {
            return true;
        }

        return false;
    }

    /**
     * Angles use 256 steps per turn, as the wrap arithmetic shows, and the target is the center of
     * the car's waypoint zone. The far probe is offset by sin or cos shifted left by 3, while the
     * sweep probes use a shift of 1, four times closer.
     */
    public int chooseDirection(Car car) {
        int targetAngle = Trig.angle(car.tileY - zoneCenters[car.waypointIndex][1],
                zoneCenters[car.waypointIndex][0] - car.tileX);
        // A probe point is placed a short way along the target direction. Only when it lands on a
        // blocked tile is the angle swept.
        int checkX = car.worldX + (Trig.sin(targetAngle) << 3);
        int checkY = car.worldY - (Trig.cos(targetAngle) << 3);

        if(isBlocked(checkX, checkY)) {
            // The difference is folded into -128..128. With target 10 and heading 250, the raw
            // -240 becomes 16, so the sweep subtracts 8 at a time: 2, then 250 after the wrap.
            int angleError = targetAngle - car.heading;

            if(angleError > 128) {
                angleError -= 256;
            }

            if(angleError < -128) {
                angleError += 256;
            }

            if(angleError >= 0) {
                // The angle steps by 8 toward the car's heading until the close probe finds open
                // road, which a car standing on road always has within reach.
                while(true) {
                    targetAngle -= 8;

                    if(targetAngle < 0) {
                        targetAngle += 256;
                    }

                    checkX = car.worldX + (Trig.sin(targetAngle) << 1);
                    checkY = car.worldY - (Trig.cos(targetAngle) << 1);

                    if(!isBlocked(checkX, checkY)) {
                        break;
                    }
                }
            }

            if(angleError < 0) {
                while(true) {
                    // The modulo keeps the angle in 0..255 when stepping past 255.
                    targetAngle = (targetAngle + 8) % 256;
                    checkX = car.worldX + (Trig.sin(targetAngle) << 1);
                    checkY = car.worldY - (Trig.cos(targetAngle) << 1);

                    if(!isBlocked(checkX, checkY)) {
                        break;
                    }
                }
            }
        }

        return targetAngle;
    }

    /**
     * Takes the first missile slot not in flight. When all five are live, nothing is launched.
     */
    public void spawnBullet(Car car) {
        int idx;
        for(idx = 0; idx < BULLET_COUNT && bullets[idx].alive; idx++) {
        }

        if(idx < BULLET_COUNT) {
            bullets[idx].launch(car);
        }
    }

    /**
     * Bubble sort over order, with ghostCount passes, so order[0] ends up as the leader. rank
     * is each car's position in that order.
     */
    public void sortGhosts() {
        for(int iter = 0; iter < ghostCount; iter++) {
            for(int g = 0; g < ghostCount - 1; g++) {
                // isAheadOf decides the order. Ranks are rewritten at every comparison, so the
                // last pass leaves every car's rank matching its final position; four cars take 4
                // passes of 3 comparisons.
                if(ghosts[order[g + 1]].isAheadOf(ghosts[order[g]])) {
                    int sw = order[g];
                    order[g] = order[g + 1];
                    order[g + 1] = sw;
                }

                ghosts[order[g]].rank = g;
                ghosts[order[g + 1]].rank = g + 1;
            }
        }
    }

    /**
     * After this call, update, sortGhosts and the other methods that read these arrays throw
     * NullPointerException, so the track must not be used again.
     */
    public void dispose() {
        tiles = null;
        order = null;
        zoneCenters = null;

        for(int g = 0; g < ghosts.length; g++) {
            ghosts[g] = null;
        }

        carTypes = null;
        ghosts = null;
        pickupX = null;
        pickupY = null;
        pickupTypes = null;

        for(int b = 0; b < bullets.length; b++) {
            bullets[b] = null;
        }

        bullets = null;
        System.gc();
    }
}
