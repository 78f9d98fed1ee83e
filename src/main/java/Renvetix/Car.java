package Renvetix;

import java.util.Random;

/**
 * Car movement logic
 *
 *
 * - Player
 * - AI Cars
 *
 * Worldcoordinates -> Tilecoordinates -> Quadrant
 *
 */


public class Car {

  public static final int COLLISION_DISTANCE = 6144;

  public static final int BOOST_DURATION = 300;
  public static final int SHIELD_DURATION = 300;
  /**
   * Energy is displayed as energy >> 1, so full energy shows as 99.
   */
  public static final int MAX_ENERGY = 199; // Shown halved

  public static final int STATE_RACING = 0;
  public static final int STATE_SPINNING = 1;
  public static final int STATE_DEAD = 9;
  public static final int STATE_RETIRED = 10;

  public static final int CONTROL_NONE = 0;
  public static final int CONTROL_ACTIVE = 1;

  // Car classes: Speed, Handling, Fighting
  public static final int[] MAX_SPEEDS =  { 2, 3, 2, 2, 1, 3, 1, 4, 2 }; // Added to a base of 4
  public static final int[] TURN_RATES =  { 2, 1, 1, 3, 1, 1, 4, 1, 1 }; // Added to a base of 4
  public static final int[] COLLISION_DAMAGE = { 2, 2, 3, // Damage when colliding with other car
    1, 4, 2, 1, 1, 3 };

  public int rank;
  public int tick;
  public int type;
  public int worldX, worldY;   // World coordinates (tile << 10)
  public int tileX, tileY;
  public int speed;
  public int state;
  public boolean isPlayer = false;
  public int scrollTick;
  public boolean collided = false;
  public int heading;
  public int zoneIndex;
  public int waypointIndex;
  public int boostTick;
  public int shieldTimer;
  public int missileCount;
  public int energy;
  public int lapCount;
  public Car rival;
  public int aiMode;
  Random random;
  public int deltaX;
  public int deltaY;

  private int turnRate, maxSpeed, damageRate;
  public int steerTimer;
  public int stunTimer;  // Spinning effect: heading change per tick, counting down
  public int lapTime, lapStart, bestLapTime;
  public int pickupCount;

  public Car(int index, int carType, Track track) {
    this.type = carType;
    this.rank = index;
    
    this.tileX = track.startTileX(index);
    this.tileY = track.startTileY(index);
    this.worldX = tileX << 10;
    this.worldY = tileY << 10;
    
    this.heading = track.chooseDirection(this);
    this.deltaX = 0;
    this.deltaY = 0;
    this.stunTimer = 0;
    this.speed = 0;
    this.tick = 0;
    this.zoneIndex = 0;  // 0: Start line/finish
    this.waypointIndex = 0;
    this.shieldTimer = 0;
    this.lapCount = 0;
    this.rival = null;
    this.aiMode = 0;

    // Base of 4 plus the per-type bonus; turnRate is in heading steps out of 256 per tick.
    this.turnRate = Car.TURN_RATES[type] + 4;
    this.maxSpeed = Car.MAX_SPEEDS[type] + 4;
    this.damageRate = Car.COLLISION_DAMAGE[type];

    this.random = new Random();
    this.bestLapTime = 9999999;
    // Milliseconds truncated to int; lap times stay correct as differences even when the value
    // wraps.
    this.lapStart = (int)System.currentTimeMillis();

    state = Car.STATE_RACING;
    energy = Car.MAX_ENERGY;
  }

  public void setState(int state) {
    tick = 0;
    this.state = state;
    // Only the player's car vibrates the phone on spinning.
    if(state == Car.STATE_SPINNING && isPlayer)
      GameScreen.vibrate(50, 10);
  }

