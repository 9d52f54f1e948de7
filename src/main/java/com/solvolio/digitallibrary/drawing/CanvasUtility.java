/*
 * Draws rectangular borders on an Android Canvas in several line styles, with one or more nested
 * lines per call. The public drawBorder resolves the style, picks a BorderDrawer and a gap between
 * lines, then grows the rectangle outward for each line. For each line it asks the drawer for one
 * path per enabled side and strokes them all with one Paint. Straight styles draw plain segments,
 * wavy styles chain Bezier approximations of a sine wave along each side, and the informal style
 * bends each side once around a randomly shifted midpoint.
 */
package com.solvolio.digitallibrary.drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.solvolio.digitallibrary.visualmarkup.BorderStyle;
import com.solvolio.digitallibrary.visualmarkup.LineOptions;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.UsedByNative;

import java.util.Random;

@UsedByNative
public final class CanvasUtility
{
	/**
	 * Entry point taking the style as a raw int and the sides as a LineOptions bit mask. A style
	 * that reaches makeDrawer's default gets no drawer, so nothing is drawn. A zero or negative
	 * nLineCount draws nothing between the save and the restore.
	 */
	public static void drawBorder(Canvas canvas, int left, int top, int right, int bottom, int color, int style, int nLineCount, double dLineSize, int nLineOptions, double dCornerOffset)
	{
		final BorderStyle borderStyle = BorderStyle.fromValue(style);
		final BorderDrawer borderDrawer = makeDrawer(borderStyle);
		if (borderDrawer == null)
			return;
		final Rect rectMain = new Rect(left, top, right, bottom);

		final double lineGap = calcLineGap(borderStyle, dLineSize);

		// Line 0 draws exactly on the "main" box; each further line steps outward by the line gap
		canvas.save();
		// Built once and reused for every line, so all nested lines share color and stroke
		// settings.
		final Paint paint = borderStyle.createPaint(color, dLineSize);
		for (int iLine = 0; iLine < nLineCount; iLine++)
		{
			final Rect rectLine = rectForLine(rectMain, iLine, nLineOptions, lineGap);
			drawBorder(borderDrawer, paint, canvas, rectLine, nLineOptions);
		}
		canvas.restore();
	}

	/**
	 * Each side runs from its top or left corner: TL to BL, TL to TR, TR to BR, BL to BR.
	 * WavyBorderDrawer relies on this to pick its rotation. Only sides whose bit is set are added,
	 * and they are merged into one path so a single drawPath strokes the whole line.
	 */
	private static void drawBorder(BorderDrawer borderDrawer, Paint paint, Canvas canvas, Rect rectLine, int nLineOptions)
	{
		final Point idpointTL = new Point(rectLine.left, rectLine.top);
		final Point idpointTR = new Point(rectLine.right, rectLine.top);
		final Point idpointBL = new Point(rectLine.left, rectLine.bottom);
		final Point idpointBR = new Point(rectLine.right, rectLine.bottom);

		final Path path = new Path();

		if ((LineOptions.Left.getValue() & nLineOptions) != 0)
			path.addPath(borderDrawer.drawBorder(canvas, idpointTL, idpointBL, LineOptions.Left));
		if ((LineOptions.Top.getValue() & nLineOptions) != 0)
			path.addPath(borderDrawer.drawBorder(canvas, idpointTL, idpointTR, LineOptions.Top));
		if ((LineOptions.Right.getValue() & nLineOptions) != 0)
			path.addPath(borderDrawer.drawBorder(canvas, idpointTR, idpointBR, LineOptions.Right));
		if ((LineOptions.Bottom.getValue() & nLineOptions) != 0)
			path.addPath(borderDrawer.drawBorder(canvas, idpointBL, idpointBR, LineOptions.Bottom));

		canvas.drawPath(path, paint);
	}

	private static Rect rectForLine(Rect rcMain, int iLine, int nLineOptions, double dLineGap)
	{
		final double dIndent = iLine * dLineGap;
		final Rect rcOut = new Rect(rcMain);
		if ((LineOptions.Left.getValue() & nLineOptions) != 0)
			rcOut.left = (int)(rcOut.left - dIndent);
		if ((LineOptions.Top.getValue() & nLineOptions) != 0)
			rcOut.top = (int)(rcOut.top - dIndent);
		if ((LineOptions.Right.getValue() & nLineOptions) != 0)
			rcOut.right = (int)(rcOut.right + dIndent);
		if ((LineOptions.Bottom.getValue() & nLineOptions) != 0)
			rcOut.bottom = (int)(rcOut.bottom + dIndent);
		return rcOut;
	}

