/*
 * Declares one callback, postExec, with no arguments or result, for implementers to supply.
 */
package com.caldemex.tiennews.common;

public interface AsyncTaskListener {
	
	void postExec();

}