  /**
  * Updates car world position according to user input
  */
  public void update(KeyState input, Track track) {

    tick++;

    // Spin shortly after crashing, then return to STATE_RACING mode
    if(state == Car.STATE_RACING) {
      if (input.right) heading = heading - turnRate;
      if (heading < 0) heading = heading + 256;
      
      if (input.left)  heading = heading + turnRate;
      if (heading >= 256) heading = heading - 256;

      // Speed changes only every fourth tick, so acceleration from 0 to a max of 6 takes 24 ticks.
      if(tick % 4 == 0) {
        // Speed only changes every fourth tick
        if (input.up) {
          if(boostTick > 0) {
            // A boost raises the speed cap by 3 above the normal maximum.
            if(speed < this.maxSpeed + 3) {
              speed++;
            }
          }
          else if(speed < this.maxSpeed) {
            speed++; // Accelerating
          }
          collided = false;
        }
        if (input.down) {
          // Reverse is capped at half the max speed; the unary minus binds before the shift, so
          // maxSpeed 6 allows down to -3.
          if(speed > -this.maxSpeed >> 1) {
            speed--; // Brake, then reverse
          }
          collided = false;
        }
      }

      if (input.start) {
        if(missileCount > 0) {
          track.spawnBullet(this);
          // Only one missile is ever held: pickups set the count to 1 and firing resets it to 0.
          missileCount = 0;
        }
      }
    }
    if(state == Car.STATE_SPINNING) {
      // stunTimer is both the countdown and the spin rate, so the spin slows as it runs out.
      heading = heading - stunTimer;
      if(heading < 0) heading = heading + 256;
      stunTimer--;
      if(stunTimer == 0) setState(Car.STATE_RACING);
    }

    // collided is cleared by pressing up or down, so a car coasts down to 0 only after bumping
    // something.
    if (collided && (tick % 4 == 0)) {
      if (speed > 0) {
        speed--; // Deceleration without gas
      } else if (speed < 0) {
        speed++;
      }
    }

    // Compute next world coordinates
    this.deltaX = speed * Trig.sin(heading);
    this.deltaY = speed * Trig.cos(heading);
    
    // Position: don't let the car escape the map and move to free spots only
    moveTo(worldX + (deltaX), worldY - deltaY, track);

    // Check for pickups
    for (int p = 0; p < Track.PICKUP_COUNT; p++) {
      // Pickups are matched on 8-tile blocks, so the car triggers it anywhere within that block.
      if (((tileX >> 3) == track.pickupX[p])
        && ((tileY >> 3) == track.pickupY[p])) {
        switch (track.pickupTypes[p]) {
          case 1: // Boost
            boostTick = Car.BOOST_DURATION;
            if (isPlayer) {
              // This label is a literal rather than UiText.turboImpulseMessage, so editing the
              // constant does not change it.
              track.setLabel("Turbo Impuls!");
              RenvetixMain.gameCanvas.playSound(2, 1);
            }
            break;
          case 2: // Energy
            addEnergy(33);
            if (isPlayer) {
              track.setLabel(UiText.energyLabel + ":" + (this.energy >> 1));
              RenvetixMain.gameCanvas.playSound(3, 1);
            }
            break;
          case 3: // Shield
            shieldTimer = Car.SHIELD_DURATION;
            if (isPlayer) {
              track.setLabel(UiText.shieldMessage);
              RenvetixMain.gameCanvas.playSound(4, 1);
            }
            break;
          case 4: // Missile
            missileCount = 1;
            if (isPlayer) {
              track.setLabel(UiText.missileMessage);
              RenvetixMain.gameCanvas.playSound(4, 1);
            }
            break;
        }
        // Clearing the type hides the pickup and stops it firing again on the next tick.
        track.pickupTypes[p] = 0; // Hide the pickup
      }
    }

    if(shieldTimer > 0) shieldTimer--;
    if(boostTick > 0) boostTick--;

    // Zones must be passed in order; only the current zone index is tested.
    if(track.inZone(tileX, tileY, zoneIndex)) {
      zoneIndex++;
    }

    // Wrapping past the last zone counts a lap and resorts the standings.
    if(zoneIndex >= track.zoneCount) {
      zoneIndex = 0;
      lapCount++;

      this.lapTime = (int)System.currentTimeMillis() - lapStart;
      this.lapStart = (int)System.currentTimeMillis();
      if(lapTime < bestLapTime) bestLapTime = lapTime;
      if(isPlayer)
        track.setLabel("L" + this.lapCount + " : " + RenvetixMain.formatTime(this.lapTime));
      track.sortGhosts();
    }

    // Advance to the next waypoint once the current one is close
    int wpdx = track.zoneCenters[this.waypointIndex][0] - tileX;
    int wpdy = track.zoneCenters[this.waypointIndex][1] - tileY;

    int wpDist2 = (wpdx*wpdx+wpdy*wpdy);

    // The distance is squared, so 256 is 16 tiles.
    if(wpDist2 < 256) // Closer than 16 tiles
      waypointIndex++;

    if(waypointIndex >= track.zoneCount)
      waypointIndex = 0;

    // Retire a destroyed car after a short delay
    if(state == Car.STATE_DEAD) {
      // tick was reset by setState, so a dead car retires 27 ticks after death.
      if(this.tick >= 27)
        setState(Car.STATE_RETIRED);
    }
  }

