/*
 * A survey signal that builds a SignalSurvey from its "Question" parameter and up to four answer
 * parameters, AnswerA to AnswerD, placed at indexes 0 to 3.
 */
package com.solvolio.commonlogos.signals;

import android.util.SparseArray;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

public class SurveySignal extends Signal
{
    private static final Map<String, Integer> OPTION_MAP = Maps.newHashMap();

    static {
        OPTION_MAP.put("AnswerA", 0);
        OPTION_MAP.put("AnswerB", 1);
        OPTION_MAP.put("AnswerC", 2);
        OPTION_MAP.put("AnswerD", 3);
    }

    SurveySignal(String signalId, Map<String, String> parameters)
    {
        super(signalId, SignalKind.Survey, parameters);
    }

    public SignalSurvey getSurvey()
    {
        SignalSurvey survey = new SignalSurvey();
        survey.question = getParameter("Question");
        survey.options = new SparseArray<>();

        Set<String> parameterNames = getParameterNames();
        // Other parameter names are skipped, and missing answers leave gaps: with only AnswerA and
        // AnswerC, options holds keys 0 and 2.
        for (String parameterName : parameterNames) {
            if (OPTION_MAP.containsKey(parameterName)) {
                int optionIndex = OPTION_MAP.get(parameterName);
                survey.options.put(optionIndex, getParameter(parameterName));
            }
        }

        // Without a question the whole survey is null, even when answers exist.
        if (survey.question == null)
            return null;

        return survey;
    }
}
