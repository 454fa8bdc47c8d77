/*
 * Response type with no fields, so an upload reply carries nothing to read.
 */
package com.jalnolor.android.shecaresdk.databean.net.resp;

public class UploadDataResp {
}