  /**
   * Chooses the AI input and applies it
   */
  public void chooseInput(Track track) {

    // A fresh, cleared input is built each tick so AI keys never carry over.
    KeyState input = new KeyState();
    input.clear();

    if(aiMode == 1) {
      // Random drop combat mode
      if((rival == null) || (this.energy < (Car.MAX_ENERGY / 2)) || (Math.abs(random.nextInt()) % 200 == 0))
        aiMode = 0;
    }
    if(aiMode == 0) {
      // Random enter combat mode
      if(rival != null)
        if(Math.abs(random.nextInt()) % 300 == 0)
          aiMode = 1;
    }
    // Go attack if necessary!
    int targetAngle;
    // Safe to dereference rival here because mode 1 is only entered or kept with a non-null rival.
    if(aiMode == 1)
      targetAngle = Trig.angle(this.tileY - rival.tileY,  rival.tileX - this.tileX);
    else
      targetAngle = track.chooseDirection(this);
    // Adjust heading angle

    int desired = targetAngle - this.heading;
    if(desired > 128)
      desired = desired - 256;
    if(desired < -128)
      desired = desired + 256;
    
    // Accelerates only when nearly aligned; brakes when the raw, unwrapped angle difference
    // exceeds 26, otherwise coasts.
    if(Math.abs(desired) < 8)
      input.up = true;
    else if(Math.abs(targetAngle - heading) > 26)
      input.down = true;

    if(desired > 0)
      input.left = true;
    else if(desired < 0)
      input.right = true;

    // Shoot missiles if necessary
    if(missileCount > 0)
      if(rival != null)
        if (Math.abs(random.nextInt()) % 20 == 0)
          input.start = true;

    update(input, track);
  }

  /**
   * Brakes the car
   */
  private int approachZero(int speed, int brakeRate) {
    // Clamps at zero so braking never flips the direction.
    if(speed > 0) {
      speed = speed - brakeRate;
      if(speed < 0) speed = 0;
    }
    if(speed < 0) {
      speed = speed + brakeRate;
      if(speed > 0) speed = 0;
    }
    return speed;
  }

  public void addEnergy(int quantity) {
    // A shield blocks any energy loss but still allows gains.
    if((shieldTimer > 0) && (quantity < 0))
        return;
    energy = energy + quantity;
    if(energy < 0) energy = 0;
    if(energy > MAX_ENERGY) energy = MAX_ENERGY;
    if(energy == 0) {
      // Only states below STATE_DEAD move to dead, so a dead or retired car is not reset.
      if(state < STATE_DEAD)
        setState(Car.STATE_DEAD);
    }
  }

