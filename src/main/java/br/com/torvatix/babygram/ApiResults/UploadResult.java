/*
 * Wraps one Upload from an answer; null until the field is filled.
 */
package br.com.torvatix.babygram.ApiResults;

import br.com.torvatix.babygram.Model.Upload;

public class UploadResult {

    private Upload upload;

    public Upload getUpload() {
        return upload;
    }
}
