/*
 * Mutable holder for a resource id, its double score and a flag saying whether the user set its
 * priority.
 */
package lansavio.digitallibrarynative;

public class PrioritizedResource {
    public double Score;
    public String ResourceId;
    public boolean IsUserPrioritized;

    public PrioritizedResource(double score, String resourceId, boolean isUserPrioritized) {
        this.Score = score;
        this.ResourceId = resourceId;
        this.IsUserPrioritized = isUserPrioritized;
    }
}