  /**
   * Position: don't let the car escape the map and move to free spots only
   */
  private void moveTo(int newX, int newY, Track track) {
    int initX = worldX;
    int initY = worldY;
    if(newX < 0) newX = 0;
    if(newX >  track.mapWidth << 13)  newX = track.mapWidth << 13;
    if(newY < 0) newY = 0;
    if(newY >  track.mapHeight << 13)  newY = track.mapHeight << 13;

    // Sliding is tried on each axis separately so cars glide along walls.
    if(track.isBlocked(newX, worldY)) {
      // Blocked on the X axis: move on Y only
      worldY = newY;
      collided = true;
    }
    else if(track.isBlocked(worldX, newY)) {
      // Blocked on the Y axis: move on X only
      worldX = newX;
      collided = true;
    }
    else {
      worldX = newX;
      worldY = newY;
    }

    // Still blocked: undo the move and bounce back
    if(track.isBlocked(worldX, worldY)) {
      // If even the slide is blocked, the position is restored and speed reversed at a quarter,
      // e.g. 6 becomes -2.
      worldX = initX;
      worldY = initY;
      collided = true;
      speed = -speed >> 2;
    }

    this.tileX = worldX >> 10;
    this.tileY = worldY >> 10;
  }

  /**
   * How this car should react when colliding with other car
   */
  void collide(Car rival, Track track) {

    int dx = this.worldX - rival.worldX;
    int dy = this.worldY - rival.worldY;
    
    // Overlap is tested as a square box of COLLISION_DISTANCE on each axis.
    if((Math.abs(dx) < COLLISION_DISTANCE) && (Math.abs(dy) < COLLISION_DISTANCE)) {

      // Push both cars apart on the axis they are farther apart on
      if(Math.abs(dy) >= Math.abs(dx)) {
        // Each car is pushed half the overlap, so together they end about COLLISION_DISTANCE
        // apart.
        int shift = ((COLLISION_DISTANCE - Math.abs(this.worldY - rival.worldY)) >> 1);
        if(this.worldY < rival.worldY) {
          moveTo(this.worldX, this.worldY - shift, track);
          rival.moveTo(rival.worldX, rival.worldY + shift, track);
        }
        else {
          moveTo(this.worldX, this.worldY + shift, track);
          rival.moveTo(rival.worldX, rival.worldY - shift, track);
        }
        int tmp = this.speed;
        this.speed = rival.speed;
        rival.speed = tmp;
      }
      else {
        int shift = ((COLLISION_DISTANCE - Math.abs(this.worldX - rival.worldX)) >> 1);
        if(this.worldX < rival.worldX) {
          moveTo(this.worldX - shift, this.worldY, track);
          rival.moveTo(rival.worldX + shift, rival.worldY, track);
        }
        else {
          moveTo(this.worldX + shift, this.worldY, track);
          rival.moveTo(rival.worldX - shift, rival.worldY, track);
        }
        int tmp = this.speed;
        this.speed = rival.speed;
        rival.speed = tmp;
      }
      
      // Hitting a shielded car doubles the damage taken, based on the other car's type.
      if(rival.shieldTimer > 0) this.addEnergy(-COLLISION_DAMAGE[rival.type] * 2);
      else this.addEnergy(-COLLISION_DAMAGE[rival.type]);
      
      if(this.shieldTimer > 0) rival.addEnergy(-COLLISION_DAMAGE[this.type]* 2);
      else rival.addEnergy(-COLLISION_DAMAGE[this.type]);
      
      this.collided = true;
      rival.collided = true;
      if(this.isPlayer || rival.isPlayer) {
        GameScreen.vibrate(50, 10);
        // Tension rises only for collisions involving the player, capped at 16.
        if(track.tension < 16)
          track.tension++;
      }
    }     
  }

  public boolean isNear(int x, int y) {
    // Half of COLLISION_DISTANCE, as a box test on each axis.
    int distantCars = 3072;
    int dx = this.worldX - x;
    int dy = this.worldY - y;
    if((Math.abs(dx) < distantCars) && (Math.abs(dy) < distantCars))
      return true;
    else
      return false;
  }

  public boolean isAheadOf(Car other) {
    // Return true if this car is ahead of the other car
    if(this.lapCount > other.lapCount) return true;
    if(this.lapCount < other.lapCount) return false;
    // Ties within the same lap and zone are never ahead, so ordering within a zone is left
    // unchanged.
    if(this.zoneIndex > other.zoneIndex) return true;
    if(this.zoneIndex < other.zoneIndex) return false;
    // Same zone
    return false;
  }
}
