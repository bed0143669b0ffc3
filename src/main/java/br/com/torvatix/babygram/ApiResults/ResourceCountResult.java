/*
 * Carries one int count, which is 0 until the answer fills it.
 */
package br.com.torvatix.babygram.ApiResults;

public class ResourceCountResult {

    private int count;

    public int getCount() {
        return count;
    }
}
