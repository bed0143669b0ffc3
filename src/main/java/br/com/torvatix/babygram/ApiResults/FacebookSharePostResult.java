/*
 * Carries one success flag, which is false unless the answer sets it.
 */
package br.com.torvatix.babygram.ApiResults;

public class FacebookSharePostResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
