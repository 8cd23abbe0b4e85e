/*
 * Gives the transmit server base this plugin's id and its HTTP and HTTPS port numbers.
 */
package com.valvolio.filexpert.plugins.dropbox;

import obbetra.filexpertcore.transmitserver.TransmitServerBase;

public class DropboxServer extends TransmitServerBase {

	@Override
	protected int getPluginId() {
		// 0x1003 is 4099, the same id that DropboxActivity returns.
		return 0x1003;
	}

	@Override
	protected int getPort() {
		return 10004;
	}

	@Override
	protected int getHttpsPort() {
		return 10006;
	}

}
