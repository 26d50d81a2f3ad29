/*
 * Returns a random int from 0 up to max, excluding max.
 */
package tw.valsavo.lib.util;

import java.util.Random;

public class RandomUtil {
    static public int randomInt(int max){
        Random rand = new Random();
        // max must be positive, or nextInt throws IllegalArgumentException.
        return rand.nextInt(max);
    }
}
