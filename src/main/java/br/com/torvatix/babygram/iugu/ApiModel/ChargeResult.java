package br.com.torvatix.babygram.iugu.ApiModel;

/**
 * Answer to a direct charge. LR is the card network's return code and message its text; invoice_id is the invoice
 * the charge made.
 */
public class ChargeResult {

    private boolean success;
    private String message;
    private String LR;
    private String invoice_id;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getLR() {
        return LR;
    }

    public String getInvoice_id() {
        return invoice_id;
    }
}
