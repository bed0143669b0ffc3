/*
 * Wraps a list of PostContribution under post_contributions; the getter keeps the underscore name
 * and returns the list itself.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.PostContribution;

import java.util.ArrayList;

public class PostContributionsResult {

    private ArrayList<PostContribution> post_contributions;

    public ArrayList<PostContribution> getPost_contributions() {
        return post_contributions;
    }
}
