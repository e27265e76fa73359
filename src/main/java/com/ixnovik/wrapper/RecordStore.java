/*
 * Emulates a numbered record store on top of SharedPreferences, saving each record as a string
 * under its decimal id, starting at "1". openRecordStore must be called first: it sets the static
 * preferences and editor that every instance method uses. All callers share one instance, so
 * opening another name redirects every holder of it. Writes use commit, which saves before
 * returning.
 */
package com.ixnovik.wrapper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RecordStore {
	
	static RecordStore recordStore;
	private static final RecordStore instance = new RecordStore();
	private static String sRecordStoreName;
	static SharedPreferences SPObject;
	static SharedPreferences.Editor SPEditor;
	private static final String TAG = RecordStore.class
			.getSimpleName();
	
	private RecordStore() {

	}  
	
	public static RecordStore openRecordStore(Context context,
			String sName, boolean createIfNecessary) {
		Log.d(TAG,"+++++++++++++++TRYING TO OPEN RECORD STORE: " + sName + "+++++++++++++");
		// Reopening the name that is already open returns at once without re-reading the
		// preferences.
		if (sRecordStoreName != null && sRecordStoreName.equals(sName))
			return instance;

		sRecordStoreName = sName;
		SPObject = context.getSharedPreferences(sRecordStoreName, Context.MODE_PRIVATE);
		SPEditor = SPObject.edit();
		
		Log.d(TAG,"<<<<<<<<<<<<<<<<<RECORD STORE: " + sRecordStoreName + " OPENED>>>>>>>>>>>>>>");
		
		return instance;


	}
	
	/**
	 * Counts consecutive ids from 1 up to the first missing one. With keys 1, 2 and 3 present and
	 * 4 absent, count stops at 4 and 3 is returned; a gap hides any later ids.
	 */
	public int getNumRecords() {
		int count = 1;
		
		while(SPObject.getString(String.valueOf(count), null) != null)
			count++;
			
		Log.d(TAG,"getNumRecords = " + (count - 1));
		
		System.out.println("SPObject.getString(" + String.valueOf(1) + ", null)" + SPObject.getString(String.valueOf(1), null));
		System.out.println("SPObject.getString(" + String.valueOf(2) + ", null)" + SPObject.getString(String.valueOf(2), null));
		System.out.println("SPObject.getString(" + String.valueOf(3) + ", null)" + SPObject.getString(String.valueOf(3), null));

		
		return (count - 1);
	}
	
	/**
	 * recordId must name a stored record. The string is turned back into bytes with the platform
	 * default charset.
	 */
	public byte[] getRecord(int recordId)	{
		String Str = SPObject.getString(String.valueOf(recordId), null);
		System.out.println("getRecord: String.valueOf(" + recordId + "):" + Str);
		return Str.getBytes();
	}
	
	public void setRecord(int recordId, byte[] newData, int offset,
			int numBytes) {
		String Str;
		// Only numBytes bytes starting at offset are stored, decoded with the platform default
		// charset. The read-back after commit is only logged.
		Str = new String(newData, offset, numBytes);
		
		SPEditor.putString(String.valueOf(recordId), Str);
		System.out.println("setRecord: String.valueOf(" + recordId + "):" + Str);
		SPEditor.commit();
		
		Str = SPObject.getString(String.valueOf(recordId), null);
		System.out.println("getRecord: String.valueOf(" + recordId + "):" + Str);

	}

	public void addRecord(byte[] data, int offset, int numBytes) {
		String Str = new String(data);
		
		// The new id is one past the current count, so records 1 to 3 lead to id 4.
		SPEditor.putString(String.valueOf(getNumRecords() + 1), Str);
		Log.d(TAG,"addRecord: String.valueOf(" + (getNumRecords()+1) + "):" + Str);
		
		SPEditor.commit();	
	}
	
	public void closeRecordStore() {
	}

	/**
	 * Clears every entry of the preferences file that was opened last.
	 */
	public void deleteRecordStore(String mauj) {
		SPEditor.clear();
		SPEditor.commit();	
	}
}
