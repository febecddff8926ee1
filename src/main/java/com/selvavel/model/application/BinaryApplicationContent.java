/*
 * Pairs a BinaryApplication's location fields with an ApplicationArchive and a content type and
 * name, so the stored binary can be streamed out. Instances are AutoCloseable: closing releases
 * the archive, which suits try-with-resources, so content and length should be read before close.
 * Equality extends the parent comparison with the archive, content type and content name, while
 * the name stays out of it as in the parent.
 */
package com.selvavel.model.application;

import com.selvavel.model.idtype.GId;

import java.io.IOException;
import java.io.InputStream;

public class BinaryApplicationContent extends BinaryApplication implements AutoCloseable{

    private final ApplicationArchive applicationArchive;
    private final String contentType;
    private final String contentName;

    public BinaryApplicationContent(GId id, String contextPath, String activeVersionId, String tenantId, String applicationName,
                                    ApplicationArchive applicationArchive, String contentType, String contentName) {
        super(id, contextPath, activeVersionId, tenantId, applicationName);
        this.applicationArchive = applicationArchive;
        this.contentType = contentType;
        this.contentName = contentName;
    }

    /**
     * Unlike BinaryApplication.from(GId, ...), this keeps the name as well; it reads the parent's
     * protected fields directly.
     */
    public static BinaryApplicationContent from(BinaryApplication binaryApplication, ApplicationArchive applicationArchive,
                                                String contentType, String contentName) {
        return new BinaryApplicationContent(binaryApplication.id, binaryApplication.contextPath, binaryApplication.activeVersionId,
                binaryApplication.tenantId, binaryApplication.name, applicationArchive, contentType, contentName);
    }

    /**
     * Delegates to the archive on each call, so content and length come from the same archive.
     */
    public InputStream getContent() throws IOException {
        return applicationArchive.asInputStream();
    }

    public Long getContentLength() throws IOException {
        return applicationArchive.getContentLength();
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentName() {
        return contentName;
    }

    /**
     * A null archive is skipped, so closing an instance built without one does nothing.
     */
    @Override
    public void close() {
        if (applicationArchive != null) {
            applicationArchive.close();
        }
    }

    /**
     * The parent check runs first and already ensures the same class; the archive is then compared
     * through its own equals.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BinaryApplicationContent that = (BinaryApplicationContent) o;

        if (applicationArchive != null ? !applicationArchive.equals(that.applicationArchive) : that.applicationArchive != null)
            return false;
        if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) return false;
        return contentName != null ? contentName.equals(that.contentName) : that.contentName == null;

    }

    /**
     * Starts from the parent hash, which leaves out the name, then folds in the three extra
     * fields.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (applicationArchive != null ? applicationArchive.hashCode() : 0);
        result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
        result = 31 * result + (contentName != null ? contentName.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "BinaryApplicationContent{" +
                "binaryApplication=" + super.toString() +
                ", contentInBytes=" + applicationArchive +
                ", contentType='" + contentType + '\'' +
                ", contentName='" + contentName + '\'' +
                '}';
    }
}
