/*
 * Wraps a list of Post; the getter returns the list itself, not a copy.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Post;

import java.util.ArrayList;

public class PostsResult {

    private ArrayList<Post> posts;

    public ArrayList<Post> getPosts() {
        return posts;
    }
}
