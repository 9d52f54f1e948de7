package com.solvolio.digitallibrary;

/**
 * Every field may be null; no setter is shown.
 */
public class UniversalTextRange {

	/** The resource id of the range. **/
	private String m_id;
	
	/** The resource version of the range. **/
	private String m_version;
	
	/** The offset of the beginning of the range. **/
	private Integer m_offset;
	
	/** The length of the range. **/
	private Integer m_length;
	
	public String getId() {
		return m_id;
	}
	
	public String getVersion() {
		return m_version;
	}
	
	public Integer getOffset() {
		return m_offset;
	}
	
	public Integer getLength() {
		return m_length;
	}
}
