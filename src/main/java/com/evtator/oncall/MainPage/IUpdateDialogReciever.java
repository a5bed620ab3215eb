package com.evtator.oncall.MainPage;

public interface IUpdateDialogReciever
{
	void CancelUpdate();
}
