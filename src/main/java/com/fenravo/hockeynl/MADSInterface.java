/*
 * Callback that receives the finished image ad button from MADS.
 */
package com.fenravo.hockeynl;

import android.widget.ImageButton;

public interface MADSInterface {
	
	public void setAdvertisement(ImageButton adButton);

}
