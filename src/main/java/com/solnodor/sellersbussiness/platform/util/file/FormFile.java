package com.solnodor.sellersbussiness.platform.util.file;

import java.io.File;

/**
 * A file to upload as one part of a multipart/form-data request (see PostFormEntity).
 */
public class FormFile {

    /** Name sent as the part's filename. */
    public final String fileName;
    /** The file whose bytes form the part. */
    public final File file;
    /** Form field name of the part. */
    public final String parameterName;
    /** Content-Type of the part, e.g. "image/jpeg". */
    public final String contentType;

    /**
     * PostFormEntity puts these values into the part headers exactly as given. fileName is sent,
     * not file.getName().
     */
    public FormFile(String fileName, File file, String parameterName, String contentType) {
        this.fileName = fileName;
        this.file = file;
        this.parameterName = parameterName;
        this.contentType = contentType;
    }
}
