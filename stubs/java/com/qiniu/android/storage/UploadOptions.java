// Stand-in for the Qiniu cloud-storage SDK's UploadOptions: optional per-upload settings. The app
// always passes null, so it carries none.
package com.qiniu.android.storage;

public final class UploadOptions {
}
