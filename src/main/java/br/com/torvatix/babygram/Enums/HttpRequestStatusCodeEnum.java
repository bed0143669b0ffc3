/*
 * Pairs four HTTP status names with their standard numeric codes, such as OK 200 and NoContent
 * 204, read back through getNumericType.
 */
package br.com.torvatix.babygram.Enums;

public enum HttpRequestStatusCodeEnum {
    OK(200),
    Created(201),
    NoContent(204),
    InternalServerError(500);

    private int type;

    HttpRequestStatusCodeEnum(int numericType) {
        this.type = numericType;
    }

    public int getNumericType() {
        return  this.type;
    }
}