	/**
	 * For line size 2 the gap is 3 for the Normal group, 7 for WavyTight, 5 for WavyLoose, 4 for
	 * Informal and 6 for WavySmooth. The default of 0 stacks every line on the main box.
	 */
	private static double calcLineGap(BorderStyle borderStyle, double lineSize)
	{
		double lineGap;
		switch (borderStyle)
		{
			case Dash:
			case Dot:
			case DashDot:
			case DashDotDot:	//	treated like Normal
			case Normal:
				lineGap = lineSize + 1;
				break;
			case WavyTight:
				lineGap = lineSize * 2 + 3;
				break;
			case WavyLoose:
				lineGap = lineSize * 2 + 1;
				break;
			case Informal:
				lineGap = lineSize * 2;
				break;
			case WavySmooth:
				lineGap = (lineSize + 1) * 2;
				break;
			default:
				lineGap = 0.0;
				break;
		}
		return lineGap;
	}

	@KeepForProguard
	private interface BorderDrawer
	{
		/**
		 * Returns the path for one side from idpointBegin to idpointEnd; lineOption says which
		 * side it is.
		 */
		Path drawBorder(Canvas canvas, Point idpointBegin, Point idpointEnd, LineOptions lineOption);
	}

	/**
	 * nextDouble lies in [0, 1), so the magnitude is below dScaleOfRandomness, and a second draw
	 * picks the sign. A Random built from the same seed repeats the same sequence of values.
	 */
	private static double generateRandomness(Random rand, double dScaleOfRandomness)
	{
		final double dRand = rand.nextDouble();
		// Positive for roughly a third of the draws, negative otherwise
		final double dRandomness = ((rand.nextInt(Integer.MAX_VALUE) % 3 == 1) ? dRand : dRand * -1.0) * dScaleOfRandomness;
		return dRandomness;
	}

	/**
	 * The dash and dot styles share the straight drawer with Normal. Any style not listed returns
	 * null, which the public drawBorder treats as nothing to draw.
	 */
	private static BorderDrawer makeDrawer(BorderStyle borderStyle)
	{
		switch(borderStyle)
		{
			case Normal:
			case Dash:
			case Dot:
			case DashDot:
			case DashDotDot:
				return new StandardBorderDrawer();
			case Informal:
				return new InformalBorderDrawer();
			case WavySmooth:
			case WavyTight:
			case WavyLoose:
				return new WavyBorderDrawer(borderStyle);
			default:
				return null;
		}
	}

	private static class StandardBorderDrawer implements BorderDrawer
	{
		@Override
		public Path drawBorder(Canvas canvas, Point idpointBegin, Point idpointEnd, LineOptions lineOption)
		{
			// A single straight segment from begin to end.
			final Path pathBox = new Path();
			pathBox.moveTo(idpointBegin.x, idpointBegin.y);
			pathBox.lineTo(idpointEnd.x, idpointEnd.y);
			return pathBox;
		}
	}

	private static class WavyBorderDrawer implements BorderDrawer
	{
		/**
		 * Kept only to choose the wave period; the amplitude is the same for every wavy style.
		 */
		private final BorderStyle m_borderStyle;
		WavyBorderDrawer(BorderStyle bs)
		{
			m_borderStyle = bs;
		}

		@Override
		public Path drawBorder(Canvas canvas, Point idpointBegin, Point idpointEnd, LineOptions lineOption)
		{
			// Any style other than WavySmooth or WavyTight gets the loose period.
			final double dAmplitude = c_nWavyAmplitude;
			double dWavyPeriod;
			if (m_borderStyle == BorderStyle.WavySmooth)
				dWavyPeriod = c_nSmoothWavyPeriod;
			else if (m_borderStyle == BorderStyle.WavyTight)
				dWavyPeriod = c_nTightWavyPeriod;
			else
				dWavyPeriod = c_nLooseWavyPeriod;

			final Path path = createWavyBorderPath(idpointBegin, idpointEnd, dAmplitude, dWavyPeriod);
			return path;
		}

