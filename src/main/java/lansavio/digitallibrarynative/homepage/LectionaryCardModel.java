/*
 * Plain data filled by generateLectionaryCardModels.
 */
package lansavio.digitallibrarynative.homepage;

import java.util.Date;

/**
 * A homepage card for a lectionary: the lectionary resource, its name, the link that opens its
 * readings for the date, and the date.
 */
public class LectionaryCardModel {
    public String ResourceId;
    public String LectionaryName;
    public String AppCommandUrlString;
    /**
     * Local midnight of the day the cards were made; every card from one call shares it.
     */
    public Date Date;
    public String LiturgicalColor;
    public String Topic;
}
