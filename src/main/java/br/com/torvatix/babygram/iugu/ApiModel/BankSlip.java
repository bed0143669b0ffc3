/*
 * Plain data holder of three private strings: barcode_data, digitable_line and barcode.
 */
package br.com.torvatix.babygram.iugu.ApiModel;

public class BankSlip {

    private String barcode_data;
    private String digitable_line;
    private String barcode;
}
