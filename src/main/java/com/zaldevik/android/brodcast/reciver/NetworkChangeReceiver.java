/*
 * When a network broadcast arrives and the device is connected, asks the album data store to check
 * albums for renaming, passing null.
 */
package com.zaldevik.android.brodcast.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvevik.android.ApplicationClass;

public class NetworkChangeReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(ApplicationClass.isConnectedToNetwork())
		{
			ApplicationClass.albumDataDao.checkAlbumsForRenaming(null);
		}
	}
	
	
	
}
