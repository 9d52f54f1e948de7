/*
 * Input to generateLectionaryCardModels, set by the caller through public fields.
 */
package lansavio.digitallibrarynative.homepage;

import java.util.List;

/**
 * What generateLectionaryCardModels makes cards for: the lectionaries to use (all lectionaries in
 * the library when null) and the most cards to make.
 */
public class LectionaryCardGeneratorSettings {
    /**
     * Zero or less means no limit.
     */
    public int Limit;
    public List<String> OverrideResourceIds;
}
