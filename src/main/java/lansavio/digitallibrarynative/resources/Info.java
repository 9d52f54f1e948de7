/*
 * Mutable public fields filled by the catalog's infoForResource; generateLectionaryCardModels
 * reads Title after asking for it.
 */
package lansavio.digitallibrarynative.resources;

import java.util.List;

/**
 * Catalog information about a resource. Only the fields that were asked for are set; the others
 * stay null.
 */
public class Info {
    public String AbbreviatedTitle;
    public String UserAbbreviatedTitle;
    public String UserTitle;
    /**
     * Boxed, so it can be null like the rest.
     */
    public Double UserRating;
    public String ResourceId;
    public String Title;
    public List<String> Traits;
    public List<String> Languages;
    public String Series;
    public String Type;
    public String Version;
}
