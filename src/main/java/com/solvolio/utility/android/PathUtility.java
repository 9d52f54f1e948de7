/*
 * Parses a space-separated path markup string into an android.graphics.Path in two passes. The
 * first walks the tokens and records a command list plus a parallel list of point arrays; the
 * second replays them as moveTo, lineTo, cubicTo and close calls. Input is uppercased first, so
 * lowercase relative commands are drawn as absolute ones. Only M, L, C and Z are drawn; any other
 * command letter and its data are skipped. tryCreatePathFromXAMLString turns any parsing exception
 * into a crash report and a null result.
 */
package com.solvolio.utility.android;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PathUtility
{
    //region Methods

    /**
     * Creates a `Path` instance from a space-separated XAML path markup string. Example:
     * `M 5,10 C 1,2 3,4 25,45 L 7,9 Z`
     */
    public static Path tryCreatePathFromXAMLString(String xamlSvgString)
    {
        Path path = null;

        try
        {
            path = pathFromXAMLString(xamlSvgString);
        }
        catch (Exception e)
        {
            // Failures include an empty token reaching the main loop (from a leading space, for
            // example), M as the last token, and a non-numeric coordinate; each ends here and
            // yields null.
            CrashUtility.reportCaughtException(e);
        }

        return path;
    }

    //endregion

    private enum BezierCommand
    {
        BEZIERCOMMAND_MOVE,
        BEZIERCOMMAND_LINE,
        BEZIERCOMMAND_CLOSE,
        BEZIERCOMMAND_CUBIC
    }

    private static Path pathFromXAMLString(String xamlSvgString)
    {
        List<BezierCommand> commands = new ArrayList<>();
        List<PointF[]> points = new ArrayList<>();

        // Splitting is on single spaces only, so a comma separates x from y inside a token, and
        // other whitespace stays part of the token.
        String[] stringTokens = xamlSvgString.toUpperCase(Locale.US).split(" ");
        List<String> stringTokensArray = new ArrayList<>(Arrays.asList(stringTokens));

        for (int index = 0; index < stringTokensArray.size(); index++)
        {
            // Rebuilt on each pass because a split at an earlier index grows the list, and the
            // branches below read ahead from this array.
            stringTokens =
                    stringTokensArray.toArray(new String[stringTokensArray.size()]);
            String token = stringTokens[index];

            char firstChar = token.charAt(0);
            // A letter glued to its data, such as M5,10, is split in place into M followed by 5,10
            // at the next index.
            if ((token.length() > 1) && ((firstChar >= 'A') && (firstChar <= 'Z')))
            {
                stringTokensArray.add(index + 1, token.substring(1));
                token = String.valueOf(firstChar);
                stringTokensArray.set(index, token);
                stringTokens =
                        stringTokensArray.toArray(new String[stringTokensArray.size()]);
            }

            if (token.equals("M"))
            {
                // Consumes exactly one point token; any further coordinates after M are not drawn
                // but skipped by the main loop.
                index++;
                commands.add(BezierCommand.BEZIERCOMMAND_MOVE);
                PointF[] p = new PointF[1];
                p[0] = pointFromString(stringTokens[index]);
                points.add(p);
            }
            else if (token.equals("L"))
            {
                index++;
                List<PointF> allPoints = new ArrayList<>();
                // extractPoints returns the index of the last token it consumed, so the for loop's
                // increment lands on the next command.
                index = extractPoints(stringTokens, index, allPoints);
                PointF[] p = allPoints.toArray(new PointF[allPoints.size()]);
                commands.add(BezierCommand.BEZIERCOMMAND_LINE);
                points.add(p);
            }
            else if (token.equals("C"))
            {
                index++;
                List<PointF> allPoints = new ArrayList<>();
                // For M 5,10 C 1,2 3,4 25,45 L 7,9 Z, this starts at index 3, gathers three
                // points, stops on L at index 6 and returns 5.
                index = extractPoints(stringTokens, index, allPoints);

                // make sure the number of points is divisible by three, since curves
                // are defined by two control points and an end point each
                while (allPoints.size() % 3 != 0)
                {
                    // Example: seven points after C lose the last one, leaving two curves; fewer
                    // than three points leave an empty array, which draws nothing.
                    allPoints.remove(allPoints.size() - 1);
                }

                PointF[] p = allPoints.toArray(new PointF[allPoints.size()]);
                commands.add(BezierCommand.BEZIERCOMMAND_CUBIC);
                points.add(p);
            }
            else if (token.equals("Z"))
            {
                commands.add(BezierCommand.BEZIERCOMMAND_CLOSE);
                // Null keeps points aligned with commands; the close case never reads it.
                points.add(null);
            }
        }

        Path path = new android.graphics.Path();

        // Generate the output path
        for (int i = 0; i < commands.size(); i++)
        {
            // Both lists grow in lockstep, so index i pairs each command with its own points.
            PointF[] p = points.get(i);
            switch (commands.get(i))
            {
                case BEZIERCOMMAND_MOVE:
                    path.moveTo(p[0].x, p[0].y);
                    break;
                case BEZIERCOMMAND_LINE:
                    for (PointF aP : p)
                    {
                        path.lineTo(aP.x, aP.y);
                    }
                    break;
                case BEZIERCOMMAND_CLOSE:
                    path.close();
                    break;
                case BEZIERCOMMAND_CUBIC:
                    for (int j = 0; j < p.length; j += 3)
                    {
                        PointF p1 = p[j];
                        PointF p2 = p[j + 1];
                        PointF p3 = p[j + 2];
                        path.cubicTo(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y);
                    }
                    break;
            }
        }

        return path;
    }

    private static PointF pointFromString(String string)
    {
        String[] tokens = string.split(",");
        // A token without exactly two comma-separated parts becomes the point 0,0; a non-numeric
        // part throws NumberFormatException.
        return tokens.length != 2 ? new PointF() : new PointF(Float.parseFloat(tokens[0]), Float.parseFloat(tokens[1]));
    }

    private static int extractPoints(String[] tokens, int tokenIndex, List<PointF> output)
    {
        // Also stops at the end of the tokens and returns tokens.length. An empty token is not a
        // command, so it is parsed as 0,0.
        for (; tokenIndex < tokens.length; tokenIndex++)
        {
            String xaml = tokens[tokenIndex];

            // if we've reached the next command, break out of the loop and return the current
            // data
            if (xaml.length() > 0 && (xaml.charAt(0) == 'M' || xaml.charAt(0) == 'L'
                    || xaml.charAt(0) == 'Z' || xaml.charAt(0) == 'C'
                    || xaml.charAt(0) == 'Q' || xaml.charAt(0) == 'S'
                    || xaml.charAt(0) == 'T' || xaml.charAt(0) == 'A'))
            {

                // step the index back so the caller's loop lands on the command that was reached
                tokenIndex--;
                break;
            }
            output.add(pointFromString(xaml));
        }
        return tokenIndex;
    }
}
