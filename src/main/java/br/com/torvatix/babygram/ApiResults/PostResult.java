/*
 * Wraps one Post from an answer; null until the field is filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Post;

public class PostResult {

    private Post post;

    public Post getPost() {
        return post;
    }
}
