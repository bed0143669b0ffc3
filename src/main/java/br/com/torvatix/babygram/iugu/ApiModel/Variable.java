/*
 * Plain data holder pairing an id with variable and value strings.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

public class Variable {

    private String id;
    private String variable;
    private String value;
}
