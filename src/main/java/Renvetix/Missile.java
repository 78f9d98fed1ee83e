/*
 * A homing missile fired by a car. launch places it just ahead of the shooter, takes the shooter's
 * rival as its target and starts it with the shooter's last movement per tick as velocity. Each
 * update while flying adds thrust along the heading, moves through moveTo and turns the heading
 * toward the target. moveTo switches to STATE_HIT on a blocked spot or on reaching a car in
 * track.ghosts, and alive goes false 9 ticks after the hit.
 */
package Renvetix;

import java.util.Random;

public class Missile {
  boolean alive = false;
  public int worldX;
  public int worldY;
  public int tileX;
  public int tileY;
  public int phase;
  public int state;
  public static final int STATE_FLYING = 0;
  public static final int STATE_HIT = 1;
  public static final int HALF_TILE = 1 << 12;
  public int age;
  public int power;
  private int speedFactor;
  private int velocityX;
  private int velocityY;
  public int heading;
  public Car target;
  Random random;

  public void launch(Car shooter) {
    alive = true;
    worldX = shooter.worldX + (Trig.sin(shooter.heading) << 3);
    worldY = shooter.worldY - (Trig.cos(shooter.heading) << 3);
    heading = shooter.heading;
    target = shooter.rival;
    velocityX = shooter.deltaX;
    velocityY = shooter.deltaY;
    speedFactor = 20;
    tileX = worldX >> 10;  // world to tile coordinates
    tileY = worldY >> 10;

    state = STATE_FLYING;
  }

  public void update(Track track) {

    age++;
    
    if(this.state == STATE_FLYING) {
      // Thrust is speedFactor squared times the sine, shifted right by 10; with speedFactor 20
      // that adds 400/1024 of the sine value each tick, so velocity keeps growing while flying.
      velocityX = velocityX + ((speedFactor * (Trig.sin(heading) * speedFactor)) >> 10);
      velocityY = velocityY + ((speedFactor * (Trig.cos(heading) * speedFactor)) >> 10);
      moveTo(worldX + velocityX, worldY - velocityY, track);
    
      // Missile homing
      if(target != null) {
        // The angle difference is wrapped into -128..128 on the 256-step circle so the missile
        // turns the shorter way round.
        int desired = Trig.angle(tileY - target.tileY, target.tileX - tileX);
        desired = desired - heading;
        if(desired > 128)
          desired = desired - 256;
        if(desired < -128)
          desired = desired + 256;
  
        // Turning is a fixed 12 steps per tick, and the heading is wrapped back into 0..255 after
        // each turn.
        if(desired < 0) heading = heading - 12;
        if(heading < 0) heading = heading + 256;
        if(desired > 0) heading = (heading+12) % 256;
      }
    }
    
    // age is reset to 0 on a hit, so the missile stays alive through the next 9 updates.
    if(this.state == STATE_HIT)
      if(age >= 9)
        alive = false;
  }

  private void moveTo(int newX, int newY, Track track) {
    boolean die = false;

    // Destroy missile if hits frontier
    if(newX < 0) alive = false;
    if(newX >  track.mapWidth << 13) alive = false;
    if(newY < 0) alive = false;
    if(newY >  track.mapHeight << 13) alive = false;

    // The missile stops without moving into a blocked spot.
    if(track.isBlocked(newX, newY)) {
      // A blocked spot leaves the position unchanged and ends the flight.
      die = true;
    }
    else {
      this.worldX = newX;
      this.worldY = newY;
    }

    // Stun a car that is hit
    for(int i = 0; i < track.ghostCount; i++) {
      int worldDx = Math.abs(this.worldX - track.ghosts[i].worldX);
      int worldDy = Math.abs(this.worldY - track.ghosts[i].worldY);
      // A car counts as hit when it is within 4096 world units on both axes, which is 4 tiles at
      // 1024 units per tile.
      if((worldDx < HALF_TILE) && (worldDy < HALF_TILE)) {
        die = true;
        // The car spins with a heading change starting at 60 per tick.
        track.ghosts[i].setState(Car.STATE_SPINNING);
        track.ghosts[i].stunTimer = 60;
        track.ghosts[i].addEnergy(24);
        // Setting i to ghostCount ends the loop, so at most one car is hit per move.
        i = track.ghostCount;
      }
    }
    
    if(die) {
      age = 0;
      state = STATE_HIT;
    }

    // Tile coordinates are refreshed even after a hit, matching the last accepted world position.
    this.tileX = this.worldX >> 10;
    this.tileY = this.worldY >> 10;
  }
}