		/**
		 * The matrix puts the local origin at idpointBegin and rotates it 90 degrees when begin.x
		 * is not less than end.x. That holds for the Left and Right sides as drawBorder builds
		 * them, so every wave is laid out along the local x axis. Summing both deltas gives the
		 * side's length because each side is axis-aligned and one delta is zero.
		 */
		Path createWavyBorderPath(Point idpointBegin, Point idpointEnd, double dAmplitude, double dPeriod)
		{
			final Path pathContainer = new Path();
			final Matrix matrixWavyRect = new Matrix();

			matrixWavyRect.setTranslate(idpointBegin.x, idpointBegin.y);
			matrixWavyRect.preRotate(idpointBegin.x < idpointEnd.x ? 0.0f : 90.0f);

			// This sets up the coordinate system to be from top left (0,0) to top right (x,0)
			pathContainer.transform(matrixWavyRect);

			// This sets the current pen location to (0,0), which within this transform is the top left of the area that needs underlining
			pathContainer.moveTo(0, 0);

			final int nXDelta = idpointEnd.x - idpointBegin.x;
			final int nYDelta = idpointEnd.y - idpointBegin.y;
			final int nLengthOfLine = nXDelta + nYDelta;

			// If dPeriod were 2π, one segment would be 6.2 pixels long. A 20-pixel side then holds
			// 20 / 6.2 ≈ 3.23 waves: 3 whole segments, followed by a 0.23 fraction.
			final double dSegmentWavePeriodLength = (dPeriod / c_basePeriodSize) * c_pointsPerBasePeriodSizedChunk;
			final double dNumWavesInLine = nLengthOfLine / dSegmentWavePeriodLength;
			final int nWholeNumSegmentsInLine = (int)Math.floor(dNumWavesInLine);
			// A horizontal side steps only in x and a vertical side only in y. postTranslate works
			// in screen space after the rotation, so each step follows the side.
			final double dXOffsetPerSegment = idpointBegin.x != idpointEnd.x ? dSegmentWavePeriodLength : 0;
			final double dYOffsetPerSegment = idpointBegin.y != idpointEnd.y ? dSegmentWavePeriodLength : 0;

			// This path starts from top of x axis to bottom of x axis, at origin 0
			final Path pathSegment = createSineApproximationPath(dAmplitude, dPeriod, 1.0);
			for (int iWholeNumSegment = 0; iWholeNumSegment < nWholeNumSegmentsInLine; iWholeNumSegment++)
			{
				// Add the current segment to the path container
				pathContainer.addPath(pathSegment, matrixWavyRect);

				// Shift the coordinate origin to a position ready for the next segment
				matrixWavyRect.postTranslate((float)dXOffsetPerSegment, (float)dYOffsetPerSegment);
			}

			// Now draw the remaining fractional segment
			final double dFractionalSegmentXProgress = dNumWavesInLine - nWholeNumSegmentsInLine;
			// A fraction below 0.5 takes the quadratic branch; a fraction of exactly 0 returns
			// just the moveTo.
			final Path pathRemainingSegment = createSineApproximationPath(dAmplitude, dPeriod, dFractionalSegmentXProgress);
			pathContainer.addPath(pathRemainingSegment, matrixWavyRect);

			return pathContainer;
		}

