package com.solvolio.commonlogos.resourcedisplay;

import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.reading.ReadingPanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelKind;

/** This is just a simple way to group together the (smallish number of) arguments passed
 * into a reading feature so they can be passed as units and referred to as a group. */
public final class ReadingFeatureArguments
{
	/**
	 * Builds arguments with no panel kind, panel arguments or worksheet section.
	 */
	public ReadingFeatureArguments(Uri requestUri)
	{
		this(requestUri, null);
	}
	
	@Keep
	public ReadingFeatureArguments(String requestUriString)
	{
		this(Uri.parse(requestUriString));
	}

	public ReadingFeatureArguments(Uri requestUri, @Nullable String targetWorksheetSectionId)
	{
		this(requestUri, null, targetWorksheetSectionId);	
	}
	
	/**
	 * Panel kind stays null on this path even when panel arguments are given.
	 */
	public ReadingFeatureArguments(Uri requestUri, @Nullable ReadingPanelArguments readingPanelArguments,
			@Nullable String targetWorksheetSectionId)
	{
		m_requestUri = requestUri;
		m_panelArguments = readingPanelArguments;
		m_targetWorksheetSectionId = targetWorksheetSectionId;
	}

	public ReadingFeatureArguments(ReadingPanelKind activePanelKind, ReadingPanelArguments activePanelArguments)
	{
		this(activePanelKind, activePanelArguments, null);
	}
	
	/** Constructor for passing through to an object from a currently-active Reading Panel.
	 * No URI is needed here. */
	public ReadingFeatureArguments(ReadingPanelKind panelKind, ReadingPanelArguments panelArguments,
			@Nullable String targetWorksheetSectionId)
	{
		Preconditions.checkNotNull(panelArguments);
		
		m_panelKind = panelKind;
		m_panelArguments = panelArguments;
		m_targetWorksheetSectionId = targetWorksheetSectionId;
	}

	/* Properties */
	
	/** The URI that this navigation came from; may be null. */
	public Uri getRequestUri()
	{
		return m_requestUri;
	}

	/** The Reading Panel making this request. May be null. */
	public @Nullable ReadingPanelKind getPanelKind()
	{
		return m_panelKind;
	}
	
	/** The Reading Panel Arguments to use for the Reading Panel making this request; 
	 * may be null. */
	public @Nullable ReadingPanelArguments getPanelArguments()
	{
		return m_panelArguments;
	}
	
	public @Nullable String getTargetWorksheetSectionId()
	{
		return m_targetWorksheetSectionId;
	}
	
	@Override
	public String toString()
	{
		return "ReadingFeatureArguments{" +
				"m_requestUri=" + m_requestUri +
				", m_panelKind=" + m_panelKind +
				", m_targetWorksheetSectionId='" + m_targetWorksheetSectionId +
				"', m_panelArguments=" + m_panelArguments +
				'}';
	}
	
	/* Data */
	
	@Nullable private Uri m_requestUri; 
	@Nullable private ReadingPanelKind m_panelKind;
	@Nullable private ReadingPanelArguments m_panelArguments;
	@Nullable private String m_targetWorksheetSectionId;
}
