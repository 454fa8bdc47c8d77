/*
 * Abstract Android service base; concrete subclasses supply the ConnectListener callbacks.
 */
package com.dravovel.linkerlib.connect;

import android.app.Service;

public abstract class ConnectService extends Service implements ConnectListener {}
