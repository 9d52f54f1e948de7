package com.solvolio.utility.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MenuLayout extends ViewGroup
{
	protected MenuLayout(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int padding = getPaddingTop() + getPaddingBottom();
		int measuredHeight = padding;
		int count = getChildCount();

		// getRowCounts assumes maxItemsPerRow and maxOverflowRows are positive, or it divides by
		// zero. In landscape, twice as many items fit in each row.
		if (count > 0)
		{
			// This data is used here and in the onLayout methods, so store it for later reference.
			m_rowChildCounts = getRowCounts(count,
				(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				maxItemsPerRow * 2 : maxItemsPerRow), maxOverflowRows);
			m_rowChildHeights = new int[m_rowChildCounts.length];

			// Measure all the children and assign the appropriate height based on the tallest
			// child in each row.
			int paddedMeasuredWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
			int index = 0;

			for (int i = 0; i < m_rowChildCounts.length; i++)
			{
				// This will ensure that all columns are the same width.
				int numberOfRowChildren = m_rowChildCounts[i];
				// Each row splits the width evenly among its own children, so rows with fewer
				// items get wider cells. onLayout and dispatchDraw repeat this exact rounding so
				// the cells and lines match.
				int childWidth = (int)Math.round((double)paddedMeasuredWidth / numberOfRowChildren);
				int spec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
				int maximumHeight = 0;

				for (int j = 0; j < numberOfRowChildren; j++)
				{
					View view = getChildAt(index);
					view.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maximumHeight = Math.max(maximumHeight, view.getMeasuredHeight());
					index++;
				}

				m_rowChildHeights[i] = maximumHeight;
				measuredHeight += maximumHeight;
			}
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (getChildCount() > 0)
		{
			// This uses m_rowChildCounts from the last onMeasure, so the child count must not
			// change between measure and layout.
			int paddedMeasuredWidth = r - l - getPaddingLeft() - getPaddingRight();
			int index = 0;
			int top = getPaddingTop();

			// Assign the same left and right to each child in the row so all columns line up.
			for (int i = 0; i < m_rowChildCounts.length; i++)
			{
				int left = getPaddingLeft();
				int numberOfRowChildren = m_rowChildCounts[i];
				int childWidth = (int)Math.round((double)paddedMeasuredWidth / numberOfRowChildren);
				int childHeight = m_rowChildHeights[i];

				for (int j = 0; j < numberOfRowChildren; j++)
				{
					View view = getChildAt(index);
					int right = left + childWidth;
					view.layout(left, top, right, top + childHeight);
					index++;
					left = right;
				}

				top += childHeight;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		// Lines are drawn after the children, so they sit on top of them.
		int borders = dipToPx(borderThickness);
		int separators = dipToPx(separatorThickness);
		int left, top, right;
		float thisLine, otherLine1, otherLine2;

		Paint linePaint = new Paint();

		// Set up to draw horizontal lines.
		left = getPaddingLeft();
		right = canvas.getWidth() - getPaddingRight();

		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(borders);

		// Determine where to draw the border lines.
		thisLine = borders / 2.0f;

		// Draw the top border.
		canvas.drawLine(left, thisLine, right, thisLine, linePaint);

		if (getChildCount() > 0)
		{
			linePaint = new Paint();
			// Change the paint settings for drawing separator lines.
			linePaint.setColor(lineColor);
			linePaint.setStrokeWidth(separators);

			int paddedMeasuredWidth = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
			top = getPaddingTop();

			// For each row, draw the column separator lines.
			for (int i = 0; i < m_rowChildCounts.length; i++)
			{
				if (i > 0)
				{
					// Add the row separator line for the horizontal separator line.
					// There should be one less row separator line than the number of rows.
					// So, don't paint a separator line above the first row.
					thisLine = top - separators / 2.0f;
					otherLine1 = left;
					otherLine2 = right;
					canvas.drawLine(otherLine1, thisLine, otherLine2, thisLine, linePaint);
				}

				int numberOfRowChildren = m_rowChildCounts[i];
				int childWidth = (int)Math.round((double)paddedMeasuredWidth / numberOfRowChildren);
				int childHeight = m_rowChildHeights[i];
				int cellLeft = left;

				for (int j = 0; j < numberOfRowChildren; j++)
				{
					if (j > 0)
					{
						// Add a column separator line. The first column will not have a
						// separator line drawn before it.
						thisLine = cellLeft - separators / 2.0f;
						otherLine1 = top;
						otherLine2 = top + childHeight;
						canvas.drawLine(thisLine, otherLine1, thisLine, otherLine2, linePaint);
					}

					// Move onto the next separator.
					cellLeft += childWidth;
				}

				// Add the row height to the top-position so that when the separator line
				// is drawn, it is drawn at the appropriate height.
				top += childHeight;
			}
		}
	}

	/*
	*	Convert dips to pixels.
	*/
	private int dipToPx(float dips)
	{
		float pixelDensity = getResources().getDisplayMetrics().density;
		return Math.round(dips * pixelDensity);
	}

	/*
	*	Compute the number of children to place in each row.
	*/
	private static int[] getRowCounts(int numberOfChildren, int maximumChildrenPerRow,
		int maximumOverflowRows)
	{
		// Determine the number of rows needed to display all the cells.
		int numberOfRowsNeeded = (int)Math.ceil((double)numberOfChildren / maximumChildrenPerRow);
		// Determine how many cells need to fall into overflow.
		int numberOfOverflowCells =
			numberOfChildren - Math.max(0, numberOfRowsNeeded - maximumOverflowRows) * maximumChildrenPerRow;
		// Determine how many cells are needed per overflow row.
		int numberOfCellsPerOverflowRowBase =
			numberOfOverflowCells / Math.min(numberOfRowsNeeded, maximumOverflowRows);
		// Determine the first overflow row where a greater number of cells must be displayed.
		int transitionFirstOverflowRow =
			Math.min(numberOfRowsNeeded, maximumOverflowRows) - numberOfOverflowCells % Math.min(
				numberOfRowsNeeded, maximumOverflowRows);
		// Initialize the array to hold the row cell counts.
		int[] rowCounts = new int[numberOfRowsNeeded];

		// Fill in each row with the number of children to be displayed in that row.
		for (int i = 0; i < numberOfRowsNeeded; i++)
			rowCounts[i] = ((i < transitionFirstOverflowRow) ? numberOfCellsPerOverflowRowBase :
						   (i < Math.min(numberOfRowsNeeded, maximumOverflowRows)) ?
					numberOfCellsPerOverflowRowBase + 1 : maximumChildrenPerRow);

		return rowCounts;
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new ViewGroup.MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new ViewGroup.MarginLayoutParams(p);
	}

	public int lineColor;
	public float borderThickness;
	public float separatorThickness;
	public int maxItemsPerRow;
	public int maxOverflowRows;

	private int[] m_rowChildCounts;
	private int[] m_rowChildHeights;
}
