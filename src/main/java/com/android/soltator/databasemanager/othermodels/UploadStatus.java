package com.android.soltator.databasemanager.othermodels;

/** Where a label scan's image upload stands; stored by name. */
public enum UploadStatus {
    Created, Completed, Failed
}