		//  Draw on canvas underneath the specified location, where path is in reference to x values starting at 0 and x values increasing until period
		//  The last position of the pen should be on the baseline (y = 0) and will be used as the starting position for the next path segment
		Path createSineApproximationPath(double dAmplitude, double dPeriod, double dWaveXProgress)
		{
			// The coefficient 2π / dPeriod maps local x to the sine angle. The result is a
			// moveTo(0,0) plus one curve ending at (dWaveXProgress * dPeriod, sine there). A
			// progress of zero or less returns after the moveTo. A progress above 1 matches
			// neither branch and also yields only the moveTo.
			final double dXCoefficient = c_basePeriodSize / dPeriod;

			// Input = 0, Output = 0
			final Path pathSine = new Path();
			pathSine.moveTo(0, 0);

			if (dWaveXProgress <= 0)
			{
				return pathSine;
			}

			final double dXApproxPathEnd = dWaveXProgress * dPeriod;
			final TrigFunction sineX = new Sin(dAmplitude, dPeriod, new PointF());
			// Built as the derivative of sineX: its amplitude is A * 2π / P and its period works
			// out to P again. So cosX.call(x) is the slope of the sine at x, and it feeds both
			// tangents.
			final TrigFunction cosX = new Cos(dAmplitude * dXCoefficient, c_basePeriodSize / dXCoefficient, new PointF());
			// Its intercept is 0 because the sine passes through the origin.
			final LineFunction tangentXAtOrigin = new LineFunction(cosX.call(0), 0.0);
			// Passes through the curve's end point with the sine's slope there.
			final LineFunction tangentXAtPathEnd = new LineFunction(cosX.call(dXApproxPathEnd), new PointF((float)dXApproxPathEnd, (float)sineX.call(dXApproxPathEnd)));

			// For a full wave (progress 1) with amplitude A, the start tangent gives A·π at x =
			// P/2 and the end tangent gives −A·π. With A = 2 the cubic's control points are (P/2,
			// ±2π).
			final double dHalfPeriod = dPeriod / 2;

			if ((dWaveXProgress >= 0.0) && (dWaveXProgress < 0.5))	//	Length < Half Period
			{
				// The quadratic's single control point sits where both tangents cross, so the
				// curve leaves and arrives with the sine's slopes. If the tangents are parallel,
				// findIntersection gives 0, which puts the control point at the origin.
				final double dIntersectionX = tangentXAtOrigin.findIntersection(tangentXAtPathEnd);
				final double dIntersectionY = tangentXAtOrigin.call(dIntersectionX);

				// Bezier curve approximation of a sine function
				pathSine.quadTo((float)dIntersectionX, (float)dIntersectionY, (float)dXApproxPathEnd, (float)sineX.call(dXApproxPathEnd));
			}
			else if ((dWaveXProgress >= 0.5) && (dWaveXProgress <= 1.0))
			{
				// Cubic Bezier approximation of a sine function, with control points taken from both tangents at half the period
				pathSine.cubicTo((float)dHalfPeriod, (float)tangentXAtOrigin.call(dHalfPeriod), (float)dHalfPeriod, (float)tangentXAtPathEnd.call(dHalfPeriod), (float)dXApproxPathEnd, (float)sineX.call(dXApproxPathEnd));
			}

			return pathSine;
		}

		/**
		 * call(x) evaluates amplitude * fn(x * 2π / period + delta.x) + delta.y. Every instance
		 * here gets a zero PointF, so the curve is not shifted.
		 */
		private abstract static class TrigFunction
		{
			protected final double m_amplitude;
			protected final double m_periodCoefficient;
			protected final PointF m_delta;

			public TrigFunction(double amplitude, double period, PointF delta)
			{
				m_amplitude = amplitude;
				m_delta = delta;
				m_periodCoefficient = c_basePeriodSize / period;
			}

			protected abstract double fn(double x);

			public double call(double x)
			{
				return m_amplitude * fn((x * m_periodCoefficient) + m_delta.x) + m_delta.y;
			}
		}

		private static class Sin extends TrigFunction
		{
			public Sin(double amplitude, double period, PointF delta)
			{
				super(amplitude, period, delta);
			}

			@Override
			protected double fn(double x)
			{
				return Math.sin(x);
			}
		}

		private static class Cos extends TrigFunction
		{
			public Cos(double amplitude, double period, PointF delta)
			{
				super(amplitude, period, delta);
			}

			@Override
			protected double fn(double x)
			{
				return Math.cos(x);
			}
		}

		private static class LineFunction
		{
			private final double m_slope;
			private final double m_yIntercept;

			LineFunction(double slope, double yIntercept)
			{
				m_slope = slope;
				m_yIntercept = yIntercept;
			}

			/**
			 * Solves the intercept from a point; for example, slope 2 through (3, 1) gives an
			 * intercept of −5.
			 */
			LineFunction(double slope, PointF pt)
			{
				this(slope, pt.y - pt.x * slope);
			}

			double call(double x)
			{
				return m_slope * x + m_yIntercept;
			}

