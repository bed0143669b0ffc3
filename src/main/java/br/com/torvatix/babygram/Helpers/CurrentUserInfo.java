package br.com.torvatix.babygram.Helpers;

import br.com.torvatix.babygram.Model.Kid;

import java.util.ArrayList;

/**
 * The signed-in user's session as Globals keeps it across starts: the user, the auth token sent as
 * auth_token on every backend call, the mother record with its CPF and payment gateway customer,
 * the kids and the kid selected. A userId of 0 means nobody is signed in.
 */
public class CurrentUserInfo {

    private int userId;
    private String userToken;
    private String userEmail;
    private String userName;
    private String createdAt;
    private int motherId;
    private String cpf;
    private String iuguCustomerId;
    private ArrayList<Kid> kids = new ArrayList<>();
    private int selectedKidId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getMotherId() {
        return motherId;
    }

    public void setMotherId(int motherId) {
        this.motherId = motherId;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getIuguCustomerId() {
        return iuguCustomerId;
    }

    public void setIuguCustomerId(String iuguCustomerId) {
        this.iuguCustomerId = iuguCustomerId;
    }

    /**
     * Never null: an empty list when the user has no kids.
     */
    public ArrayList<Kid> getKids() {
        if (kids == null) kids = new ArrayList<>();
        return kids;
    }

    public void setKids(ArrayList<Kid> kids) {
        this.kids = kids;
    }

    public int getSelectedKidId() {
        return selectedKidId;
    }

    public void setSelectedKidId(int selectedKidId) {
        this.selectedKidId = selectedKidId;
    }
}
