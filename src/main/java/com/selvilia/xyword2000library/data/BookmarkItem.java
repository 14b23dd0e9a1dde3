/*
 * Public-field record for one bookmark entry; fields default to empty strings and 0, except
 * iRecordIndex at -1 and iItemNumber at null.
 */
package com.selvilia.xyword2000library.data;

public class BookmarkItem {

	public String sWord = "";
	public String sTranslation = "";
	public Integer iWordNumber = 0;
	public Integer iMemorizeStatus = 0;
	public Integer iSubGroup = 0;
	public Integer iRecordIndex = -1;

	public Integer iSelect = 0;

	public Integer iItemNumber;
	public String sCreateTime = "";

	public BookmarkItem() {

	}

}
