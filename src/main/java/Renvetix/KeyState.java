/*
 * Holds one flag per game input; clear sets all ten to false, and the constructor calls it so a
 * new instance starts with nothing pressed.
 */
package Renvetix;

public class KeyState {

    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean start;
    public boolean pause;
    public boolean select;
    public boolean menu;
    public boolean anyKey;
    public boolean fire ;
   
    public KeyState() {
        clear();
    }
    
    public void clear() {
        up = false;
        down = false;
        left = false;
        right = false;
        start = false;
        pause = false;
        select = false;
        menu = false ;
        anyKey = false;
        fire = false;
    }


}
