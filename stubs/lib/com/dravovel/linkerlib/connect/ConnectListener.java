// Stand-in for the ALK linkerlib's ConnectListener, which the first commit's ConnectService names;
// nothing calls its methods, so it declares none.
package com.dravovel.linkerlib.connect;

public interface ConnectListener {
}
