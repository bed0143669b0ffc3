/*
 * Wraps one boolean flag, rejected, as a mutable bean; it stays false until set.
 */
package br.com.torvatix.babygram.ApiParameters;

public class PostContributionStatusParam {

    private boolean rejected;

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

}
