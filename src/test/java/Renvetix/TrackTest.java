/*
 * Exercises the race rules on Track objects built directly, with no host, stepping cars and
 * missiles by hand. Tests place cars by writing their fields: worldX and worldY are pixel
 * positions times 1024 (tileX << 10), and pickups sit on 8-pixel cells (tileX >> 3). Headings
 * follow Trig's 256-step turn, where 0 faces right and 64 up, so a falling heading turns
 * clockwise. Car 0 is usually switched to a non-player car before it is driven.
 */
package Renvetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The race rules, through Track, Car and Missile as the game joins them. */
public class TrackTest {

    /**
     * A key state with nothing pressed, shared by all tests and never changed.
     */
    private static final KeyState NO_KEYS = new KeyState();

    @Test
    public void everyLevelHasACarFinishFiveLaps() {
        // Twelve levels, each given up to three races of 6000 ticks.
        for (int level = 0; level < 12; level++) {
            // The cars drive at random and a pile-up can destroy all four, so one of three races
            // must have a finisher.
            boolean finished = false;
            for (int race = 0; race < 3 && !finished; race++) {
                finished = race(new Track(level, race), 6000);
            }
            assertTrue("a car finishes level " + level, finished);
        }
    }

    /**
     * Steps the whole track with no keys and returns true as soon as any car reaches five laps;
     * false after the tick limit.
     */
    private static boolean race(Track track, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            track.update(NO_KEYS, 0);
            for (int g = 0; g < track.ghostCount; g++) {
                if (track.ghosts[g].lapCount >= 5) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aiCarsHeadStraightForAWaypointWithFreeRoadAhead() {
        // On layout 0 the road at (60, 20) runs on to the right, with wall 8 pixels above.
        Track track = new Track(0, 0);
        Car car = car(track);
        car.tileX = 60;
        car.tileY = 20;
        car.worldX = 60 << 10;
        car.worldY = 20 << 10;
        // Sets the car's target to zone 1's centre.
        car.waypointIndex = 1;
        int[] waypoint = track.zoneCenters[1];
        assertEquals(Trig.angle(20 - waypoint[1], waypoint[0] - 60), track.chooseDirection(car));
    }

    /** A fresh track's player car, driven here without the canvas that a player's car reports to. */
    private static Car car(Track track) {
        Car car = track.ghosts[0];
        car.isPlayer = false;
        return car;
    }

    private static void pickUp(Track track, Car car, int kind, KeyState keys) {
        // The pickup is put on the car's own 8-pixel cell, so a single update collects it.
        track.pickupX[0] = (byte) (car.tileX >> 3);
        track.pickupY[0] = (byte) (car.tileY >> 3);
        track.pickupTypes[0] = (byte) kind;
        car.update(keys, track);
        // A pickup type of 0 marks the slot as empty.
        assertEquals("the pickup is used up", 0, track.pickupTypes[0]);
    }

    @Test
    public void rightTurnsClockwiseLeftTurnsBackAndDownBrakesIntoAReverseAtHalfTheTopSpeed() {
        Track track = new Track(0, 0);
        Car car = car(track);
        int heading = car.heading;
        KeyState keys = new KeyState();
        // Turning right lowers the heading by TURN_RATES[type] + 4, wrapped into 0..255, which is
        // clockwise under Trig's headings.
        keys.right = true;
        car.update(keys, track);
        assertEquals((heading - Car.TURN_RATES[car.type] - 4 + 256) % 256, car.heading);
        keys.clear();
        keys.left = true;
        car.update(keys, track);
        // One tick of left turns it back by the same amount, to the starting heading.
        assertEquals(heading, car.heading);

        keys.clear();
        keys.down = true;
        // Forty ticks of down is enough to stop and then settle at the reverse limit.
        for (int tick = 0; tick < 40; tick++) {
            car.update(keys, track);
        }
        // Unary minus binds before the shift, so a cap of 9 gives −9 >> 1 = −5, rounded toward
        // minus infinity.
        assertEquals(-(Car.MAX_SPEEDS[car.type] + 4) >> 1, car.speed);
    }

    @Test
    public void turboRaisesTheSpeedCap() {
        Track track = new Track(0, 0);
        Car car = car(track);
        KeyState up = new KeyState();
        up.up = true;
        // The normal cap is MAX_SPEEDS[type] + 4, and holding up at that speed does not raise it.
        int cap = Car.MAX_SPEEDS[car.type] + 4;
        car.speed = cap;
        for (int i = 0; i < 3; i++) {
            car.update(up, track);
        }
        assertEquals(cap, car.speed);
        // Kind 1 is turbo; the update that collects it already counts one tick off BOOST_DURATION.
        pickUp(track, car, 1, up);
        assertEquals(Car.BOOST_DURATION - 1, car.boostTick);
        for (int i = 0; i < 8; i++) {
            car.update(up, track);
        }
        // Eight boosted ticks take the speed two above the normal cap.
        assertEquals(cap + 2, car.speed);
    }

    @Test
    public void energyAndShieldPickups() {
        Track track = new Track(0, 0);
        Car car = car(track);
        car.energy = 100;
        pickUp(track, car, 2, NO_KEYS);
        // Kind 2 adds 33 energy: 100 becomes 133.
        assertEquals(133, car.energy);
        car.energy = 190;
        pickUp(track, car, 2, NO_KEYS);
        // 190 + 33 would go past the maximum, so energy stops at MAX_ENERGY.
        assertEquals(Car.MAX_ENERGY, car.energy);

        // Kind 3 is the shield: while shieldTimer is above zero, addEnergy leaves energy
        // unchanged.
        pickUp(track, car, 3, NO_KEYS);
        car.addEnergy(-50);
        assertEquals(Car.MAX_ENERGY, car.energy);
        car.shieldTimer = 0;
        // Once shieldTimer is zero, the same damage applies in full.
        car.addEnergy(-50);
        assertEquals(Car.MAX_ENERGY - 50, car.energy);
    }

    @Test
    public void aMissileIsHeldOnceFiredWithFireAndSpinsTheCarItHits() {
        Track track = new Track(0, 0);
        Car shooter = car(track);
        // The grid puts car 2 ten pixels above the player; face it.
        Car target = track.ghosts[2];
        // The shooter is aimed at car 2 with the same up-then-right form as above.
        shooter.heading = Trig.angle(shooter.tileY - target.tileY, target.tileX - shooter.tileX);
        pickUp(track, shooter, 4, NO_KEYS);
        // A second missile pickup is used up but not stored: the car holds only one.
        pickUp(track, shooter, 4, NO_KEYS);
        assertEquals(1, shooter.missileCount);

        KeyState fire = new KeyState();
        // The fire key is KeyState.start.
        fire.start = true;
        shooter.update(fire, track);
        // Holding fire for a second tick does not shoot again, because the car has no missile
        // left.
        shooter.update(fire, track);
        assertEquals(0, shooter.missileCount);
        Missile missile = track.bullets[0];
        assertTrue(missile.alive);
        assertFalse("one missile, one shot", track.bullets[1].alive);

        // The missile is stepped for up to twenty ticks, stopping once it leaves the flying state.
        for (int tick = 0; tick < 20 && missile.state == Missile.STATE_FLYING; tick++) {
            missile.update(track);
        }
        assertEquals(Missile.STATE_HIT, missile.state);
        assertEquals(Car.STATE_SPINNING, target.state);
        int heading = target.heading;
        target.update(NO_KEYS, track);
        // A spinning car turns 60 steps clockwise per tick.
        assertEquals((heading - 60 + 256) % 256, target.heading);
        // Within sixty more ticks the spin is over and the car is racing again.
        for (int tick = 0; tick < 60; tick++) {
            target.update(NO_KEYS, track);
        }
        assertEquals(Car.STATE_RACING, target.state);
    }

    @Test
    public void collisionsCostEnergyByShipTypeAndDoubleAgainstAShield() {
        Track track = new Track(0, 0);
        Car a = track.ghosts[0];
        Car b = track.ghosts[1];
        a.type = 4;
        b.type = 3;
        // Car b is put one pixel (1024 world units) to the right of car a, well inside collision
        // range.
        b.worldX = a.worldX + 1024;
        b.worldY = a.worldY;
        a.collide(b, track);
        // Each car loses the damage of the other car's type: car a, type 4, loses
        // COLLISION_DAMAGE[3], and car b loses COLLISION_DAMAGE[4].
        assertEquals(Car.MAX_ENERGY - Car.COLLISION_DAMAGE[3], a.energy);
        assertEquals(Car.MAX_ENERGY - Car.COLLISION_DAMAGE[4], b.energy);
        // Cars that meet side by side are pushed apart along x to at least COLLISION_DISTANCE,
        // with y unchanged.
        assertTrue("pushed apart sideways", b.worldX - a.worldX >= Car.COLLISION_DISTANCE);
        assertEquals("on the axis they met", b.worldY, a.worldY);

        // Equal offsets push on one axis and swap the speeds once.
        a.speed = 3;
        b.speed = 0;
        b.worldX = a.worldX + 1024;
        b.worldY = a.worldY + 1024;
        a.collide(b, track);
        assertEquals(0, a.speed);
        assertEquals(3, b.speed);

        a.energy = b.energy = 100;
        // Only car b has a shield here.
        b.shieldTimer = 10;
        b.worldX = a.worldX + 1024;
        b.worldY = a.worldY;
        a.collide(b, track);
        // Hitting a shielded car costs double the damage, and the shielded car loses nothing.
        assertEquals(100 - 2 * Car.COLLISION_DAMAGE[3], a.energy);
        assertEquals(100, b.energy);
    }

    @Test
    public void aCarWithoutEnergyIsDestroyedThenRetires() {
        Track track = new Track(0, 0);
        Car car = car(track);
        // Damage beyond the remaining energy stops energy at 0 and puts the car in STATE_DEAD.
        car.addEnergy(-Car.MAX_ENERGY - 10);
        assertEquals(0, car.energy);
        assertEquals(Car.STATE_DEAD, car.state);
        // After 27 ticks the dead car has become retired.
        for (int tick = 0; tick < 27; tick++) {
            car.update(NO_KEYS, track);
        }
        assertEquals(Car.STATE_RETIRED, car.state);
        // Further damage does not take a retired car out of STATE_RETIRED.
        car.addEnergy(-1);
        assertEquals(Car.STATE_RETIRED, car.state);
    }

    private static void driveTo(Track track, Car car, int zone) {
        // The car jumps to the zone's centre, and one update lets the car pick up its new zone.
        car.worldX = track.zoneCenters[zone][0] << 10;
        car.worldY = track.zoneCenters[zone][1] << 10;
        car.update(NO_KEYS, track);
    }

    @Test
    public void aLapCountsOnlyWithTheZonesInOrderAndStandingsFollowLapsThenZone() {
        // Level 1 is used for the lap and standings checks.
        Track track = new Track(1, 0);
        Car car = car(track);
        driveTo(track, car, 2);
        // Reaching zone 2 before zone 1 leaves zoneIndex at 0.
        assertEquals("a zone out of order does not count", 0, car.zoneIndex);
        for (int zone = 0; zone < track.zoneCount; zone++) {
            driveTo(track, car, zone);
        }
        // Visiting every zone in order counts one lap, and zoneIndex starts again at 0.
        assertEquals(1, car.lapCount);
        assertEquals(0, car.zoneIndex);
        // The first counted lap is also the best one.
        assertTrue(car.lapTime >= 0 && car.bestLapTime == car.lapTime);

        track.ghosts[1].lapCount = 1;
        track.ghosts[1].zoneIndex = 4;
        track.ghosts[2].lapCount = 2;
        track.ghosts[3].lapCount = 0;
        track.ghosts[3].zoneIndex = 9;
        // Standings compare laps first and the zone second: car 2 with 2 laps is first, car 1 (lap
        // 1, zone 4) beats car 0 (lap 1, zone 0), and car 3 with no laps is last despite zone 9.
        track.sortGhosts();
        assertEquals(0, track.ghosts[2].rank);
        assertEquals(1, track.ghosts[1].rank);
        assertEquals(2, car.rank);
        assertEquals(3, track.ghosts[3].rank);
    }

    @Test
    public void levelsSixToElevenWalkTheZonesInReverseWithTheLastZoneKeptLast() {
        // Levels 6 to 11 use layouts 0 to 5 in reverse. With ten zones, so last = 9, zone 0 is the
        // layout's zone 8 and zone 8 is its zone 0. The last zone stays in place.
        for (int layout = 0; layout < 6; layout++) {
            Track track = new Track(layout + 6, 0);
            int last = track.zoneCount - 1;
            for (int z = 0; z < last; z++) {
                // assertSame checks that the same zone objects are used, not copies.
                assertSame(Track.ZONES[layout][last - 1 - z], track.zones[z]);
            }
            assertSame(Track.ZONES[layout][last], track.zones[last]);
            // The forward levels 0 to 5 start on the layout's own zone 0.
            assertSame(Track.ZONES[layout][0], new Track(layout, 0).zones[0]);
        }
    }
}