			/**
			 * Solves m1·x + b1 = m2·x + b2 for x = (b2 − b1) / (m1 − m2). Equal slopes return 0
			 * instead of dividing by zero.
			 */
			double findIntersection(LineFunction tangentYAtWaveEnd)
			{
				final double slopeDifference = m_slope - tangentYAtWaveEnd.m_slope;
				if (slopeDifference == 0)
				{
					return 0;
				}

				return (tangentYAtWaveEnd.m_yIntercept - m_yIntercept) / slopeDifference;
			}
		}
	}

	private static class InformalBorderDrawer implements BorderDrawer
	{
		@Override
		public Path drawBorder(Canvas canvas, Point idpointBegin, Point idpointEnd, LineOptions lineOption)
		{
			// Left and Right use fixed seeds, so they bend identically on every draw. Top and
			// Bottom share a seed fixed when the class loads, which stays stable within a process
			// but differs between runs. Every nested line of a side reuses its seed, so all those
			// lines bend alike.
			int nSeed = c_nInformalSeedBase;
			if (lineOption == LineOptions.Left)
				nSeed = c_nInformalSeedLeft;
			else if (lineOption == LineOptions.Right)
				nSeed = c_nInformalSeedRight;

			final Path path = createInformalBorder(idpointBegin, idpointEnd, nSeed);
			return path;
		}

		private Path createInformalBorder(Point idpointBegin, Point idpointEnd, int nRandomSeed)
		{
			//  Bezier approximation of a line between two vertices A and Z, bulging once near the middle.
			//  Both control points sit at the randomly shifted midpoint:
			//                              PeakX = (Zx - Ax) / 2 + Rx
			//                              PeakY = (Zy - Ay) / 2 + Ry
			final Random rand = new Random(nRandomSeed);

			// The curve is built with idpointBegin at the origin, so these deltas are the end
			// point in local coordinates.
			final double dWidthAxisDelta = idpointEnd.x - idpointBegin.x;
			final double dHeightAxisDelta = idpointEnd.y - idpointBegin.y;

			// Each offset lies in (−π, π). Both control points are set to the same shifted
			// midpoint, which gives the side a single bend.
			final double dXRandomness = generateRandomness(rand, Math.PI);
			final double dBezierPeakX1 = dWidthAxisDelta / 2.0 + dXRandomness;
			final double dYRandomness = generateRandomness(rand, Math.PI);
			final double dBezierPeakY1 = dHeightAxisDelta / 2.0 + dYRandomness;

			final double dBezierPeakX2 = dBezierPeakX1;
			final double dBezierPeakY2 = dBezierPeakY1;

			final Path path = new Path();
			// Aligns the point at the pen position (current Bezier curve end position), which is origin (0, 0)
			path.cubicTo((float) dBezierPeakX1, (float) dBezierPeakY1, (float) dBezierPeakX2, (float) dBezierPeakY2, (float)dWidthAxisDelta, (float)dHeightAxisDelta);

			// Shift Bezier curve back to be in the location before we made it origin 0
			final Matrix matrixTranslation = new Matrix();
			// Moves the curve back to idpointBegin, less 0.5 on both axes.
			matrixTranslation.setTranslate((float)(idpointBegin.x - c_informalTranslateOffset), (float)(idpointBegin.y - c_informalTranslateOffset));
			path.transform(matrixTranslation);

			return path;
		}
	}

	/**
	 * Evaluated once at class initialization; the millisecond count is truncated to int.
	 */
	private static final int c_nInformalSeedBase = (int)TimeUtility.nanosecondsToMilliseconds(System.nanoTime());

	private static final int c_nInformalSeedLeft = 64;
	private static final int c_nInformalSeedRight = 76;

	/**
	 * Local y amplitude of every wavy style before the side's transform is applied.
	 */
	private static final double c_nWavyAmplitude = 2.0;
	private static final double c_nTightWavyPeriod = 4.386490844928604;
	private static final double c_nLooseWavyPeriod = 13.159472534785811;
	private static final double c_nSmoothWavyPeriod = 8.772981689857207;
	private static final double c_basePeriodSize = Math.PI * 2.0;
	/**
	 * On-screen length of one wave when the period equals c_basePeriodSize; segment length scales
	 * linearly with the period.
	 */
	private static final double c_pointsPerBasePeriodSizedChunk = 6.2;

	private static final double c_informalTranslateOffset = 0.5;
}
