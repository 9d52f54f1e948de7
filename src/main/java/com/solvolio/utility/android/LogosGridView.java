package com.solvolio.utility.android;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.common.collect.Lists;

import java.util.Collection;

/**
 * Functionality to emulate what has been removed from
 * the newer Android GridView package.
 */
public class LogosGridView extends TableLayout
{
	// 40 dip, in pixels
	private final static int MIN_CELL_PIXELS = LengthUtility.scaleDipToPx( 40 );

	/**
	 * This view assumes it is as wide as the screen until setWidth says otherwise.
	 */
	public LogosGridView( 
			Context context,
			AttributeSet attrs
			) 
	{
		super( context, attrs );
		m_context = context;
		setWillNotDraw( false );
		
		// assume this view takes up the whole screen width.
		WindowManager mgr = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		DisplayMetrics metrics = new DisplayMetrics();
		mgr.getDefaultDisplay().getMetrics( metrics );
		m_totalWidth = metrics.widthPixels;
		
		// the cell width is recomputed from the column count in setUpColumns
		m_population = Lists.newArrayList();
		m_cellWidth = MIN_CELL_PIXELS;	// this size is forced on the cells.
	}
	
	public void setWidth( float width )
	{
		m_totalWidth = width;
	}
	
	/**
	 * Views are only collected here. They are placed into rows by populateGrid, once the width is
	 * final.
	 */
	@Override
	public void addView( View view )
	{
		// this is too late to set the layout, we need the final size
		// so store the data here.
		m_population.add( view );
	}
	
	private void setUpColumns()
	{
		// max number of cells per row.
		int maxColumns = 5;
		
		// on small displays in landscape, increase the # of columns
		if( ApplicationUtility.isSmallDisplay() )
		{
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
				maxColumns = 10;
		}

		// cells never get narrower than MIN_CELL_PIXELS
		m_columns = maxColumns;
		// Example: 800 px over 5 columns gives 160 px cells. Narrow widths are raised to
		// MIN_CELL_PIXELS, so the grid can then be wider than m_totalWidth.
		float widthForced = m_totalWidth / m_columns;
		m_cellWidth = Math.max( widthForced, (float) MIN_CELL_PIXELS );
	}
	
	/**
	 * Each call drops the rows of the previous call and builds them anew. Views are first detached
	 * from their old row, so repeat calls move them rather than adding them twice.
	 */
	public void populateGrid()
	{
		// set m_columns and m_cellWidth
		setUpColumns();
		// drop the rows of any previous call
		removeAllViews();
		// ready to go.
		TableRow.LayoutParams cellParams = new TableRow.LayoutParams( 
				(int)m_cellWidth, 
				MIN_CELL_PIXELS
				);
		TableRow tableRow;
		// add the cells in row by row
		for( View view : m_population )
		{
			//preparing the view for inclusion on a new screen.
			TableRow t = (TableRow)view.getParent();
			if( t != null )
				t.removeView( view );  // not supposed to be in two places at once

			view.setLayoutParams( cellParams );

			// adding this view to the row
			boolean needRow = false;
			// New cells go into the last row, and a new row starts once it holds m_columns views.
			if( getChildCount() == 0 ) // no rows
			{
				tableRow = new TableRow( m_context );
				needRow = true;  // the tablerow doesn't exist in the table.
			}
			else
				tableRow = (TableRow)getChildAt( getChildCount() - 1 );  // last row

			if( tableRow.getChildCount() == m_columns )  // row full?
			{
				tableRow = new TableRow( m_context );  // if so, new row
				needRow = true;  // the tablerow doesn't exist in the table.
			}
			tableRow.addView( view );

			// Rows go through super.addView, because this class's addView only queues views.
			if( needRow)
			{
				// inserting the row into the table
				super.addView( tableRow );
			}
		}	// for each view in m_population
	}	// populateGrid()

	private final Collection<View> m_population;
	private Context m_context;

	private float m_totalWidth;
	private float m_cellWidth;
	private int m_columns;
}
