/*
 * Holds a relationship id and a post id as a mutable bean; the no-argument constructor leaves both
 * at zero, and the two-argument one sets both in one step.
 */
package br.com.torvatix.babygram.ApiParameters;

public class PostContributionParam {

    private int relationship_id;
    private int post_id;

    /**
     * Both ids stay at zero until the setters are called.
     */
    public PostContributionParam() {
    }

    public PostContributionParam(int relationship_id, int post_id) {
        this.relationship_id = relationship_id;
        this.post_id = post_id;
    }

    public int getRelationship_id() {
        return relationship_id;
    }

    public void setRelationship_id(int relationship_id) {
        this.relationship_id = relationship_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

}
