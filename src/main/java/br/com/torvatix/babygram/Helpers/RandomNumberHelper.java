/*
 * Draws a random int from rangeMin up to but not including rangeMax. rangeMax must exceed
 * rangeMin, or Random.nextInt throws.
 */
package br.com.torvatix.babygram.Helpers;

import java.util.Random;

public class RandomNumberHelper {
    public RandomNumberHelper() {
    }

    public static int getRandomNumberByRange(int rangeMin, int rangeMax)
    {
        Random r = new Random();
        int randomNumber = r.nextInt(rangeMax - rangeMin) + rangeMin;

        return randomNumber;
    }
}
