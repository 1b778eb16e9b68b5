/*
 * A login record as stored by LoginHistoryStore: an account name, the password text and the
 * account kind. Its id stays 0 until LoginHistoryStore.save assigns one.
 */
package com.pelderex.webrtcclient.loginhomepage;

import java.io.Serializable;

/**
 * One saved login: the account name, its encrypted password and the kind of account. The id is
 * given by LoginHistoryStore when the item is saved.
 */
public class LoginHistoryItem implements Serializable {

    /** cci: an account of this service; zju: a campus account. */
    public enum AccountType {
        cci, zju
    }

    /**
     * 0 means never saved. Stored ids start at 1, so 0 matches no stored entry.
     */
    private long id;
    private String userName;
    private String password;
    private AccountType accountType = AccountType.cci;

    public LoginHistoryItem(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    /**
     * Package-private, so only code in this package, such as LoginHistoryStore, can assign ids.
     */
    void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }
}
