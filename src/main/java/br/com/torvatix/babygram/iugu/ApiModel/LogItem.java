/*
 * Plain data holder of four private strings, with created_at kept as text.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

public class LogItem {

    private String id;
    private String description;
    private String created_at;
    private String notes;
}
