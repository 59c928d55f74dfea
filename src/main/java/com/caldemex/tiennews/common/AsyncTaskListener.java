package com.caldemex.tiennews.common;

public abstract interface AsyncTaskListener {
	
	public abstract void postExec();

}
