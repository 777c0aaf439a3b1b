/*
 * Holds one media row's id, file path, bucket id and bucket name, plus a count, as plain get and
 * set fields; it is Serializable so it can be passed whole as an intent extra, as the album click
 * does.
 */
package com.valnorix.merchantclient.photo;

import java.io.Serializable;

/**
 * 表示相册
 */
public final class PhotoInfo implements Serializable {

    private long id;
    private String path;
    private String bucketName;
    /**
     * Stays 0 unless a caller sets it; the cursor adapter's buildPhotoItem does not.
     */
    private int count;
    private long bucketId;

    public final String getBucketName() {
        return bucketName;
    }

    public final void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;

    }

    public final void setBucketId(long bucket){
        bucketId = bucket;
    }

    public final long getBucketId(){
        return bucketId;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }

}
