/*
 * Plain holder pairing a tag name with its count, which may be null.
 */
package lansavio.digitallibrarynative;

public class CommunityTag {
    public String Name;
    public Integer Count;

    public CommunityTag(String name, Integer count) {
        this.Name = name;
        this.Count = count;
    }
}
